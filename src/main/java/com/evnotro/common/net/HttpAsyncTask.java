/*
 * Runs one JSON POST off the UI thread. doInBackground may add language and device fields to the
 * request object, sends it through HttpClient.post and keeps the reply text in the result field.
 * onPostExecute then hands that text to the listener on the UI thread. The listener comes from the
 * four-argument constructor or from setOnHttpListener; with neither, the reply is dropped.
 */
package com.evnotro.common.net;

import android.content.Context;
import android.os.AsyncTask;

import com.evnotro.common.util.LanguageUtil;
import com.evnotro.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private String result;

	private JSONObject source;

	private String url;

	private Context mContext;

	public interface HttpListener {
		void onFinished(String value);
	}

	private HttpListener mListener;

	public HttpAsyncTask(String url, JSONObject source, HttpListener listener, Context context) {
		this.url = url;
		this.source = source;
		this.mListener = listener;
		this.mContext = context;
	}

	public HttpAsyncTask(String url, JSONObject source) {
		this.url = url;
		this.source = source;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Only URLs naming rqInvokeController get the extra fields. The fields are put into the
		// caller's own JSONObject, so that object still holds them afterwards.
		if (url.contains("rqInvokeController")) {
			try {
				String language = LanguageUtil.getLanguage(mContext);
				// Maps the stored code to the server's value: zh becomes chs, while en and km pass
				// through unchanged. Any other code adds no language field.
				if ("zh".equals(language)) {
					source.put("language", "chs");
				} else if ("en".equals(language)) {
					source.put("language", "en");
				} else if ("km".equals(language)) {
					source.put("language", "km");
				}
				source.put("appversion", NetUtil.getAppVersionName(mContext));
				source.put("apptype", "android");
				source.put("appip", NetUtil.getLocalIpAddress(mContext));
				source.put("appudid", NetUtil.getIMEI(mContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		result = new HttpClient().post(url, source);
		// The outcome travels through the result field, not through this return value, which
		// onPostExecute does not read.
		return null;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		if (mListener != null) {
			mListener.onFinished(result);
		}
	}

	public void setOnHttpListener(HttpListener listener) {
		this.mListener = listener;
	}

}
