/*
 * Performs plain GET requests through one lazily created shared instance and returns the reply
 * body as text. Any connection failure, timeout or non-2xx status reaches the caller as a checked
 * ServerConnectinoException.
 */
package com.calvevo.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the video catalog and app configuration with plain GET requests.
 */
public class HttpUtilGet {

	private static final int TIMEOUT = 30000;
	private static HttpUtilGet instance;

	public static synchronized HttpUtilGet instance() {
		if (instance == null) {
			instance = new HttpUtilGet();
		}
		return instance;
	}

	/** The reply's body; ServerConnectinoException when it can't be had. */
	public String getData(String url) throws ServerConnectinoException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// The status check and body reading are shared with the POST helper, so a non-2xx
			// reply arrives here as an IOException and is wrapped below.
			return HttpUtilsPost.readBody(conn, url);
		} catch (IOException e) {
			throw new ServerConnectinoException("GET " + url + " failed: " + e, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static class ServerConnectinoException extends Exception {
		private static final long serialVersionUID = 1L;

		public ServerConnectinoException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
