/*
 * Shows a login form until the saved preferences hold a session, then fills a single ListView with
 * whatever the last server answer built: articles, matriz, messages or article details. Every
 * request goes through ServerClient with a Respuesta, whose recibir runs only when
 * validateResponse accepts the body. mostrar then swaps the adapter in and shows or hides the
 * search bar. The type of the current adapter stands in for the screen state: the search button
 * and item clicks both decide what to load from it.
 */
package com.jalvatra.android.scplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvatra.android.scplus.adapters.ArticulosAdapter;
import com.jalvatra.android.scplus.adapters.MatrizAdapter;
import com.jalvatra.android.scplus.adapters.MatrizDetailsAdapter;
import com.jalvatra.android.scplus.adapters.MensajesAdapter;
import com.jalvatra.android.scplus.data.ServerClient;
import com.jalvatra.android.scplus.data.UserPreferences;
import com.jalvatra.android.scplus.ui.UiUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * The app's start: the login form, then the user's articles, messages and matriz in one list.
 */
public class MainActivity extends Activity {
	/**
	 * Session store: user id, matriz permission, the seen-article list and the token; isEmpty
	 * decides between the login form and the list.
	 */
	private UserPreferences prefs;
	/**
	 * mostrarLogin and mostrar toggle these two; the search bar is visible only for the article
	 * and matriz lists.
	 */
	private View loginLayout;
	private View buscarLayout;
	private EditText usuarioTxt;
	private EditText pinTxt;
	private EditText correoTxt;
	private EditText buscarTxt;
	private ListView lista;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = new UserPreferences(this);
		loginLayout = findViewById(R.id.loginLayout);
		buscarLayout = findViewById(R.id.buscarLayout);
		usuarioTxt = findViewById(R.id.usuarioTxt);
		pinTxt = findViewById(R.id.pinTxt);
		correoTxt = findViewById(R.id.correoTxt);
		buscarTxt = findViewById(R.id.buscarTxt);
		lista = findViewById(R.id.lista);

		findViewById(R.id.entrarBtn).setOnClickListener(v -> entrar());
		findViewById(R.id.recuperarBtn).setOnClickListener(v -> recuperar());
		findViewById(R.id.buscarBtn).setOnClickListener(v -> {
			String search = buscarTxt.getText().toString();
			// An empty field becomes null so the request carries no search and all rows come back.
			if (search.isEmpty()) {
				search = null;
			}
			// Any adapter other than MatrizAdapter reloads the articles.
			if (lista.getAdapter() instanceof MatrizAdapter) {
				cargarMatriz(search);
			} else {
				cargarArticulos(search);
			}
		});
		// The empty-list placeholder row lies beyond data and opens nothing.
		lista.setOnItemClickListener((parent, view, position, id) -> {
			Object adapter = parent.getAdapter();
			if (adapter instanceof ArticulosAdapter && position < ((ArticulosAdapter) adapter).data.length) {
				String articulo = ((ArticulosAdapter) adapter).data[position].optString("ID");
				String vistos = prefs.getArticulosVistos();
				// The seen list is comma-joined in tap order, e.g. null plus "A1" gives "A1", then
				// "A1,B2"; a second tap on "A1" appends it again.
				prefs.setArticulosVistos(vistos == null ? articulo : vistos + "," + articulo);
				cargarDetalles(articulo);
			} else if (adapter instanceof MatrizAdapter && position < ((MatrizAdapter) adapter).data.length) {
				cargarDetalles(((MatrizAdapter) adapter).data[position].optString("ID"));
			}
		});

