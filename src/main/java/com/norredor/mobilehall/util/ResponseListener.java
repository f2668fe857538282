package com.norredor.mobilehall.util;

import com.android.volley.VolleyError;

/**
 * The answer of a Volley request: its response, or the error that stopped it.
 */
public interface ResponseListener<T> {

    void onResponse(T response);

    void onErrorResponse(VolleyError error);
}
