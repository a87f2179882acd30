/*
 * Drives MainActivity with Robolectric through the same buttons and menu items a user taps,
 * against a backend stub process that is started before each test and killed after it. Replies
 * arrive asynchronously, so each step polls with esperar: it sleeps and runs pending main-looper
 * work until the expected adapter, dialog or toast appears. Rows are read by calling the adapter's
 * getView directly. Stub data: ana/1234 has three articles and matriz access, while luis/4321 has
 * no matriz access.
 */
package com.jalvatra.android.scplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.android.scplus.adapters.ArticulosAdapter;
import com.jalvatra.android.scplus.adapters.MatrizAdapter;
import com.jalvatra.android.scplus.adapters.MatrizDetailsAdapter;
import com.jalvatra.android.scplus.adapters.MensajesAdapter;
import com.jalvatra.android.scplus.data.UserPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each job of the app from MainActivity against stubs/backend.py, started on the port of
 * scplus.base_url.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Process backend;
	private MainActivity activity;
	private ListView lista;

	/**
	 * Public and static so DataUtilsTest can start the same stub. The port comes from
	 * scplus.base_url; a URL without an explicit port gives -1.
	 */
	public static Process arrancarBackend() throws Exception {
		String puerto = String.valueOf(new URL(System.getProperty("scplus.base_url")).getPort());
		Process backend = new ProcessBuilder("python3", "stubs/backend.py", puerto).start();
		// Its first line comes once it listens.
		new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
		// readLine blocks until that line arrives, or returns null if the process exits first.
		return backend;
	}

	@Before
	public void setUp() throws Exception {
		backend = arrancarBackend();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		lista = activity.findViewById(R.id.lista);
	}

	@After
	public void tearDown() throws Exception {
		backend.destroy();
		// Waiting for the exit frees the port before the next test starts the stub again.
		backend.waitFor();
	}

	@Test
	public void entrarMuestraLosArticulos() throws Exception {
		entrar("ana", "1234");
		// The three rows are the stub's articles for ana.
		esperar(() -> lista.getAdapter() instanceof ArticulosAdapter);
		assertEquals(3, lista.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.loginLayout).getVisibility());
		assertEquals("ana", new UserPreferences(activity).getUserId());
	}

	@Test
	public void pinIncorrectoMuestraElErrorYMantieneElFormulario() throws Exception {
		entrar("ana", "0000");
		// The alert text comes from the stub's answer. prefs stay empty because recibir never ran.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Usuario o PIN incorrecto", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLayout).getVisibility());
		assertTrue(new UserPreferences(activity).isEmpty());
	}

	@Test
	public void servidorCaidoMuestraElErrorGenerico() throws Exception {
		// Stops the stub so the login request fails and onFailure shows the generic message.
		// @After destroys the already-ended process again.
		tearDown();
		entrar("ana", "1234");
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.server_error_msg), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void recuperarMuestraElMensaje() throws Exception {
		texto(R.id.usuarioTxt, "ana");
		texto(R.id.correoTxt, "ana@example.com");
		activity.findViewById(R.id.recuperarBtn).performClick();
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Le hemos enviado el PIN a ana@example.com", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buscarFiltraYLaFilaVaciaNoAbreNada() throws Exception {
		entrar("ana", "1234");
		esperar(() -> lista.getAdapter() instanceof ArticulosAdapter);
		buscar("electrica");
		assertEquals("Instalación eléctrica", fila(0, R.id.tituloLbl));
		buscar("ninguno");
		ArticulosAdapter vacio = (ArticulosAdapter) lista.getAdapter();
		assertEquals("No hay articulos disponibles", fila(0, R.id.label1));
		// Nothing should happen, and that cannot be polled for, so the test waits a fixed half
		// second before checking that the adapter is unchanged.
		lista.performItemClick(null, 0, 0);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lista.getAdapter() == vacio);
		// An empty field sends no search, so all come back.
		buscar("");
		assertEquals(3, lista.getAdapter().getCount());
	}

	@Test
	public void tocarUnArticuloLoMarcaVistoYAbreSusDetalles() throws Exception {
		entrar("ana", "1234");
		esperar(() -> lista.getAdapter() instanceof ArticulosAdapter);
		// Row 0 has ID "A1"; after the reload its "nuevo" mark is hidden while the unseen row 1
		// keeps it.
		lista.performItemClick(null, 0, 0);
		esperar(() -> lista.getAdapter() instanceof MatrizDetailsAdapter);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("A1", new UserPreferences(activity).getArticulosVistos());
		shadowOf(activity).clickMenuItem(R.id.menu_articulos);
		esperar(() -> lista.getAdapter() instanceof ArticulosAdapter);
		assertEquals(View.INVISIBLE, vista(0, R.id.nuevo).getVisibility());
		assertEquals(View.VISIBLE, vista(1, R.id.nuevo).getVisibility());
	}

	@Test
	public void mensajesMuestraTextoEImagen() throws Exception {
		entrar("ana", "1234");
		esperar(() -> lista.getAdapter() instanceof ArticulosAdapter);
		shadowOf(activity).clickMenuItem(R.id.menu_mensajes);
		esperar(() -> lista.getAdapter() instanceof MensajesAdapter);
		assertEquals("Reunión de obra el lunes a las 9:00.", fila(0, R.id.mensajeLbl));
		ImageView imagen = (ImageView) vista(1, R.id.imagen);
		esperar(() -> ((BitmapDrawable) imagen.getDrawable()).getBitmap() != null);
		// The stub serves a 240-pixel-wide image for the second message.
		assertEquals(240, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void matrizSoloConPermisoYAbreSusDetalles() throws Exception {
		// luis logs in without matriz access. After salir, ana logs in again in the same activity.
		entrar("luis", "4321");
		esperar(() -> lista.getAdapter() instanceof ArticulosAdapter);
		assertFalse(menu().findItem(R.id.menu_matriz).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_salir);
		entrar("ana", "1234");
		// The adapter is null after salir, so any adapter means the second login finished.
		esperar(() -> lista.getAdapter() != null);
		assertTrue(menu().findItem(R.id.menu_matriz).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_matriz);
		esperar(() -> lista.getAdapter() instanceof MatrizAdapter);
		assertEquals("Electricidad", fila(0, R.id.section_div));
		// Buscar reloads the matriz, not the articles.
		buscar("hospital");
		// Only one matriz row matches "hospital".
		assertEquals(1, lista.getAdapter().getCount());
		lista.performItemClick(null, 0, 0);
		esperar(() -> lista.getAdapter() instanceof MatrizDetailsAdapter);
		assertEquals("Marta Gómez", fila(0, R.id.bodyLbl2));
	}

	@Test
	public void salirBorraLaSesionYMuestraElFormulario() throws Exception {
		entrar("ana", "1234");
		esperar(() -> lista.getAdapter() instanceof ArticulosAdapter);
		UserPreferences prefs = new UserPreferences(activity);
		// Set before salir to show that clear keeps the token.
		prefs.setToken("token-1");
		shadowOf(activity).clickMenuItem(R.id.menu_salir);
		assertTrue(prefs.isEmpty());
		assertEquals("token-1", prefs.getToken());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLayout).getVisibility());
		assertTrue(lista.getAdapter() == null);
	}

	private void entrar(String usuario, String pin) {
		texto(R.id.usuarioTxt, usuario);
		texto(R.id.pinTxt, pin);
		activity.findViewById(R.id.entrarBtn).performClick();
	}

	/**
	 * Each answer builds a new adapter, so a changed adapter marks the reply. A failed request
	 * makes esperar time out.
	 */
	private void buscar(String search) throws InterruptedException {
		Object antes = lista.getAdapter();
		texto(R.id.buscarTxt, search);
		activity.findViewById(R.id.buscarBtn).performClick();
		esperar(() -> lista.getAdapter() != antes);
	}

	private void texto(int id, String texto) {
		((EditText) activity.findViewById(id)).setText(texto);
	}

	/**
	 * A null convertView makes the adapter inflate a fresh row, whatever the list currently shows.
	 */
	private View vista(int position, int id) {
		return lista.getAdapter().getView(position, null, lista).findViewById(id);
	}

	private String fila(int position, int id) {
		return ((TextView) vista(position, id)).getText().toString();
	}

	/**
	 * Builds a fresh menu through the activity's own create and prepare steps. The assertion fails
	 * if no session exists, since prepare then returns false.
	 */
	private Menu menu() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onPrepareOptionsMenu(menu));
		return menu;
	}

	private static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds, each followed by idle, which runs the
		// callbacks posted to the main looper.
		for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Reports a timeout as a failed assertion.
		assertTrue(condicion.getAsBoolean());
	}
}
