/*
 * Lets the user search for available phone numbers by digits and price range and shows the matches
 * in a list. On creation it sends an unfiltered "phonelist" request. Later requests come from the
 * search button, which builds the filter from the number field and from the price chosen in a
 * dialog. Both requests go through HttpAsyncTask with this activity as listener, so every reply
 * lands in onFinished. onFinished rebuilds the list field, binds a new adapter and hides the
 * progress layout on each outcome.
 */
package com.norredor.mobilehall.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.NumberSelectAdapter;
import com.norredor.mobilehall.entity.NumberSelectItem;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.widget.DialogFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumberSelectActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private TextView mNumber;
    private TextView mPrice;
    private EditText mSelectNumber;
    private EditText mSelectPrice;
    private TextView mSearch;
    private ListView mList;
    private Button mGetDatas;
    private RelativeLayout mProgressBar;

    /**
     * Together with list, holds the rows of the latest reply; onFinished replaces list with a new
     * ArrayList on every call, and setAdapter wraps it in a fresh adapter.
     */
    NumberSelectAdapter adapter;
    List<NumberSelectItem> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_select);
        initView();
        setListener();
    }

    /**
     * 给控件设置监听
     */
    private void setListener() {
        // Only the price field and the search text get click handling; the number field is typed
        // into directly.
        mSelectPrice.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mList.setOnTouchListener(listViewTouch);
    }


    /**
     * 初始化控件，根据是否有网络来判断请求数据
     */
    private void initView() {
        // 实例化 Toolbar
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        // Toolbar 支持
        setSupportActionBar(toolBar);
        // 设置返回按键监听
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NumberSelectActivity.this.finish();
            }
        });

        // 设置标题
        TextView text = (TextView) findViewById(R.id.tool_bar_title);
        text.setText(getResources().getString(R.string.numberselect));
        // 设置筛选条件
        mNumber = (TextView) findViewById(R.id.tv_number);
        mNumber.setText(getResources().getString(R.string.numberselect_number));
        mPrice = (TextView) findViewById(R.id.tv_price);
        mPrice.setText(getResources().getString(R.string.numberselect_price));

        mSelectNumber = (EditText) findViewById(R.id.edit_number);
        mSelectPrice = (EditText) findViewById(R.id.edit_price);
        // Not focusable, so a tap is delivered as a click to onClick, which opens the price dialog
        // instead of placing a cursor for typing.
        mSelectPrice.setFocusable(false);
        mSearch = (TextView) findViewById(R.id.tv_search);
        mList = (ListView) findViewById(R.id.listview);
        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
        // 隐藏价格的键盘
        hideKeyboard(mSelectPrice);

        // 请求数据
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            try {
                JSONObject json = new JSONObject();
                // org.json drops a key when it is put with null, so this first request carries
                // only cmd and asks for the list without number or price filters.
                json.put("param", null);
                json.put("begin", null);
                json.put("end", null);
                json.put("cmd", "phonelist");
                new HttpAsyncTask("https://mobilehall.example/rqInvokeController", json, this, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a network the list is emptied and only the toast is shown; no request is
            // queued for later.
            mList.setAdapter(null);
            AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_price:
                final DialogFactory dialogFactory = new DialogFactory();
                // 得到价格数组
                final String[] datas = getResources().getStringArray(R.array.priceselect);
                dialogFactory.getListViewDialog(NumberSelectActivity.this,
                        getResources().getString(R.string.numberselect_dialog_title),
                        getResources().getString(R.string.common_cancel), datas, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialogFactory.dismissDialog();
                                // The chosen label is written into the field as it is; getDatas
                                // later matches this exact text to pick the price bounds, so the
                                // array entries must equal the labels compared there.
                                mSelectPrice.setText(datas[position]);
                            }
                        });
                break;
            case R.id.tv_search:
                getDatas(v);
                break;
            default:
                break;
        }
    }


    /**
     * listview设置适配器
     */
    private void setAdapter() {
        adapter = new NumberSelectAdapter(this, list);
        mList.setAdapter(adapter);
    }

    /**
     * 隐藏价格选择键盘
     *
     * @param editText
     */
    public void hideKeyboard(EditText editText) {
        // 判断当前版本
        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
            // Below API 14 the field gets no input type at all, which keeps the soft keyboard from
            // opening for it.
            editText.setInputType(InputType.TYPE_NULL);
        }
        // 高版本设置不显示软键盘
        Class<EditText> cls = EditText.class;
        try {
            // getMethod also finds public methods inherited from TextView; if the lookup or call
            // fails, the catch below only logs it and the field keeps its default keyboard
            // behaviour.
            Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * listview触摸事件
     */
    private View.OnTouchListener listViewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Returning false leaves the touch unconsumed, so the list still scrolls and handles
            // item taps after the keyboard has been hidden.
            return false;
        }
    };

    /**
     * 获取数据
     *
     * @param view
     */
    private void getDatas(final View view) {

        // 隐藏软键盘
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // 清空list
        if (list != null) {
            // The previous results are cleared before the new request; onFinished then builds a
            // new list from the reply.
            list.clear();
        }

        // 得到输入框的值
        String number = mSelectNumber.getText().toString().trim();
        // 只保留号码中的数字
        String newNumber = "";
        if (null != number && !"".equals(number)){
            for (int i = 0; i < number.length(); i++) {
                // Keeps only the characters '0' to '9' (ASCII 48 to 57); for input "012 34-5",
                // newNumber becomes "012345".
                if (number.charAt(i) >= 48 && number.charAt(i) <= 57){
                    newNumber = newNumber + number.charAt(i);
                }
            }
        }
        if (newNumber.isEmpty()){
            mSelectNumber.setText("");
        }else {
            // The field now shows the digits behind a leading "*", e.g. "12ab3" becomes "*123"; on
            // the next search the digit filter strips the star again, so repeated searches send
            // the same digits.
            mSelectNumber.setText("*"+newNumber);
        }
        // 得到下拉价格框的值
        String price = mSelectPrice.getText().toString();
        String begin = null;
        String end = null;
        // A blank field or one of the listed labels, one of which is "all", leaves begin and end
        // null, so both keys are left out of the request and no price filter applies.
        if ("全部".equals(price) || "".equals(price) || "all".equals(price) || "ទាំងអស់".equals(price)) {
            begin = null;
            end = null;
        } else if ("0~100".equals(price)) {
            begin = "0";
            end = "100";
        } else if ("100~200".equals(price)) {
            begin = "100";
            end = "200";
        } else if ("200~300".equals(price)) {
            begin = "200";
            end = "300";
        } else if ("300~400".equals(price)) {
            begin = "300";
            end = "400";
        } else if ("400~500".equals(price)) {
            begin = "400";
            end = "500";
        } else if ("500以上".equals(price) || "500 above".equals(price) || "500ឡើង".equals(price)) {
            begin = "500";
            end = "10000";
        }
        // 检查网络状态是否正常，请求数据
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The list stays hidden until onFinished decides whether to show it again.
            mList.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject();
                // fetchNumber works on the raw field text and yields the same digits as newNumber,
                // e.g. "*123" gives "123".
                json.put("param", fetchNumber(number));
                json.put("begin", begin);
                json.put("end", end);
                json.put("cmd", "phonelist");
                new HttpAsyncTask("https://mobilehall.example/rqInvokeController", json, this, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mList.setAdapter(null);
            AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    @Override
    public void onFinished(String result) {

        // A new list is created even for an empty or failed reply, so the old rows are not carried
        // over.
        list = new ArrayList<NumberSelectItem>();
        if (TextUtils.isEmpty(result)) {
            mList.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                NumberSelectItem person = null;
                if (code.equals("0")){
                    JSONArray jsonArray = response.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        person = new NumberSelectItem();
                        // Each phone is stored with a leading "0" added to the value from the
                        // server, e.g. "12345678" becomes "012345678".
                        person.phone = "0" + jsonObject.getString("phone");
                        person.price = jsonObject.getString("price");
                        list.add(person);
                    }
                    mList.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    setAdapter();
                }else if (code.equals("-1")){
                    mList.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    setAdapter();
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_no_qualified_number));
                }else{
                    mList.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mList.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
            }
        }
    }

    /**
     * 得到输入的号码
     * @param string
     * @return
     */
    public String fetchNumber(String string) {
        // Removes every character that is not a digit; "*123 4" becomes "1234".
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        String newNumber = p.matcher(string).replaceAll("").trim();
        return newNumber;
    }
}
