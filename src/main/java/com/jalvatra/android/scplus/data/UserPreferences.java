/*
 * Wraps a private SharedPreferences file holding the user ID, a token, a matrix flag, a refresh
 * timestamp, the last notification and image notification, and the list of seen articles. Every
 * setter writes through its own editor with apply, which updates memory at once and disk in the
 * background. The check methods compare a new value with the stored one and raise the
 * CHECKED_NOTIFS flag when it changes. The flag stays raised until resetCheckedNotifs removes it.
 */
package com.jalvatra.android.scplus.data;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
	private static final String PREFERENCE_KEY = "com.jalvatra.android.scplus.data.PREFERENCES_KEY";
	
	public static final String KEY_ARTICULOSVISTOS = "";
	public static final String KEY_USER_ID = "USER_ID";
	public static final String KEY_TOKEN = "TOKEN";
	public static final String KEY_MATRIZ = "MATRIZ";
	public static final String KEY_LAST_NOTIF = "LAST_NOTIF";
	public static final String KEY_LAST_IMG_NOTIF = "LAST_IMG_NOTIF";
	public static final String KEY_CHECKED_NOTIFS = "CHECKED_NOTIFS";
	public static final String KEY_REFRESH = "REFRESH";
	/**
	 * 24 hours in milliseconds: 86,400,000.
	 */
	private static final long REFRESH_MILLIS = 24 * 60 * 60 * 1000L;
	
	private SharedPreferences prefs;
	
	public UserPreferences(Context context) {
		prefs = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
	}
	
	/**
	 * Clears every key except TOKEN, which is read first and written back in the same edit. A
	 * missing token comes back as an empty string.
	 */
	public void clear() {
		SharedPreferences.Editor edit = prefs.edit();
		String token = prefs.getString(KEY_TOKEN, ""); 
		edit.clear();
		edit.putString(KEY_TOKEN, token);
		edit.apply();
	}
	
	/**
	 * The presence of USER_ID alone decides whether the preferences count as empty.
	 */
	public boolean isEmpty() {
		return !prefs.contains(KEY_USER_ID);
	}
	
	public void setUserId(String user) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(KEY_USER_ID, user);
		edit.apply();
	}
	
	public void setToken(String token) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(KEY_TOKEN, token);
		edit.apply();
	}
	
	public void setMatriz(boolean matriz) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(KEY_MATRIZ, matriz);
		edit.apply();
	}
	
	public void setrefresh() {
		long timestamp = System.currentTimeMillis();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(KEY_REFRESH, timestamp);
		edit.apply();
	}
	
	public void clearRefresh() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(KEY_REFRESH);
		edit.apply();
	}
	
	/**
	 * Stores lastNotif and returns true when it differs from the stored value. A repeat of the
	 * same value returns false and changes nothing, and checkLastImgNotif does the same for image
	 * URLs.
	 */
	public boolean checkLastNotif(String lastNotif) {
		if(!prefs.getString(KEY_LAST_NOTIF, "").equals(lastNotif)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(KEY_LAST_NOTIF, lastNotif);
			edit.putBoolean(KEY_CHECKED_NOTIFS, true);
			edit.apply();
			return true;
		}
		return false;
	}
	
	public boolean checkLastImgNotif(String imgUrl) {
		if(!prefs.getString(KEY_LAST_IMG_NOTIF, "").equals(imgUrl)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(KEY_LAST_IMG_NOTIF, imgUrl);
			edit.putBoolean(KEY_CHECKED_NOTIFS, true);
			edit.apply();
			return true;
		}
		return false;
	}
	
	public boolean getCheckedNotifs() {
		return prefs.getBoolean(KEY_CHECKED_NOTIFS, false);
	}
	
	public void resetCheckedNotifs() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(KEY_CHECKED_NOTIFS);
		edit.apply();
	}
	
	public String getUserId() {
		return prefs.getString(KEY_USER_ID, null);
	}
	
	public String getToken() {
		return prefs.getString(KEY_TOKEN, "");
	}
	
	public boolean getMatriz() {
		return prefs.getBoolean(KEY_MATRIZ, false);
	}
	
	public boolean needsRefresh() {
   		long timestamp = System.currentTimeMillis();
   		// True when no REFRESH stamp exists, for example after clearRefresh. Otherwise true once the
   		// stamp stored by setrefresh is a day old.
   		if(!prefs.contains(KEY_REFRESH)) {
   			return true;
   		}
   		return prefs.getLong(KEY_REFRESH, 0) + REFRESH_MILLIS < timestamp;
  	}
	
	/**
	 * Stores the comma-separated list that ArticulosAdapter splits and matches against each
	 * article's ID.
	 */
	public void setArticulosVistos(String articulos) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(KEY_ARTICULOSVISTOS, articulos);
		edit.apply();
	}
	
	/**
	 * null until set, and ArticulosAdapter treats that as an empty list.
	 */
	public String getArticulosVistos() {
		return prefs.getString(KEY_ARTICULOSVISTOS, null);
	}

}
