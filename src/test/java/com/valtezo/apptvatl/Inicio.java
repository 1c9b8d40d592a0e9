/*
 * Runs the app once against the sample data as a manual check, not an assertion test. It prints
 * the visible texts of each page, or the no-data text when there are no pages, and saves a
 * screenshot of the screen.
 */
package com.valtezo.apptvatl;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: a phone in Spain, played by Robolectric, opens MainActivity, which downloads the
 * matches from the stubs/ server's sample data (stubs/partidos.json). Prints what each page shows
 * and leaves the first page as target/inicio.png. Run: mvn test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

	@Test
	public void iniciar() throws Exception {
		// Set before the activity starts, so UTC match times are shown in Madrid time.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		// The server starts only once per JVM, so if another test class started it first, it
		// serves that data file and not this one.
		Telefono.preparar(new File("stubs/partidos.json"));
		MainActivity activity = Telefono.arrancar();
		System.out.println("Toast: " + Telefono.esperarDescarga());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		int paginas = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		// Walks the pages from last to first, so the pager ends on page one for the screenshot. A
		// page's view exists only once setCurrentItem has made it current and the looper has run.
		for (int i = paginas - 1; i >= 0; i--) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Página " + (i + 1) + " de " + paginas + ":");
			imprimirTextos(((MyFragmentPagerAdapter) pager.getAdapter()).getItem(i).getView());
		}
		if (paginas == 0) imprimirTextos(activity.findViewById(R.id.txt_noDatos));

		View pantalla = activity.getWindow().getDecorView();
		// The NATIVE graphics mode is what lets draw produce real pixels here.
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		try (FileOutputStream png = new FileOutputStream("target/inicio.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Pantalla: target/inicio.png");
	}

	private static void imprimirTextos(View vista) {
		// Visibility is checked only on the TextView itself, so a visible text inside a hidden
		// group still prints.
		if (vista instanceof TextView && vista.getVisibility() == View.VISIBLE) {
			System.out.println("  " + ((TextView) vista).getText());
		} else if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) imprimirTextos(((ViewGroup) vista).getChildAt(i));
		}
	}
}
