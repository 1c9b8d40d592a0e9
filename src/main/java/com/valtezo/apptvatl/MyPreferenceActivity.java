/*
 * Settings screen built from R.xml.preferences. While it is in the foreground it listens for
 * preference changes. A change to the notification switch or the lead time either enables the boot
 * receiver and reschedules the match alarms, or disables the receiver and cancels them. Both paths
 * go through MyAlarmIntentService. PartidoAlarm also reads the key constants.
 */
package com.valtezo.apptvatl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

public class MyPreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String KEY_PREF_NOTIFICACION = "pref_notificacion";
	public static final String KEY_PREF_NOTIFICACION_VIBRAR = "pref_notificacion_vibrar";
	public static final String KEY_PREF_NOTIFICACION_ANTELACION = "pref_notificacion_antelacion";
	public static final String KEY_PREF_NOTIFICACION_SONIDO = "pref_notificacion_sonido";

	private Context ctx;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = getApplicationContext();

		addPreferencesFromResource(R.xml.preferences);
		
		// getActionBar is available only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		
			// Show the Up button in the action bar.
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Sound and vibration need no rescheduling, since PartidoAlarm reads them each time it
		// builds a notification.
		if (key.equals(KEY_PREF_NOTIFICACION) || key.equals(KEY_PREF_NOTIFICACION_ANTELACION)) {

			// Read for both keys, so a lead-time change while notifications are off cancels alarms
			// again rather than scheduling them. Defaults to true if unset.
			boolean onOff = sharedPreferences.getBoolean(KEY_PREF_NOTIFICACION,
					true);

			if (onOff) {
				gestionarAlarma(true);
			} else {
				gestionarAlarma(false);
			}

		}
	}

	/**
	 * The boot receiver's enabled state follows the notification switch. DONT_KILL_APP keeps the
	 * process running when that state changes.
	 */
	private void gestionarAlarma(boolean activar) {

		ComponentName reciever = new ComponentName(getApplicationContext(),
				MyBroadcastBootReciever.class);

		PackageManager pm = getApplicationContext().getPackageManager();
		if (activar) {
			// Nos registramos en el Bootreciver
			pm.setComponentEnabledSetting(reciever,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			// Activamos las alarmas de los partidos
			Intent msgIntent = new Intent(ctx, MyAlarmIntentService.class);
			msgIntent.putExtra(MyAlarmIntentService.KEY_TAREA, MyAlarmIntentService.TAREA_ACTIVAR_ALARMAS);
			ctx.startService(msgIntent);

		} else {
			// Nos damos de baja en el Bootreciver
			pm.setComponentEnabledSetting(reciever,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);

			// Desactivamos las alarmas de los partidos
			Intent msgIntent = new Intent(ctx, MyAlarmIntentService.class);
			msgIntent.putExtra(MyAlarmIntentService.KEY_TAREA, MyAlarmIntentService.TAREA_DESACTIVAR_ALARMAS);
			ctx.startService(msgIntent);
		}

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so changes made while the screen is
		// hidden trigger nothing here.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}
}
