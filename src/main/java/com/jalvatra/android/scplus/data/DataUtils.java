/*
 * Caches JSON data as files in the app's private files directory and offers an accent-insensitive
 * string comparison. refreshDataIfNeeded uses the file's modification time to skip the network
 * while the file is younger than maxAge seconds. Otherwise it fetches the URL with JSONParser and
 * saves a usable result through saveJsonObject. getLocalData reads the file back, and isFresh
 * repeats the age test on its own.
 */
package com.jalvatra.android.scplus.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

	public final static String DATA_FILE = "DataFile";

	/**
	 * Both strings must be non-null. They are lowercased, stripped of six accented letters,
	 * trimmed and compared, so " Árbol" matches "arbol".
	 */
	public static boolean compareIgnoreAccents(String a, String b) {
		String unaccentedA = removeAccents(a.toLowerCase());
		String unaccentedB = removeAccents(b.toLowerCase());
		int result = unaccentedA.trim().compareTo(unaccentedB.trim());

		if (result == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only these lowercase letters are replaced, so callers lowercase first.
	 */
	private static String removeAccents(String in) {
		String out = in.replaceAll("\u00e1", "a");
		out = out.replaceAll("\u00e9", "e");
		out = out.replaceAll("\u00ed", "i");
		out = out.replaceAll("\u00f3", "o");
		out = out.replaceAll("\u00fa", "u");
		out = out.replaceAll("\u00f1", "n");
		return out;
	}

	//Borrar archivo data
	public static void deleteData(Context context, String fileName) {
		File dir = context.getFilesDir();
		File file = new File(dir, fileName);
		if (file.exists()) {
			file.delete();
		}
	}
	
	//Consulta desde local
	public static JSONObject getLocalData(Context context, String fileName) {
		JSONObject json = null;
		try {
			File dir = context.getFilesDir();
			File file = new File(dir, fileName);

			// A missing file gives null, as does any read or parse error caught below.
			if (file.exists()) {
				FileInputStream is = context.openFileInput(fileName);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String jsonString = new String(buffer, "UTF-8");
				json = new JSONObject(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	//Consulta desde servidor
	public static JSONObject refreshDataIfNeeded(Context context, String url, String fileName, int maxAge) {
		// A maxAge of zero or less skips the age test and always fetches.
		if (maxAge > 0) {
			try {
				File dir = context.getFilesDir();
				File file = new File(dir, fileName);

				if (file.exists()) {
					Calendar c = Calendar.getInstance();
					c.setTime(new Date(file.lastModified()));
					long fileSecs = c.getTimeInMillis() / 1000;
					c.setTime(new Date());
					long nowSecs = c.getTimeInMillis() / 1000;
					// Ages are compared in whole seconds: with maxAge 3600 and a file written 1000
					// s ago, 1000 < 3600, so null is returned without fetching.
					if (nowSecs - fileSecs < maxAge) {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		JSONObject response = new JSONParser().getJSONFromUrl(url);
		// null also means the fetch failed or RESULTS is an empty array, and in both cases the
		// stored file is left unchanged.
		if (response == null) {
			return null;
		}
		if (response.has("RESULTS")) {
			try {
				if (response.getJSONArray("RESULTS").length() == 0) {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		if (response != null) {
			saveJsonObject(context, response, fileName);
		}
		return response;
	}

	//Comprueba si el archivo local es más reciente que maxAge segundos
	public static boolean isFresh(Context context, String fileName, int maxAge) {
		if (maxAge > 0) {
			try {
				File dir = context.getFilesDir();
				File file = new File(dir, fileName);

				if (file.exists()) {
					Calendar c = Calendar.getInstance();
					c.setTime(new Date(file.lastModified()));
					long fileSecs = c.getTimeInMillis() / 1000;
					c.setTime(new Date());
					long nowSecs = c.getTimeInMillis() / 1000;
					if (nowSecs - fileSecs < maxAge) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void saveJsonObject(Context context, JSONObject object, String fileName) {
		if (object != null) {
			try {
				// Overwrites any existing file of that name, and errors are only logged.
				FileOutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				os.write(object.toString().getBytes());
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
