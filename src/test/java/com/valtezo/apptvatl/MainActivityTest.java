/*
 * Robolectric tests of MainActivity against the stub server. They cover the first download and its
 * 48-hour reuse, pages and their contents, Back, the refresh menu item, failed downloads and the
 * ad banner. Each test writes the matches it needs with Telefono.escribirPartidos before starting
 * the activity. It then uses Telefono.esperarDescarga to run the main looper until the download
 * ends and to read its toast. Kick-off times are relative to now, so the expectations hold
 * whatever day the tests run.
 */
package com.valtezo.apptvatl;

import static com.valtezo.apptvatl.Telefono.DIA;
import static com.valtezo.apptvatl.Telefono.HORA;
import static com.valtezo.apptvatl.Telefono.partido;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import bbdd.BBDD_Help;

import lanrelix.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		// Empties the served data, so a test that writes nothing sees no matches.
		Telefono.preparar();
	}

	private static ViewPager pager(MainActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	/** Started once online, so one match is stored and shown. */
	private static MainActivity conUnPartidoGuardado() throws Exception {
		Telefono.escribirPartidos(partido(1, "Sevilla FC", DIA, 0));
		MainActivity activity = Telefono.arrancar();
		Telefono.esperarDescarga();
		return activity;
	}

	// Job 1
	@Test
	public void elPrimerArranqueDescargaGuardaYMuestraUnaPaginaPorPartido() throws Exception {
		Telefono.escribirPartidos(partido(1, "Sevilla FC", DIA, 0), partido(2, "Real Betis", 2 * DIA, 1));
		MainActivity activity = Telefono.arrancar();

		// The toast text tells the outcome: success, no connection or error.
		assertEquals("Partidos actualizados", Telefono.esperarDescarga());
		assertEquals(2, pager(activity).getAdapter().getCount());
		assertEquals(2, activity.getPartidos().size());
		// A stored update time above zero shows the download time was saved.
		assertTrue(activity.getTiempoActualizacion() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.txt_noDatos).getVisibility());
	}

	// Job 1: data younger than 48 h is shown without asking the server; older data is downloaded again
	@Test
	public void soloVuelveADescargarPasadas48Horas() throws Exception {
		conUnPartidoGuardado();
		Telefono.escribirPartidos(partido(1, "Sevilla FC", DIA, 0), partido(2, "Real Betis", 2 * DIA, 1));

		// The data stored by the first start is under 48 h old, so no download runs; the looper is
		// idled instead of waiting, and the one toast counted is from the first start.
		MainActivity otra = Telefono.arrancar();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, pager(otra).getAdapter().getCount());

		// Backdating the saved time to 49 h ago crosses the 48 h limit and forces a new download
		// of both matches.
		otra.getSharedPreferences(Config.NAME_PREFS_FILE, Context.MODE_PRIVATE).edit()
				.putLong(Config.TAG_PREFS_FECHA, System.currentTimeMillis() - 49 * HORA).commit();
		MainActivity tercera = Telefono.arrancar();
		assertEquals("Partidos actualizados", Telefono.esperarDescarga());
		assertEquals(2, pager(tercera).getAdapter().getCount());
	}

	// Job 1: the phone is turned while the first download runs
	@Test
	public void girarElTelefonoDuranteLaDescargaNoLaRompe() throws Exception {
		Telefono.escribirPartidos(partido(1, "Sevilla FC", DIA, 0));
		Semaphore girado = new Semaphore(0);
		// The download waits in AsyncTask's queue until the phone has been turned.
		AsyncTask.SERIAL_EXECUTOR.execute(girado::acquireUninterruptibly);
		// setup queues the download behind the blocking task, recreate builds a new activity
		// before the download has run, and release then lets it run.
		ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity antes = pantalla.get();
		pantalla.recreate();
		girado.release();

		assertEquals("Partidos actualizados", Telefono.esperarDescarga());
		// The first activity's pager never gets an adapter; the result goes to the recreated one.
		assertEquals(null, pager(antes).getAdapter());
		assertEquals(1, pager(pantalla.get()).getAdapter().getCount());
	}

	// Job 1
	@Test
	public void sinConexionNiDatosMuestraElTextoDeSinDatos() {
		Telefono.sinConexion();
		MainActivity activity = Telefono.arrancar();

		// With no network and nothing stored, no download is tried, so no toast is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_noDatos).getVisibility());
		assertEquals(null, pager(activity).getAdapter());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	// Job 1: a match is shown until three hours after kick-off, then marked inactive
	@Test
	public void losPartidosJugadosHaceMasDeTresHorasNoSeMuestran() throws Exception {
		// -4 h is past the three-hour window and -2 h is inside it, so matches 2 and 3 are shown
		// and the first page is match 2.
		Telefono.escribirPartidos(partido(1, "Sevilla FC", -4 * HORA, 0), partido(2, "Real Betis", -2 * HORA, 1),
				partido(3, "Getafe CF", DIA, 0));
		MainActivity activity = Telefono.arrancar();
		Telefono.esperarDescarga();

		assertEquals(2, pager(activity).getAdapter().getCount());
		assertEquals(2, activity.getPartidos().get(0).getId());
		BBDD_Help bbdd = new BBDD_Help(activity);
		// The expired match stays in the table with activo set to 0 instead of being deleted.
		Cursor activo = bbdd.getReadableDatabase().rawQuery(
				"SELECT activo FROM partido WHERE _id = ?", new String[] { "1" });
		assertTrue(activo.moveToFirst());
		assertEquals(0, activo.getInt(0));
		activo.close();
		bbdd.close();
	}

	// Job 2
	@Test
	@org.robolectric.annotation.Config(qualifiers = "es-rES")
	public void cadaPaginaMuestraElPartidoConElEscudoDelClubEnSuLado() throws Exception {
		// Tomorrow at this time is the first match's kick-off, from which the expected date and
		// hour texts are built.
		ZonedDateTime inicio = ZonedDateTime.now().plusDays(1);
		// visitante 0 puts the rival at home on page 1, and visitante 1 puts the app's team at
		// home on page 2.
		Telefono.escribirPartidos(partido(1, "Sevilla FC", DIA, 0), partido(2, "Real Betis", 2 * DIA, 1));
		MainActivity activity = Telefono.arrancar();
		Telefono.esperarDescarga();
		MyFragmentPagerAdapter adapter = (MyFragmentPagerAdapter) pager(activity).getAdapter();
		View casa = adapter.getItem(0).getView();
		View fuera = adapter.getItem(1).getView();

		assertEquals("Jornada 1", texto(casa, R.id.nombreJornada));
		assertEquals("Sevilla FC", texto(casa, R.id.nombreEquipoLocal));
		assertEquals(R.drawable.logo_sevilla, imagen(casa, R.id.logoEquipoLocal));
		assertEquals("Atlético de Madrid", texto(casa, R.id.nombreEquipoVisitante));
		// The app's team shows the shield from Config, not the logo named in the data.
		assertEquals(Config.ESCUDO_EQUIPO, imagen(casa, R.id.logoEquipoVisitante));
		assertEquals("GOL", texto(casa, R.id.nombreCanal));
		assertEquals(R.drawable.logo_gol, imagen(casa, R.id.logoTelevision));
		assertEquals(R.drawable.logo_liga, imagen(casa, R.id.logoCompeticion));
		String dia = inicio.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault());
		// The date starts with the weekday, capitalised, then a comma, for example "Martes, "
		// under es-ES.
		assertTrue(texto(casa, R.id.fechaPartido).startsWith(dia.substring(0, 1).toUpperCase() + dia.substring(1) + ", "));
		assertTrue(texto(casa, R.id.fechaPartido).contains(String.valueOf(inicio.getYear())));
		// The hour has no leading zero and the minutes always have two digits, for example 9:05 or
		// 21:30.
		assertEquals(String.format("%d:%02d", inicio.getHour(), inicio.getMinute()), texto(casa, R.id.horaPartido));

		assertEquals("Atlético de Madrid", texto(fuera, R.id.nombreEquipoLocal));
		assertEquals(Config.ESCUDO_EQUIPO, imagen(fuera, R.id.logoEquipoLocal));
		assertEquals("Real Betis", texto(fuera, R.id.nombreEquipoVisitante));
		assertEquals(R.drawable.logo_sevilla, imagen(fuera, R.id.logoEquipoVisitante));
	}

	private static String texto(View pagina, int id) {
		return ((TextView) pagina.findViewById(id)).getText().toString();
	}

	private static int imagen(View pagina, int id) {
		// Robolectric records the resource id a drawable was created from, which identifies the
		// logo shown.
		return shadowOf(((ImageView) pagina.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// Job 3
	@Test
	public void atrasVuelveALaPaginaAnteriorYEnLaPrimeraSale() throws Exception {
		Telefono.escribirPartidos(partido(1, "Sevilla FC", DIA, 0), partido(2, "Real Betis", 2 * DIA, 1),
				partido(3, "Getafe CF", 3 * DIA, 0));
		MainActivity activity = Telefono.arrancar();
		Telefono.esperarDescarga();
		ViewPager pager = pager(activity);

		// Back steps down one page at a time and finishes the activity only from page 0.
		pager.setCurrentItem(2);
		activity.onBackPressed();
		assertEquals(1, pager.getCurrentItem());
		activity.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	// Job 4
	@Test
	public void actualizarDescargaAunqueLosDatosSeanRecientes() throws Exception {
		MainActivity activity = conUnPartidoGuardado();
		// Matches different from the stored one show that refresh downloads even though the data
		// is under 48 h old.
		Telefono.escribirPartidos(partido(2, "Real Betis", DIA, 0), partido(3, "Getafe CF", 2 * DIA, 1));

		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		assertEquals("Partidos actualizados", Telefono.esperarDescarga());
		MyFragmentPagerAdapter adapter = (MyFragmentPagerAdapter) pager(activity).getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Real Betis", texto(adapter.getItem(0).getView(), R.id.nombreEquipoLocal));
	}

	// Job 4
	@Test
	public void actualizarSinConexionSoloAvisa() throws Exception {
		MainActivity activity = conUnPartidoGuardado();
		// Data is written but the network is cut, so the refresh must not reach the server and the
		// stored match stays.
		Telefono.escribirDatos("{}");
		Telefono.sinConexion();

		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		// The no-connection toast is shown at once, with no download to wait for.
		assertEquals("No hay conexión a Internet", ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.getPartidos().size());
	}

	// Job 4: the server has no matches for the team
	@Test
	public void actualizarSinDatosEnElServidorBorraLosPartidos() throws Exception {
		MainActivity activity = conUnPartidoGuardado();
		// An empty object has no list for the team, which counts as zero matches, not as an error,
		// so the stored match is removed.
		Telefono.escribirDatos("{}");

		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		assertEquals("Partidos actualizados", Telefono.esperarDescarga());
		assertEquals(0, activity.getPartidos().size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_noDatos).getVisibility());
	}

	// Job 4: the server fails, or answers what is not the expected JSON
	@Test
	public void unFalloAlActualizarAvisaYConservaLosPartidos() throws Exception {
		MainActivity activity = conUnPartidoGuardado();

		// Text that is not JSON fails while parsing.
		Telefono.escribirDatos("no es json");
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		assertEquals("Error al actualizar los partidos", Telefono.esperarDescarga());

		// Valid JSON whose team value is not a list is also an error, unlike the {} case above.
		Telefono.escribirDatos("{\"atleti\": \"sin lista\"}");
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		assertEquals("Error al actualizar los partidos", Telefono.esperarDescarga());

		// After both failures the stored match and its page remain.
		assertEquals(1, activity.getPartidos().size());
		assertEquals(1, pager(activity).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.txt_noDatos).getVisibility());
	}

	// Job 5
	@Test
	public void elBannerSinAnuncioSeOculta() {
		Telefono.sinConexion();
		MainActivity activity = Telefono.arrancar();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner);

		// The stub AdView always reports a failed load, and the activity's listener then hides the
		// banner.
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, banner.getVisibility());
	}
}
