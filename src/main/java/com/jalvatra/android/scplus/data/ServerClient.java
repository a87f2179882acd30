/*
 * Builds the form parameters for each backend endpoint and sends them all by POST through
 * RestClient, and the caller's handler receives the response. validateResponse takes a handler's
 * response bytes, parses them as a JSON object and reports whether they lack an ERROR entry,
 * showing an alert otherwise.
 */
package com.jalvatra.android.scplus.data;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.jalvatra.android.scplus.R;
import com.jalvatra.android.scplus.ui.UiUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class ServerClient {
	/**
	 * Relative endpoint paths, appended to RestClient's base URL.
	 */
	private static final String LOGIN_URL = "login";
	private static final String GET_DATA_URL  = "getData";
	private static final String GET_MENSAJES = "getMensajes";
	private static final String SAVE_TOKEN = "saveToken";
	private static final String GET_MATRIZ = "getMatriz";
	private static final String GET_ARTICULO = "getArticulo";
	private static final String RECOVER_PASS = "recoverPassw";

	/**
	 * login and recoverPass send usuario. The other calls send user together with metodoNuevo set
	 * to "1".
	 */
	public static void login(String user, String pass,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("usuario", user);
		params.put("pin", pass);
		RestClient.post(LOGIN_URL, params, responseHandler);
	}

	public static void getData(String user, String search, 
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("user", user);
		params.put("metodoNuevo", "1");
		// search is sent only when non-null.
		if(search != null ) {
			params.put("search", search);
		}
		RestClient.post(GET_DATA_URL, params, responseHandler);
	}
	
	public static void getMensajes(String user, 
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("user", user);
		params.put("metodoNuevo", "1");
		RestClient.post(GET_MENSAJES, params, responseHandler);
	}
	
	public static void getMatriz(String user, String search,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("user", user);
		params.put("metodoNuevo", "1");
		if(search != null) {
			params.put("search", search);
		}
		RestClient.post(GET_MATRIZ, params, responseHandler);
	}
	
	public static void getArticulo(String user, String articulo,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("user", user);
		params.put("articulo", articulo);
		params.put("metodoNuevo", "1");
		RestClient.post(GET_ARTICULO, params, responseHandler);
	}

	public static void saveToken(String user, String token,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("user", user);
		params.put("token", token);
		params.put("metodoNuevo", "1");
		RestClient.post(SAVE_TOKEN, params, responseHandler);
	}
	
	public static void recoverPass(String user, String email,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("usuario", user);
		params.put("correo", email);
		RestClient.post(RECOVER_PASS, params, responseHandler);
	}
	
	/**
	 * Returns true only when the bytes decode and parse as a JSON object with no ERROR key. An
	 * ERROR entry is shown in an alert with its HTML stripped and gives false. Any exception,
	 * including invalid JSON or an ERROR value that is not a string, shows the generic server
	 * error alert and also gives false.
	 */
	public static boolean validateResponse(Context context, byte[] data) {
			try {
				// JSON has no \& escape, so the backslash before &quot; is removed before parsing.
				String response = new String(data, "UTF-8").replace("\\&quot;", "&quot;");
				// The full decoded response goes to the error log on every call.
				Log.e("- DEBUG - data: ", response);

				Gson gson = new Gson();
				// The TypeToken keeps the generic type, so Gson builds a string-keyed map. Nested
				// values come back as Gson's maps, lists, strings, doubles and booleans.
				Map<String,Object> responseMap = gson.fromJson(response, new TypeToken<HashMap<String,Object>>() {}.getType());
				
				if(responseMap.containsKey("ERROR")) {				
					UiUtils.showErrorAlert(context, "Error", Html.fromHtml((String)responseMap.get("ERROR")).toString());
					return false;
				}
				return true;
			}
			catch(Exception ex) {
				Log.e("- DEBUG - validate: ", ex.toString());
				UiUtils.showErrorAlert(context, R.string.error_label, R.string.server_error_msg);
				ex.printStackTrace();
				return false;
			}
	}
	
}
