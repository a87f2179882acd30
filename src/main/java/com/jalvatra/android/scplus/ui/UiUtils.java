package com.jalvatra.android.scplus.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Alerts and image loading shared by the screens.
 */
public class UiUtils {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void showErrorAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void showErrorAlert(Context context, int title, int message) {
		showErrorAlert(context, context.getString(title), context.getString(message));
	}

	/**
	 * Shows the cached image at once. Otherwise the view is cleared and the URL fetched off the
	 * main thread; a recycled view shows only the image of the last URL it was given.
	 */
	public static void loadImageUrl(final ImageCache cache, final ImageView view, final String url) {
		view.setTag(url);
		Bitmap bitmap = cache.get(url);
		view.setImageBitmap(bitmap);
		if (bitmap != null) {
			return;
		}
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
				if (bitmap != null) {
					cache.put(url, bitmap);
					if (url.equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("- DEBUG - image: ", url);
			}
		});
	}
}
