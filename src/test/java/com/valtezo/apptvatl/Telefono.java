/*
 * Shared test helpers for the phone side. They start the Python stub server once per JVM and write
 * the JSON it serves into one file. They also build match entries timed from now, start
 * MainActivity, cut the network and wait for downloads to end. The server and data file are static
 * and shared, so each test must write its data before the activity downloads.
 */
package com.valtezo.apptvatl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's part and the match server around the app: Robolectric's clock set to the real time,
 * and the stubs/ server answering from a data file that each test writes.
 */
final class Telefono {

	/**
	 * Milliseconds in an hour; DIA is 24 of them.
	 */
	static final long HORA = 60 * 60 * 1000;
	static final long DIA = 24 * HORA;
	/**
	 * Tests rewrite this file between downloads and expect the new content, so the server reads it
	 * on each request.
	 */
	private static final File DATOS = new File("target/partidos-test.json");
	private static Process servidor;

	private Telefono() {
	}

	/** Sets the clock to the real time and starts the server on {@code datos} once per run. */
	static void preparar(File datos) throws Exception {
		// Aligns Robolectric's clock with the wall clock that partido uses, so the 48 h check and
		// alarm times agree with the written matches.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// servidor is static, so later calls keep the first server and its data file, whatever
		// datos is passed.
		if (servidor == null) {
			servidor = new ProcessBuilder("python3", "stubs/servidor_partidos.py", datos.getPath())
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// The hook stops the server when the JVM exits, since no test stops it.
			Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
			// Blocks until the server prints its first line; anything other than listo, or the end
			// of the stream giving null, means it did not start.
			if (!"listo".equals(new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine())) {
				throw new IllegalStateException("stubs/servidor_partidos.py does not start: is port 80 taken?");
			}
		}
	}

	static void preparar() throws Exception {
		// Written before the server starts, so its first answer is an empty object.
		escribirDatos("{}");
		preparar(DATOS);
	}

	static MainActivity arrancar() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void sinConexion() {
		Context ctx = RuntimeEnvironment.getApplication();
		// A null active network is what the app treats as no connection.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static void escribirDatos(String json) throws Exception {
		Files.write(DATOS.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** The server's data: these matches for the app's team. */
	static void escribirPartidos(String... partidos) throws Exception {
		// Wraps the entries under the team key, for example two entries give {"atleti": [m1,m2]}.
		escribirDatos("{\"atleti\": [" + String.join(",", partidos) + "]}");
	}

	/** A match against {@code rival} kicking off {@code dentroDe} ms from now (UTC, as the server gives it). */
	static String partido(int id, String rival, long dentroDe, int visitante) {
		// Seconds are kept and milliseconds dropped, so the kick-off the app reads is up to one
		// second earlier than now plus dentroDe.
		Date inicio = new Date(System.currentTimeMillis() + dentroDe);
		// The id is reused as the round number, so id 2 gives "Jornada 2".
		return String.format("{\"id\": %d, \"nombre_equipo\": \"%s\", \"logo_equipo\": \"logo_sevilla\","
				+ " \"fecha\": \"%s\", \"hora\": \"%s\", \"television\": \"GOL\", \"logo_television\": \"logo_gol\","
				+ " \"competicion\": \"Liga\", \"logo_competicion\": \"logo_liga\", \"tipo\": \"Jornada %d\","
				+ " \"visitante\": %d}", id, rival, utc("yyyy-MM-dd", inicio), utc("HH:mm:ss", inicio), id, visitante);
	}

	private static String utc(String formato, Date fecha) {
		SimpleDateFormat f = new SimpleDateFormat(formato);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(fecha);
	}

	/** Runs the main looper until the download's progress dialog closes, and returns the toast shown then. */
	static String esperarDescarga() throws Exception {
		// Polls up to 301 times with 50 ms sleeps, about 15 s, because the download runs on a
		// background thread that idling the looper cannot drive.
		for (int i = 0; ; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialogo = ShadowDialog.getLatestDialog();
			// A ProgressDialog that is no longer showing marks the end; while the dialog is
			// missing or still showing, the loop goes on.
			if (dialogo instanceof ProgressDialog && !dialogo.isShowing()) break;
			if (i == 300) throw new AssertionError("the download does not end");
			Thread.sleep(50);
		}
		// Returns the latest toast, which can be an earlier one if this download showed none.
		return ShadowToast.getTextOfLatestToast();
	}
}
