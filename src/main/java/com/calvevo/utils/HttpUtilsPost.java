package com.calvevo.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form to the chat API and gives back the reply's body.
 */
public class HttpUtilsPost {

	private static final int TIMEOUT = 30000;

	/**
	 * Sends form as application/x-www-form-urlencoded (a null value goes as an empty one) with the
	 * given headers. Every caller passes null for files, so only the form is sent. Throws
	 * IOException when the server can't be reached or answers other than 2xx.
	 */
	public static String post(String url, Map<String, String> headers,
			Map<String, String> form, Map<String, File> files) throws IOException {
		StringBuilder body = new StringBuilder();
		if (form != null) {
			for (Map.Entry<String, String> field : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = field.getValue() == null ? "" : field.getValue();
				body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		byte[] bytes = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			return readBody(conn, url);
		} finally {
			conn.disconnect();
		}
	}

	/** The body of a 2xx reply as UTF-8 text; IOException for any other status. */
	static String readBody(HttpURLConnection conn, String url) throws IOException {
		int status = conn.getResponseCode();
		if (status < 200 || status > 299) {
			throw new IOException("HTTP " + status + " from " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
