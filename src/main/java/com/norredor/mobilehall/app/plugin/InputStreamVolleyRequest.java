/*
 * A Volley request that delivers the raw response body as bytes rather than text or JSON, and
 * keeps the response headers for the caller.
 */
package com.norredor.mobilehall.app.plugin;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {

    private static final String TAG = InputStreamVolleyRequest.class.getSimpleName();

    //创建监听对象
    private final Response.Listener<byte[]> mListner;

    /**
     * Public, and set during parsing on Volley's network thread, so it stays null until a response
     * has arrived.
     */
    public Map<String, String> responseHeaders;

    public InputStreamVolleyRequest(int method, String mUrl, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, mUrl, errorListener);
        mListner = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse networkResponse) {
        responseHeaders = networkResponse.headers;
        // The cache entry is built from the response headers, so Volley's usual cache rules apply
        // to the bytes.
        return Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    protected void deliverResponse(byte[] bytes) {
        mListner.onResponse(bytes);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returning null gives the request no form body.
        return null;
    }
}
