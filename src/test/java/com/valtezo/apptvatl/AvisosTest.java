/*
 * Robolectric tests of match reminders: the settings screen, the alarms MyAlarmIntentService
 * schedules, the notification PartidoAlarm raises and the boot receiver. Robolectric records
 * started services but does not run them, so each test calls atenderServicio after every change
 * that starts one. Alarms and notifications are read back from the shadows of AlarmManager and
 * NotificationManager.
 */
package com.valtezo.apptvatl;

import static com.valtezo.apptvatl.Telefono.DIA;
import static com.valtezo.apptvatl.Telefono.HORA;
import static com.valtezo.apptvatl.Telefono.partido;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AvisosTest {

	private Application app;
	/**
	 * The boot receiver's component, whose enabled state follows the notification switch.
	 */
	private ComponentName arranque;

	@Before
	public void setUp() throws Exception {
		// Resets the served data to {} before each test, so matches from an earlier test do not
		// carry over.
		Telefono.preparar();
		app = RuntimeEnvironment.getApplication();
		arranque = new ComponentName(app, MyBroadcastBootReciever.class);
	}

	/** The phone's part: hands the service the intent the app started it with. */
	private void atenderServicio() {
		// Takes the oldest recorded start request; if none was started it is null and the next
		// line fails.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MyAlarmIntentService.class.getName(), intent.getComponent().getClassName());
		// onHandleIntent is called directly on the test thread, so the alarms are set when it
		// returns.
		Robolectric.buildService(MyAlarmIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	private List<ScheduledAlarm> alarmas() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static void assertCerca(long esperado, long hora) {
		// One minute of tolerance covers the time between reading ahora and the app's own clock
		// reading, and the second of precision lost when match times are formatted.
		assertTrue(esperado + " / " + hora, Math.abs(esperado - hora) < 60 * 1000);
	}

	private void activarEnPreferencias(String clave) {
		// commit writes synchronously, so the app reads the value when it starts right after.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(clave, true).commit();
	}

	private Notification unicaNotificacion() {
		// Broadcasts and the notifications they post are delivered on the main looper, so it is
		// run first.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> todas = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, todas.size());
		return todas.get(0);
	}

	// Job 6
	@Test
	public void ajustesMuestraLasPreferenciasYArribaVuelveAlInicio() {
		Telefono.sinConexion();
		MainActivity main = Telefono.arrancar();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyPreferenceActivity.class.getName(), intent.getComponent().getClassName());

		MyPreferenceActivity ajustes = Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
		assertEquals(4, ajustes.getPreferenceScreen().getPreferenceCount());
		assertEquals("Sonido", ajustes.findPreference(MyPreferenceActivity.KEY_PREF_NOTIFICACION_SONIDO).getTitle());
		ListPreferenceWithSummary antelacion = (ListPreferenceWithSummary) ajustes
				.findPreference(MyPreferenceActivity.KEY_PREF_NOTIFICACION_ANTELACION);
		assertEquals("Al empezar", antelacion.getSummary().toString());
		// setValue refreshes the summary: the default reads Al empezar, and "15" reads 15 minutes
		// before the match.
		antelacion.setValue("15");
		assertEquals("15 minutos antes del partido", antelacion.getSummary().toString());

		// Robolectric plays no task stack: Up is handled and leads to the parent the manifest gives
		assertTrue(shadowOf(ajustes).clickMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(ajustes).getComponent().getClassName());
	}

	// Job 7: one alarm per match not yet started, at kick-off less the lead; off cancels them
	@Test
	public void losAvisosSeActivanCambianDeAntelacionYSeDesactivan() throws Exception {
		// Taken before the matches are written, so the expected trigger times share the base that
		// partido uses.
		long ahora = System.currentTimeMillis();
		// Match 3 kicked off an hour ago, so only matches 1 and 2 should get an alarm.
		Telefono.escribirPartidos(partido(1, "Sevilla FC", DIA, 0), partido(2, "Real Betis", 2 * DIA, 1),
				partido(3, "Getafe CF", -HORA, 0));
		Telefono.arrancar();
		Telefono.esperarDescarga();
		MyPreferenceActivity ajustes = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
		CheckBoxPreference avisos = (CheckBoxPreference) ajustes.findPreference(MyPreferenceActivity.KEY_PREF_NOTIFICACION);
		PackageManager pm = app.getPackageManager();

		// Checking the box starts the service, which is then run by hand before the receiver and
		// alarms are checked.
		avisos.setChecked(true);
		atenderServicio();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(arranque));
		assertEquals(2, alarmas().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarmas().get(0).type);
		// With the default lead of zero the alarm falls at kick-off, ahora + DIA.
		assertCerca(ahora + DIA, alarmas().get(0).triggerAtTime);
		assertCerca(ahora + 2 * DIA, alarmas().get(1).triggerAtTime);

		((ListPreferenceWithSummary) ajustes.findPreference(MyPreferenceActivity.KEY_PREF_NOTIFICACION_ANTELACION)).setValue("30");
		atenderServicio();
		assertEquals(2, alarmas().size());
		assertCerca(ahora + DIA - HORA / 2, alarmas().get(0).triggerAtTime);

		// Unchecking cancels every alarm and disables the boot receiver, so a restart schedules
		// nothing.
		avisos.setChecked(false);
		atenderServicio();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(arranque));
		assertEquals(0, alarmas().size());
	}

	// Job 8
	@Test
	public void conLosAvisosActivosUnaDescargaProgramaLasAlarmas() throws Exception {
		activarEnPreferencias(MyPreferenceActivity.KEY_PREF_NOTIFICACION);
		Telefono.escribirPartidos(partido(1, "Sevilla FC", DIA, 0), partido(2, "Real Betis", 2 * DIA, 1));
		Telefono.arrancar();
		Telefono.esperarDescarga();

		// The switch was already on, so the download, not the settings screen, started the service
		// here.
		atenderServicio();
		assertEquals(2, alarmas().size());
	}

	// Job 9
	@Test
	public void laAlarmaAvisaDelPartidoConSonidoYVibracion() throws Exception {
		activarEnPreferencias(MyPreferenceActivity.KEY_PREF_NOTIFICACION);
		activarEnPreferencias(MyPreferenceActivity.KEY_PREF_NOTIFICACION_SONIDO);
		activarEnPreferencias(MyPreferenceActivity.KEY_PREF_NOTIFICACION_VIBRAR);
		Telefono.escribirPartidos(partido(1, "Sevilla FC", DIA, 1));
		Telefono.arrancar();
		Telefono.esperarDescarga();
		atenderServicio();

		// Sending the PendingIntent delivers the alarm's broadcast as AlarmManager would at
		// trigger time.
		alarmas().get(0).operation.send();
		Notification aviso = unicaNotificacion();
		// visitante 1 puts the app's team at home, so the title reads Atlético de Madrid - Sevilla
		// FC.
		assertEquals("Atlético de Madrid - Sevilla FC", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("Empieza a las \\d+:\\d\\d.*"));
		assertEquals("¡Empieza el partido!", aviso.tickerText.toString());
		assertEquals("android.resource://com.valtezo.apptvatl/" + R.raw.aviso, aviso.sound.toString());
		// Sound and vibration come from the preferences set before the download.
		assertArrayEquals(new long[] { 800, 500, 800, 500, 800 }, aviso.vibrate);
		assertEquals(MainActivity.class.getName(),
				shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// Job 9: an alarm without the match's data, sound and vibration off
	@Test
	public void sinDatosDelPartidoElAvisoLlevaNombresGenericosYEsSilencioso() {
		// An intent with no extras leaves the receiver without match data, and the sound and
		// vibration preferences are unset.
		app.sendBroadcast(new Intent(app, PartidoAlarm.class));

		Notification aviso = unicaNotificacion();
		assertEquals("Local - Visitante", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNull(aviso.sound);
		assertNull(aviso.vibrate);
	}

	// Job 10
	@Test
	public void trasReiniciarVuelveAProgramarLasAlarmas() {
		// Enabled by hand, as switching notifications on would do.
		app.getPackageManager().setComponentEnabledSetting(arranque, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast reaches the receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MyAlarmIntentService.class.getName(), intent.getComponent().getClassName());
		// The default of 0 makes a missing extra fail the check.
		assertEquals(MyAlarmIntentService.TAREA_ACTIVAR_ALARMAS, intent.getIntExtra(MyAlarmIntentService.KEY_TAREA, 0));
	}
}
