/*
 * Process-wide holder of one Volley request queue and one image loader. init must be called with a
 * context before any request, because startVolley and getImageLoader use the objects it creates,
 * and until then the getters return null. TransBase.doTrans sends every transaction through
 * startVolley.
 */
package com.norredor.mobilehall.app.recommend.trans;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnotro.common.net.HttpClient;
import com.norredor.mobilehall.app.recommend.tools.BitmapCache;

import org.json.JSONObject;

public class VolleyRequestManager
{

    public static final String         TAG            = "VolleyPatterns";
    /**
     * Created eagerly at class load, so getInstance never returns null, though the queue inside
     * stays null until init runs.
     */
    private static VolleyRequestManager instance       = new VolleyRequestManager();
    private Context                    mContext        = null;
    private RequestQueue               mRequestQueue   = null;
    private ImageLoader                mImageLoader    = null;
    private BitmapCache                mBitmapCache    = null;

    private VolleyRequestManager()
    {

    }

    public static VolleyRequestManager getInstance()
    {
        return instance;
    }

    /**
     * Calling this again replaces the queue and loader; the loader shares the new queue and caches
     * through a BitmapCache whose disk cache is set up first.
     */
    public void init(Context context)
    {
        mContext = context;
        // Requests go where the setting mobilehall.server points, if it is set.
        mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(HttpClient::serverUrl));
        mBitmapCache = new BitmapCache();
        mBitmapCache.initDiskCache(context);
        mImageLoader = new ImageLoader(getRequestQueue(), mBitmapCache);
    }

    public RequestQueue getRequestQueue()
    {
        return mRequestQueue;
    }


    public ImageLoader getImageLoader()
    {
        return mImageLoader;
    }
    
    /**
     * A positive timeout gives one retry with multiplier 1.0, so Volley's timeout doubles each
     * attempt; 5000 gives a 5000 ms try, then a 10000 ms retry.
     */
    public void startVolley(int method, String url, JSONObject requestBody, Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener, int timeout, String tag)
    {
        JsonObjectRequest request = new JsonObjectRequest(method, url, requestBody, responseListener, errorListener);
        if (timeout > 0)
        {
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
        }

        // A null or empty tag falls back to TAG, so every request carries a tag the queue can
        // cancel by.
        if (TextUtils.isEmpty(tag))
        {
            tag = TAG;
        }

        request.setTag(tag);
        getRequestQueue().add(request);
    }

}