		// A saved session skips the form and loads the unfiltered articles at once.
		if (prefs.isEmpty()) {
			mostrarLogin();
		} else {
			cargarArticulos(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The matriz entry appears only when the last login answered MATRIZ true.
		menu.findItem(R.id.menu_matriz).setVisible(prefs.getMatriz());
		// No menu while the login form is shown.
		return !prefs.isEmpty();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu choice clears the search text so a later Buscar starts unfiltered.
		buscarTxt.setText("");
		switch (item.getItemId()) {
			case R.id.menu_articulos:
				cargarArticulos(null);
				return true;
			case R.id.menu_mensajes:
				ServerClient.getMensajes(prefs.getUserId(), new Respuesta() {
					@Override
					void recibir(JSONObject response) throws JSONException {
						// Messages take no search, so the search bar is hidden.
						mostrar(new MensajesAdapter(MainActivity.this, resultados(response)), false);
					}
				});
				return true;
			case R.id.menu_matriz:
				cargarMatriz(null);
				return true;
			case R.id.menu_salir:
				prefs.clear();
				mostrarLogin();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * recibir runs only for an accepted answer, so a rejected PIN leaves prefs empty and the form
	 * in place. The user id is stored before invalidateOptionsMenu so that onPrepareOptionsMenu
	 * sees a session and the matriz flag. The bare Respuesta for saveToken ignores its answer, but
	 * a failure still shows the generic alert.
	 */
	private void entrar() {
		final String user = usuarioTxt.getText().toString();
		ServerClient.login(user, pinTxt.getText().toString(), new Respuesta() {
			@Override
			void recibir(JSONObject response) {
				prefs.setUserId(user);
				prefs.setMatriz(response.optBoolean("MATRIZ"));
				ServerClient.saveToken(user, prefs.getToken(), new Respuesta());
				invalidateOptionsMenu();
				cargarArticulos(null);
			}
		});
	}

	/**
	 * Toasts the MSG field of the server's answer.
	 */
	private void recuperar() {
		ServerClient.recoverPass(usuarioTxt.getText().toString(), correoTxt.getText().toString(), new Respuesta() {
			@Override
			void recibir(JSONObject response) {
				Toast.makeText(MainActivity.this, response.optString("MSG"), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void cargarArticulos(String search) {
		ServerClient.getData(prefs.getUserId(), search, new Respuesta() {
			@Override
			void recibir(JSONObject response) throws JSONException {
				mostrar(new ArticulosAdapter(MainActivity.this, resultados(response)), true);
			}
		});
	}

	private void cargarMatriz(String search) {
		ServerClient.getMatriz(prefs.getUserId(), search, new Respuesta() {
			@Override
			void recibir(JSONObject response) throws JSONException {
				mostrar(new MatrizAdapter(MainActivity.this, resultados(response)), true);
			}
		});
	}

	/**
	 * Used for both article and matriz rows; details have no search bar.
	 */
	private void cargarDetalles(String articulo) {
		ServerClient.getArticulo(prefs.getUserId(), articulo, new Respuesta() {
			@Override
			void recibir(JSONObject response) throws JSONException {
				mostrar(new MatrizDetailsAdapter(MainActivity.this, resultados(response)), false);
			}
		});
	}

	/**
	 * Dropping the adapter leaves no rows to tap; invalidateOptionsMenu lets onPrepareOptionsMenu
	 * hide the menu while prefs are empty.
	 */
	private void mostrarLogin() {
		loginLayout.setVisibility(View.VISIBLE);
		buscarLayout.setVisibility(View.GONE);
		lista.setAdapter(null);
		invalidateOptionsMenu();
	}

	private void mostrar(ArrayAdapter<JSONObject> adapter, boolean busqueda) {
		loginLayout.setVisibility(View.GONE);
		buscarLayout.setVisibility(busqueda ? View.VISIBLE : View.GONE);
		lista.setAdapter(adapter);
	}

	/**
	 * Copies RESULTS into an array for the adapters; an empty array is shown as the placeholder
	 * row. A missing RESULTS throws, onSuccess prints the exception, and the old list stays.
	 */
	private static JSONObject[] resultados(JSONObject response) throws JSONException {
		JSONArray results = response.getJSONArray("RESULTS");
		JSONObject[] data = new JSONObject[results.length()];
		for (int i = 0; i < data.length; i++) {
			data[i] = results.getJSONObject(i);
		}
		return data;
	}

	/**
	 * Hands each answer that passes ServerClient.validateResponse to recibir. A failed request
	 * shows the generic server error.
	 */
	private class Respuesta extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The body is decoded as UTF-8. A parse error or an exception thrown from recibir is
			// only printed and never shown to the user.
			if (ServerClient.validateResponse(MainActivity.this, responseBody)) {
				try {
					recibir(new JSONObject(new String(responseBody, "UTF-8")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Each failed request, saveToken's included, shows the same alert whatever the status.
			UiUtils.showErrorAlert(MainActivity.this, R.string.error_label, R.string.server_error_msg);
		}

		/**
		 * Does nothing by default, so a bare Respuesta only reports failures.
		 */
		void recibir(JSONObject response) throws JSONException {
		}
	}
}
