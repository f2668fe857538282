/*
 * Games hub screen with three parts: an advert carousel, fixed entry tiles, and a list of H5
 * games. initView sets up the toolbar and tiles and posts an advert request through HttpAsyncTask.
 * onCreate then starts a Volley GET for the game list, so both replies arrive asynchronously.
 * onFinished fills mAdverList, builds one indicator dot per advert and starts mHandler's 3-second
 * auto-advance loop. onDestroy stops that loop. Game rows and the tiles check for a logged-in user
 * through DatabaseManager before opening content, and send other users to LoginActivityNew.
 */
package com.norredor.mobilehall.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.LanguageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.AdvertPagerAdapter;
import com.norredor.mobilehall.app.h5module.Game21PointActivity;
import com.norredor.mobilehall.app.h5module.H5ContainerActivity;
import com.norredor.mobilehall.app.h5module.game.H5Game;
import com.norredor.mobilehall.app.h5module.game.Result;
import com.norredor.mobilehall.entity.Adver;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

  private ViewPager mViewPager;
  private AdvertPagerAdapter mAdapter;
  /**
   * Filled only by onFinished. updateDot uses its size to map pager positions to dots.
   */
  private List<Adver> mAdverList = new ArrayList<>();
  private LinearLayout layout_dot;
  /**
   * Each message moves the pager one page forward and posts the next message 3000 ms later, so
   * once started the loop runs until onDestroy clears the queue.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
      mHandler.sendEmptyMessageDelayed(0, 3000);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game);
    initView();
    requestH5GameData();
  }

  /**
   * Fetches the H5 game catalogue for Android through the shared Volley queue. Only a parsed
   * Result with status 1 fills the list; any other status is ignored without a message.
   */
  private void requestH5GameData() {
    String url = "https://game.operator.example/game/publishinfo/list?OSType=ANDROID";
    StringRequest h5GameReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      public static final String TAG = "tag";

      @Override
      public void onResponse(String response) {
        Log.d(TAG, "onResponse: " + response);
        Gson gson = new Gson();
        Result result = gson.fromJson(response, Result.class);
        if (result != null && result.getStatus() == 1) {
          Log.d(TAG, result.getGameList().toString());
          populateGameList(result.getGameList());
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Only transport or HTTP errors reach here and show the load-failure toast; a successful
        // response with a bad status shows nothing.
        AppUtil.showLongToast(GameActivity.this, getResources().getString(R.string.common_get_datas_fail));
      }
    });
    RequestQueue queue = VolleyUtil.getRequestQueue();
    queue.add(h5GameReq);

  }

  /**
   * Binds the game list to the ListView and decides what a tap does. h5Games is captured by both
   * anonymous classes, so later calls see the same list object.
   */
  private void populateGameList(final List<H5Game> h5Games) {
    ListView h5GameLv = (ListView) findViewById(R.id.h5_game_lv);
    h5GameLv.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        // A null list gives an empty ListView instead of a crash.
        return h5Games == null ? 0 : h5Games.size();
      }

      @Override
      public Object getItem(int position) {
        // getItem and getItemId are placeholders; the click handler reads h5Games by position
        // directly.
        return null;
      }

      @Override
      public long getItemId(int position) {
        return 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are not
        // recycled.
        View view = View.inflate(GameActivity.this, R.layout.game_item_layout, null);
        TextView titleTv = (TextView) view.findViewById(R.id.game_item_title);
        TextView descTv = (TextView) view.findViewById(R.id.game_item_desc);
        ImageView gameIcon = (ImageView) view.findViewById(R.id.game_item_icon);

        String title = null;
        String desc = null;
        // Picks the title and description for the app language. Any code other than zh, en or km
        // leaves both null, so the row shows only the icon.
        switch (LanguageUtil.getLanguage(GameActivity.this)) {
          case "zh":
            title = h5Games.get(position).getGameZHTitle();
            desc = h5Games.get(position).getGameZHInfo();
            break;
          case "en":
            title = h5Games.get(position).getGameENTitle();
            desc = h5Games.get(position).getGameENInfo();
            break;
          case "km":
            title = h5Games.get(position).getGameKMTitle();
            desc = h5Games.get(position).getGameKMInfo();
            break;
        }

        titleTv.setText(title);
        descTv.setText(desc);
        ImageLoader.getInstance().displayImage(h5Games.get(position).getGameIcon(), gameIcon);
        return view;
      }
    });
    h5GameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final H5Game game = h5Games.get(position);
        // A logged-in user goes straight to the game. Otherwise login is opened with the selected
        // game attached under "game".
        if (DatabaseManager.getInstance(GameActivity.this).checkUserExist()) {
          //已登录，进入游戏
          Game21PointActivity.start(game, GameActivity.this);
        } else {
          //未登录，跳转到登录界面
          Intent intent = new Intent(GameActivity.this, LoginActivityNew.class);
          // Each login redirect in this class sends its own MAIN_TO_BUTTON_EXTRA value: 34 here, 9
          // and 32 in onClick.
          intent.putExtra("MAIN_TO_BUTTON_EXTRA", 34);
          intent.putExtra("game", game);
          startActivity(intent);
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    // Removing every pending message ends the auto-advance loop, so no message reaches mViewPager
    // after the activity is destroyed.
    mHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private void initView() {
    Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
    setSupportActionBar(mToolBar);
    mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
    txtTetle.setText(getResources().getString(R.string.awardsrecreation));
    findViewById(R.id.layout_game_draw).setOnClickListener(this);
    findViewById(R.id.layout_poker).setOnClickListener(this);
    findViewById(R.id.layout_game_lottery).setOnClickListener(this);

    mViewPager = (ViewPager) findViewById(R.id.viewpager);
    layout_dot = (LinearLayout) findViewById(R.id.layout_dot);

    //申请广告
    try {
      // Advert request with cmd "advert1023" and adtype "4". The reply is handled in onFinished.
      JSONObject jb = new JSONObject();
      jb.put("cmd", "advert1023");
      jb.put("adtype", "4");

      new HttpAsyncTask("https://ss.operator.example/rqInvokeController", jb, this, this).execute();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The draw and lottery tiles both check login first. A logged-out user is sent to
   * LoginActivityNew with a value that tells the two apart. Other ids, including the poker tile,
   * fall to default.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layout_game_draw:
        if (DatabaseManager.getInstance(GameActivity.this).checkUserExist()) {
          // 跳转
          Intent awardsRecreationIntent = new Intent(GameActivity.this, AwardsRecreationActivity.class);
          startActivity(awardsRecreationIntent);
        } else {
          // 登录
          Intent awardsRecreationIntent = new Intent(GameActivity.this, LoginActivityNew.class);
          awardsRecreationIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 9);
          startActivity(awardsRecreationIntent);
        }
        break;

      case R.id.layout_game_lottery:
        if (DatabaseManager.getInstance(GameActivity.this).checkUserExist()) {
          //已经登录
          Intent lotteryIntent = new Intent(GameActivity.this, H5ContainerActivity.class);
          lotteryIntent.putExtra("module", "NorredorLottery");
          startActivity(lotteryIntent);
        } else {
          Intent awardsRecreationIntent = new Intent(GameActivity.this, LoginActivityNew.class);
          awardsRecreationIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 32);
          startActivity(awardsRecreationIntent);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Parses the advert reply and, on success, sets up the carousel. Every failure path ends in the
   * same load-failure toast.
   */
  @Override
  public void onFinished(String result) {
    if (TextUtils.isEmpty(result)) {
      AppUtil.showLongToast(GameActivity.this, getResources().getString(R.string.common_server_back_null));
    } else {
      try {
        JSONObject jb = new JSONObject(result);
        String code = jb.optString("code");
        if (code.equals("0")) {
          JSONArray jsonArray = jb.optJSONArray("list");
          // A missing or empty "list" counts as a failure, so the code below always has at least
          // one advert.
          if (jsonArray != null && jsonArray.length() > 0) {
            for (int num = 0; num < jsonArray.length(); num++) {
              Adver adver = new Adver();
              // getJSONObject throws if an element is not an object. The broad catch turns that
              // into the failure toast, though adverts added before it stay in mAdverList.
              JSONObject jObjtect=jsonArray.getJSONObject(num);
              String imageUrl = jObjtect.optString("image");
              String netUrl = jObjtect.optString("neturl");
              String title = jObjtect.optString("title");
              int page=jObjtect.optInt("page");

              adver.setImageUrl(imageUrl);
              adver.setNetUrl(netUrl);
              adver.setTitle(title);
              adver.setPage(page);
              mAdverList.add(adver);
            }
            // The dots are created before any updateDot call, because updateDot indexes
            // layout_dot's children.
            initDots(GameActivity.this, mAdverList);
            mAdapter = new AdvertPagerAdapter(GameActivity.this, mAdverList);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
              @Override
              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

              }

              @Override
              public void onPageSelected(int position) {
                updateDot(mAdverList);
              }

              @Override
              public void onPageScrollStateChanged(int state) {

              }
            });
            updateDot(mAdverList);
            mViewPager.setAdapter(mAdapter);
            // updateDot maps the position with modulo. For example, with 3 adverts item 2000
            // lights dot 2000 % 3 = 2, the third one.
            mViewPager.setCurrentItem(2000);
            // With a single advert there is nothing to rotate, so the 3-second loop is only
            // started for two or more.
            if (mAdverList.size() > 1) {
              // 发送消息
              mHandler.sendEmptyMessageDelayed(0, 3000);
            }
          } else {
            AppUtil.showLongToast(GameActivity.this, getResources().getString(R.string.common_get_datas_fail));
          }
        } else {
          AppUtil.showLongToast(GameActivity.this, getResources().getString(R.string.common_get_datas_fail));

        }
      } catch (Exception e) {
        AppUtil.showLongToast(GameActivity.this, getResources().getString(R.string.common_get_datas_fail));
      }
    }
  }

  /**
   * Adds one 10×10 pixel dot per advert, with an 8 pixel left gap on all but the first. The
   * selector background shows the enabled dot as current.
   */
  private void initDots(Context context, List<Adver> mAdverList) {
    for (int i = 0; i < mAdverList.size(); i++) {
      View view = new View(context);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
      if (i != 0) {
        params.leftMargin = 8;
      }
      view.setLayoutParams(params);
      view.setBackgroundResource(R.drawable.selector_advert_dot);
      layout_dot.addView(view);
    }
  }

  private void updateDot(List<Adver> mAdverList) {
    // Divides by the list size. This only runs after onFinished has added at least one advert, so
    // the size is never zero here.
    int currentPage = mViewPager.getCurrentItem() % mAdverList.size();
    for (int i = 0; i < layout_dot.getChildCount(); i++) {
      // Exactly one dot, the one for the current page, is enabled; the rest are disabled.
      layout_dot.getChildAt(i).setEnabled(i == currentPage);
    }
  }
}
