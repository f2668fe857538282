/*
 * Wraps one HttpURLConnection for a JSON POST in three calls made in order. connect sets up a new
 * connection, closing any previous one. request writes the UTF-8 body, and response reads the
 * reply. IOExceptions go to formatErrorMessage and reach callers only as -1 or null. disconnect
 * can be called repeatedly, since it clears the field.
 */
package com.evnotro.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLClient {
	private HttpURLConnection m_urlConnection;

	public HttpURLClient() {
		m_urlConnection = null;
	}

	/**
	 * Returns 0 on success and -1 if the URL is malformed or the connection object cannot be
	 * opened. No bytes are sent yet; the network connection is made once the body stream is
	 * requested.
	 */
	public int connect(String a_strUrl, int a_iTimeoutConnect, int a_iTimeoutRead) {
		try {
			disconnect();
			URL l_url = new URL(a_strUrl);
			m_urlConnection = (HttpURLConnection) l_url.openConnection();
			m_urlConnection.setRequestMethod("POST"); // 设置请求方式
			m_urlConnection.setDoInput(true); // 允许输入流
			m_urlConnection.setDoOutput(true); // 允许输出流
			m_urlConnection.setAllowUserInteraction(true); // 设置是否允许用户交互
			m_urlConnection.setUseCaches(false); // 设置是否使用缓存
			m_urlConnection.setRequestProperty("Content-Type", "application/json");
			m_urlConnection.setRequestProperty("Charset", "utf-8"); // 设置编码字符
			m_urlConnection.setConnectTimeout(a_iTimeoutConnect);
			m_urlConnection.setReadTimeout(a_iTimeoutRead);
		} catch (IOException e) {
			formatErrorMessage(e);
			return -1;
		}
		return 0;
	}

	public void disconnect() {
		if (m_urlConnection != null) {
			m_urlConnection.disconnect();
			m_urlConnection = null;
		}
	}

	/**
	 * Needs a prior successful connect, since m_urlConnection is otherwise null. Getting the
	 * output stream opens the connection and sends the headers. Returns 0 once the bytes are
	 * written and -1 on an IOException.
	 */
	public int request(String a_strData) {
		try {
			OutputStream l_out = m_urlConnection.getOutputStream();
			l_out.write(a_strData.getBytes("utf-8"));
		} catch (IOException e) {
			formatErrorMessage(e);
			return -1;
		}
		return 0;
	};

	public String response() {
		String l_strResponse = null;
		try {
			StringBuffer l_buffer = new StringBuffer();
			// For an HTTP status of 400 or higher, getInputStream throws, so such replies come
			// back as null.
			BufferedReader l_bin = new BufferedReader(new InputStreamReader(m_urlConnection.getInputStream(), "utf-8"));
			while (true) {
				String l_strLine = l_bin.readLine();
				if (l_strLine == null) {
					break;
				}
				// Every line gets a trailing newline, so non-empty text always ends with one.
				l_buffer.append(l_strLine).append("\n");
			}
			l_bin.close();
			l_bin = null;
			l_strResponse = l_buffer.toString();
		} catch (IOException e) {
			formatErrorMessage(e);
			l_strResponse = null;
		}
		return l_strResponse;
	}

	private void formatErrorMessage(Exception e) {
	}
}
