/*
 * Replacement for the maker's SDK HTTP client (com.jh.net): a plain HTTP client over
 * HttpURLConnection that posts a body as UTF-8 JSON and returns the answer's text.
 */
package com.jh.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class JHHttpClient {

	private static final String CHARSET = "UTF-8";

	private int connectTimeout = 30 * 1000;
	private int readTimeout = 30 * 1000;

	public void setConnectTimeout(int millis) {
		connectTimeout = millis;
	}

	public void setReadTimeout(int millis) {
		readTimeout = millis;
	}

	/** POSTs body to url and returns the answer's text; an answer other than 2xx is an IO failure. */
	public String request(String url, String body) throws JHNetIOException, JHUnsupportedEncodingException {
		byte[] data;
		try {
			data = (body == null ? "" : body).getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new JHUnsupportedEncodingException(e.getMessage());
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new JHNetIOException("HTTP " + code + " from " + url);
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			throw new JHNetIOException(e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return buf.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}
