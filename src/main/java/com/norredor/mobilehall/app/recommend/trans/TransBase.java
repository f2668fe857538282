/*
 * Shared base for JSON transactions with one fixed server endpoint. A subclass fills mRequest,
 * doTrans posts it through the VolleyRequestManager singleton, and the reply is handed to
 * analyseResponse or showMessage. These store the reply in mData, check its code and msg fields,
 * and call the subclass's analyse only when the code is "0". mCode and mMessage keep the last
 * outcome for getCode and getMessage, and getField shows a toast for a missing field or a read
 * error.
 */
package com.norredor.mobilehall.app.recommend.trans;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TransBase
{
    public static final String FIELD_COMMAND = "cmd";
    public static final String FIELD_CODE    = "code";
    public static final String FIELD_MESSAGE = "msg";
    public static final String FIELD_LIST    = "list";

    /**
     * Tag set on the Volley request so the queue can group it; subclasses may replace it.
     */
    protected String     mTag      = null;
    protected JSONObject mRequest  = null;
    /**
     * Values of zero or below keep Volley's default retry policy, since startVolley only sets a
     * policy when the value is positive.
     */
    protected int        mTimeout  = -1;

    protected Context    mContext  = null;
    protected JSONObject mData     = null;
    /**
     * Code text from the last reply; only "0" counts as success.
     */
    protected String     mCode     = null;
    /**
     * getField overwrites this on every missing field, while analyseResponse fills it only when it
     * is still empty, so an earlier message wins over a later msg.
     */
    protected String     mMessage  = null;

    /**
     * With a null context only mMessage is set; mContext and mRequest stay null, and getField then
     * returns null for every name.
     */
    public TransBase(Context context)
    {
        if (context == null)
        {
            mMessage = "Context is null!";
        }
        else
        {
            mContext = context;
            mTag = this.getClass().getSimpleName();

            mRequest = new JSONObject();
        }
    }

    protected abstract int analyse();

    /**
     * Returns -1 without a code field, -2 without msg, -3 for a non-zero code, and otherwise
     * analyse's result; for example {"code":"5","msg":"busy"} sets mCode to "5", puts "busy" in an
     * empty mMessage and returns -3.
     */
    public int analyseResponse(JSONObject response)
    {
        mData = response;

        mCode = this.getField(FIELD_CODE);
        if (mCode == null)
        {
            return -1;
        }

        String msg = this.getField(FIELD_MESSAGE);
        if (msg == null)
        {
            return -2;
        }

        // getString turns a numeric 0 into "0", so the code may arrive as a number or as text.
        if (!mCode.equals("0"))
        {
            if (TextUtils.isEmpty(mMessage))
            {
                mMessage = msg;
            }
            return -3;
        }
        return this.analyse();
    }

    /**
     * Returns the field as text, or null with a toast, either the missing-field message built from
     * a string resource plus the name, or the server-back-null text when reading throws.
     */
    protected String getField(String name)
    {
        String value = null;
        if (mContext != null)
        {
            try
            {
                if (mData.has(name))
                {
                    value = mData.getString(name);
                }
                else
                {
                    mMessage = mContext.getString(R.string.error_trans_missing_field) + name;
                    AppUtil.showLongToast(mContext, mMessage);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                AppUtil.showLongToast(mContext, mContext.getResources().getString(R.string.common_server_back_null));
            }
        }

        return value;
    }

    /**
     * VolleyRequestManager.init must have run first, since startVolley adds to the queue it
     * creates; the success listener goes to Volley unchanged.
     */
    public void doTrans(Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener)
    {
        // This wrapper lets a caller pass a null error listener without a null check inside
        // Volley's callback.
        Response.ErrorListener responseListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (errorListener != null)
                {
                    errorListener.onErrorResponse(error);
                }
            }
        };

        String url = "http://203.0.113.10:80/fcQueryController";

        VolleyRequestManager.getInstance().startVolley(Request.Method.POST, url, mRequest, listener,
                                                       responseListener, mTimeout, mTag);
    }

    public String getCode()
    {
        return mCode;
    }

    public String getMessage()
    {
        return mMessage;
    }

    /**
     * Shows the error's text, and falls back to the failure string when the error is null or its
     * text is empty.
     */
    public void showMessage(VolleyError error)
    {
        String msg = mContext.getString(R.string.txt_trans_failure);
        if (error != null && !TextUtils.isEmpty(error.toString()))
        {
            msg = error.toString();
        }
        AppUtil.showLongToast(mContext, msg);
    }

    /**
     * Runs the full analyseResponse, so it parses the reply again; with code "7", msg "x" and an
     * empty mMessage the toast reads "x[7]".
     */
    public void showMessage(JSONObject response)
    {
        String msg = mContext.getString(R.string.txt_trans_success);
        if (this.analyseResponse(response) != 0)
        {
            if (TextUtils.isEmpty(mMessage))
            {
                msg = mContext.getString(R.string.txt_trans_failure);
            }
            else
            {
                msg = mMessage;
            }

            // A missing code leaves mCode null, and the toast then has no bracketed suffix.
            if (!TextUtils.isEmpty(mCode))
            {
                msg = msg + "[" + mCode + "]";
            }
        }
        AppUtil.showLongToast(mContext, msg);
    }

}
