/*
 * Holds one shared asynchronous HTTP client, configured once in the static block. It sends GET and
 * POST requests to paths resolved against the scplus.base_url system property or a default.
 */
package com.jalvatra.android.scplus.data;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RestClient {
	private static final String BASE_URL = System.getProperty("scplus.base_url", "https://backend.example/");

	private static int MAX_RETRIES = 3;
	private static float TIME_OUT_SECS = 45;
	/**
	 * 45 seconds rounds to 45000 ms, used for retries, connecting and responses.
	 */
	private static final int TIME_OUT = Math.round(TIME_OUT_SECS * 1000);

	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setMaxRetriesAndTimeout(MAX_RETRIES, TIME_OUT);
		client.setConnectTimeout(TIME_OUT);
		client.setResponseTimeout(TIME_OUT);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		Log.e("- DEBUG - POST: ", getAbsoluteUrl(url));
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Plain concatenation: "login" is appended directly after the base URL.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
