/*
 * Sends a JSON object as a UTF-8 POST body with the Apache client and returns the response body as
 * text. It returns null when the URL or object is empty, the URI is bad, an I/O error occurs or
 * the reply has no body. serverUrl rewrites the target of every request first, so the
 * mobilehall.server system property can redirect all traffic from one place. Each call builds a
 * fresh client and shuts its connection manager down in finally.
 */
package com.evnotro.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpClient {

	/** The setting that points every request at another server, such as "http://127.0.0.1:8089". */
	public static final String SERVER_PROPERTY = "mobilehall.server";

	public HttpClient() {
	}

	/**
	 * The URL a request or page goes to: with the setting mobilehall.server, its scheme, host and
	 * port take the place of an http(s) URL's own, keeping the path and query; without it, or for
	 * another scheme (the app's assets), the URL as it is.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null || !url.startsWith("http")) {
			return url;
		}
		int hostStart = url.indexOf("://");
		int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
		return server.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	/** HTTP POST请求 **/
	public String post(String url, JSONObject source) {
		String ret = null;
		// Needs a non-empty URL and an object with at least one key; otherwise no request is made
		// and null is returned.
		if (url != null && url.length() >= 1 && source != null && source.length() >= 1) {
			org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(new URI(serverUrl(url)));
				httpPost.setHeader("Content-Type", "application/json");
				HttpParams httpParams = httpClient.getParams();
				// Waits at most 20 s for a pooled connection and 20 s to connect, and allows up to
				// 60 s of silence while reading.
				ConnManagerParams.setTimeout(httpParams, 20000L);
				HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				httpPost.setParams(httpParams);
				StringEntity entity = new StringEntity(source.toString(), "utf-8");
				entity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				if (response != null) {
					HttpEntity mEntity = response.getEntity();
					if (mEntity == null) {
						ret = null;
					} else {
						InputStream inStream = mEntity.getContent();
						if (inStream != null) {
							BufferedReader bf = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
							StringBuilder strber = new StringBuilder();
							String line = null;
							// Lines are joined without separators, so the body's line breaks are
							// lost. Because ret is set only inside the loop, a body with no lines
							// leaves it null.
							while ((line = bf.readLine()) != null) {
								strber.append(line);
								ret = strber.toString();
							}
							inStream.close();
							bf.close();
						} else {
							ret = null;
						}
					}
				} else {
					ret = null;
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including exceptions, so each call's connections are
				// released.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ret;
	}

}
