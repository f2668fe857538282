/*
 * Shows a paged list of system messages from the server, reloading from the start on pull-down and
 * fetching the next page on pull-up. Both gestures, and the first load in onCreate, go through
 * requestData, which posts a JSON command carrying the paging cursor lastId, a page size of 10 and
 * the stored user name and token. The reply comes back to onFinished through the HttpListener
 * interface. onFinished parses the "systemlist" array into Message objects, replaces the list when
 * lastId is 0 and otherwise appends, moves lastId to the last message's id and stores the first
 * message's id as the last read one.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.SystemMessageAdapter;
import com.norredor.mobilehall.entity.Message;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.widget.CommonPullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    private CommonPullToRefreshScrollView mScrollParent;
    private ListView mDisplay;
    private ViewGroup mProgressBar;

    private SystemMessageAdapter mAdapter;
    /**
     * Handed to the adapter in initView; onFinished changes it in place and then calls
     * notifyDataSetChanged so the ListView redraws.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    /**
     * 0 means "start from the first page". After a non-empty page it becomes the numeric id of the
     * last message held, e.g. a page with ids 30 down to 21 leaves 21, and the next pull-up sends
     * id 21.
     */
    private int lastId = 0; //当前最后一条消息的 ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);

        initView();

        // BOTH turns on pull-down (refreshData) and pull-up (requestData, next page).
        mScrollParent.setMode(PullToRefreshBase.Mode.BOTH);
        mScrollParent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestData();
            }
        });

        requestData();
    }

    // 分页请求系统消息，从 lastId 之后开始
    private void requestData() {
        try {
            JSONObject toSend = new JSONObject();
            toSend.put("cmd", "messagecenterlist");
            toSend.put("id", lastId);
            toSend.put("messagetype", "systemlist");
            toSend.put("pagesize", 10);
            toSend.put("phone", DatabaseManager.getInstance(this).getUserName());
            toSend.put("token", DatabaseManager.getInstance(this).getUserToken());

            // If building the JSON throws, the exception is only logged and no request is sent.
            new HttpAsyncTask("https://api.operator.example/rqInvokeController", toSend, this, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshData() {
        // With the cursor at 0, onFinished clears the old list before adding the page, so a
        // pull-down replaces the list rather than appending.
        lastId = 0;
        requestData();
    }

    private void initView() {
        initTitle();

        mDisplay = (ListView) findViewById(R.id.system_message_display);

        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
        mScrollParent = (CommonPullToRefreshScrollView) findViewById(R.id.system_message_scroll_parent);

        mAdapter = new SystemMessageAdapter(mContext, messages);
        mDisplay.setAdapter(mAdapter);
    }

    private void initTitle() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.message_system));
    }

    @Override
    public void onFinished(String result) {
        // Hidden on every reply, including a null one.
        mProgressBar.setVisibility(View.GONE);
        if (result == null) {
            AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
            mScrollParent.onRefreshComplete();
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                // Only code "0" counts as success; optString gives an empty string when "code" is
                // missing, which takes the error branch.
                if (code != null && code.equals("0")) {
                    ArrayList<Message> tempMessages = new ArrayList<>();
                    // getJSONArray throws when "systemlist" is absent; the catch below then just
                    // ends the refresh.
                    JSONArray array = response.getJSONArray("systemlist");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Message message = new Message();
                        message.setId(item.optString("id"));
                        message.setContent(item.optString("content"));
                        message.setCreatetime(item.optString("createtime"));
                        message.setTitle(item.optString("title"));
                        message.setCell(item.optString("cell"));
                        message.setUrl(item.optString("url"));

                        tempMessages.add(message);
                    }

                    // The clear happens only after the whole array parsed, so a JSONException
                    // partway through leaves the current list on screen.
                    if (lastId == 0) {
                        messages.clear();
                    }

                    if (tempMessages.size() > 0) {
                        mScrollParent.onRefreshComplete();
                        messages.addAll(tempMessages);
                        try {
                            // A non-numeric id leaves lastId as it was, so the next pull-up asks
                            // for the same cursor again.
                            lastId = Integer.parseInt(messages.get(messages.size() - 1).getId());
                        } catch (NumberFormatException e) {
                            // 非数字 id 时保留原来的 lastId
                        }

                        // Index 0 is the head of the list, the newest entry of the first page
                        // loaded; later pages rewrite the same value.
                        DatabaseManager.getInstance(mContext).setKeyValueData("last_read_message_id", messages.get(0).getId()); //记录已读消息的id
                    } else {
                        // An empty page signals the end of the list instead of a normal refresh
                        // completion.
                        mScrollParent.onRefreshNoMore();
                    }

                    mAdapter.notifyDataSetChanged();

                } else {
                    AppUtil.showLongToast(mActivity, getResources().getString(R.string.message_error));
                    mScrollParent.onRefreshComplete();
                }
            } catch (JSONException e) {
                mScrollParent.onRefreshComplete();
                e.printStackTrace();
            }
        }
    }
}
