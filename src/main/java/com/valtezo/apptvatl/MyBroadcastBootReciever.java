/*
 * Turns the boot broadcast into a start request for MyAlarmIntentService with the
 * TAREA_ACTIVAR_ALARMAS task, so the service, not the receiver, does the scheduling.
 */
package com.valtezo.apptvatl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Al arrancar el teléfono (BOOT_COMPLETED) vuelve a programar las alarmas de los partidos.
 * MyPreferenceActivity lo habilita o deshabilita junto con las notificaciones.
 */
public class MyBroadcastBootReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent msgIntent = new Intent(context, MyAlarmIntentService.class);
		// The service reads KEY_TAREA to pick its task, and AvisosTest checks this extra on the
		// started intent.
		msgIntent.putExtra(MyAlarmIntentService.KEY_TAREA, MyAlarmIntentService.TAREA_ACTIVAR_ALARMAS);
		context.startService(msgIntent);
	}
}
