package com.jalvatra.android.scplus.data;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Synchronous GET of a JSON object; call it off the main thread.
 */
public class JSONParser {

	/**
	 * Null when the request fails, the status is not a success or the body is not a JSON object.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try (InputStream is = new URL(url).openStream()) {
			return new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
