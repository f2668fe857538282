package com.norredor.mobilehall.io;

import com.android.volley.Response;
import com.norredor.mobilehall.app.recommend.trans.VolleyRequestManager;

import org.json.JSONObject;

/**
 * JSON requests of the wallet screens, sent through the queue of VolleyRequestManager. A failed
 * request reaches no listener; the screens poll again on their own.
 */
public class RequestManager {

    private static final RequestManager instance = new RequestManager();

    public static RequestManager getInstance() {
        return instance;
    }

    public void startVolley(int method, String url, JSONObject requestBody,
                            Response.Listener<JSONObject> responseListener, int timeout, String tag) {
        VolleyRequestManager.getInstance().startVolley(method, url, requestBody, responseListener, null, timeout, tag);
    }
}
