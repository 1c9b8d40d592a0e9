/*
 * Receives match alarms and posts one notification titled home - away with the kickoff time. Sound
 * and vibration are added when those preferences are on, and tapping the notification opens
 * MainActivity.
 */
package com.valtezo.apptvatl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import lanrelix.Config;

public class PartidoAlarm extends BroadcastReceiver{

	NotificationManager mNotificationManager;
	/**
	 * Android reads the first value as the delay before vibrating. So this waits 800 ms, then
	 * gives two 500 ms buzzes separated by 800 ms.
	 */
	long[] patron_vibrate = new long[]{ 800, 500, 800, 500, 800};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Placeholders, kept only when the intent carries no mBundle, as with the alarm set by
		// MainActivity.gestionarAlarmas.
		String nombreLocal = "Local";
		String nombreVisitante = "Visitante";
		String hora = " : ";
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	
		Boolean notificacionPrefSonido = sharedPref.getBoolean(MyPreferenceActivity.KEY_PREF_NOTIFICACION_SONIDO, false);

		Boolean notificacionPrefVibrar = sharedPref.getBoolean(MyPreferenceActivity.KEY_PREF_NOTIFICACION_VIBRAR, false);
		
		Bundle mBundle = intent.getBundleExtra("mBundle");

		if (mBundle != null) {
			nombreLocal = mBundle.getString("equipo_local_nombre");
			nombreVisitante = mBundle.getString("equipo_visitante_nombre");
			hora = mBundle.getString("hora");
		}
		
		NotificationCompat.Builder mbBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_stat_notification)
			.setContentTitle(nombreLocal + " - " + nombreVisitante)
			.setContentText(context.getResources().getString(R.string.notificacion_empieza)+ " " + hora)
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_LIGHTS)
			.setTicker(context.getResources().getString(R.string.notificacion_ticker));
			
		if (notificacionPrefSonido) {
	        // The sound is addressed by package name and the resource id of raw/aviso.
	        Uri uri = Uri.parse("android.resource://" + 
	                Config.NOMBRE_PAQUETE + "/" + R.raw.aviso);
		    mbBuilder.setSound(uri);
		}
		
		if (notificacionPrefVibrar) {
			mbBuilder.setVibrate(patron_vibrate);
		}
	
		// Intento de vuelta a la Activity
    	Intent intentTL = new Intent(context, MainActivity.class);
    	// Every notification shares request code 0, and FLAG_ONE_SHOT lets this PendingIntent be
    	// sent only once.
    	PendingIntent contIntent = PendingIntent.getActivity(context, 0, intentTL, PendingIntent.FLAG_ONE_SHOT);
    	mbBuilder.setContentIntent(contIntent);
		
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The fixed id 0 makes each notification replace the previous one, so only the latest
		// match is shown.
		mNotificationManager.notify(0, mbBuilder.build());
		
	}
}
