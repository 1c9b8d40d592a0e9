/*
 * Background worker that schedules or cancels one wakeup alarm per active match, each alarm
 * broadcasting to PartidoAlarm. The task comes from the integer extra KEY_TAREA. IntentService
 * handles intents one at a time on a worker thread. Scheduling reads the matches and the lead-time
 * preference and uses each match id as the PendingIntent request code. Cancelling rebuilds
 * PendingIntents with the same component and ids; these match because extras are not compared.
 */
package com.valtezo.apptvatl;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import bbdd.BBDD_Help;

import lanrelix.Partido;
import lanrelix.Utiles;

import java.util.ArrayList;
import java.util.Date;

public class MyAlarmIntentService extends IntentService{
	
	public static final int TAREA_ACTIVAR_ALARMAS = 1;
	public static final int TAREA_DESACTIVAR_ALARMAS = 2;

	public static String KEY_TAREA = "tarea";
	
	private ArrayList<Partido> listaPartidos;
	
	private BBDD_Help BBDD;
	
	public MyAlarmIntentService() {
		super("MyAlarmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent mIntent) {		
		// A missing or unknown task value (0 by default) does nothing.
		int tarea = mIntent.getIntExtra(KEY_TAREA, 0);
		switch (tarea) {
		case TAREA_ACTIVAR_ALARMAS:
			activarAlarmas();
			break;
		case TAREA_DESACTIVAR_ALARMAS:
			desactivarAlarmas();
			break;
		default: 
			break;
		}
	}
	
	private void activarAlarmas(){
		
    	listaPartidos = getPartidos(1);
		
		// Establecemos el tiempo de antelacion para las notificaciones
    	int tiempoAntelacion = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_notificacion_antelacion", "0"));
    	
    	AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    	
    	for (int i=0; i<listaPartidos.size(); i++) {
    		
    		Intent intent = new Intent(this, PartidoAlarm.class);
			
    		Partido mPartido = listaPartidos.get(i);
    		
    		Bundle mBundle = new Bundle();
    		
    		// When getVisitante is true, the fixed club name is the home side and the stored team
    		// is the away side; otherwise the roles are reversed.
    		if (mPartido.getVisitante()) {
    			mBundle.putString("equipo_local_nombre", "Atlético de Madrid");
    			mBundle.putString("equipo_visitante_nombre", mPartido.getNombre_equipo());
    		}
    		else {
    			mBundle.putString("equipo_local_nombre", mPartido.getNombre_equipo());
    			mBundle.putString("equipo_visitante_nombre", "Atlético de Madrid");
    		}

    		int idPartido = mPartido.getId();

    		mBundle.putString("hora", Utiles.dameHora(Utiles.formateaDateTime(mPartido.getFecha(), mPartido.getHora())));
    		
    		intent.putExtra("mBundle", mBundle);
    		
    		long tiempoAlarma = devuelveMilisegundos(Utiles.formateaDateTime(mPartido.getFecha(), mPartido.getHora()));
    		
            // With the match id as request code, each match has its own alarm. FLAG_UPDATE_CURRENT
            // refreshes its extras, so running this again replaces alarms rather than adding more.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, idPartido, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            // Matches already started are skipped, but the lead is subtracted after this check.
            // Kickoff in 10 minutes with a 30 minute lead gives a negative delay, so the alarm is
            // due at once. Example: kickoff in 2 h with a 15 min lead gives 7200000 - 900000 =
            // 6300000 ms.
            if (tiempoAlarma > 0) {
    		       
                // Si se solicitó antelacion a las alarmas modificamos la alarma
            	if (tiempoAntelacion > 0) {
            		tiempoAlarma = tiempoAlarma - (tiempoAntelacion*60*1000);
            	}
            	
            	mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + tiempoAlarma, pendingIntent);

            }
    		 
    		
    	}
	}
	
	private void desactivarAlarmas(){
		listaPartidos = getPartidos(2);
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    	for (int i=0; i<listaPartidos.size(); i++) {
    		int idPartido = listaPartidos.get(i).getId();

    		Intent intent = new Intent(this, PartidoAlarm.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, idPartido, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try{
            	mAlarmManager.cancel(pendingIntent);
            }
            catch(Exception e){
            	e.printStackTrace();
            }
    	}
	}    	
    
    /**
     * Milliseconds from now (UTC) until kickoff. The value is negative once kickoff has passed.
     */
    private long devuelveMilisegundos(Date mDatePartido) {
    	// Obtenemos la hora actual en UTC y la hora del partido y después su diferencia
    	long ahora = Utiles.devuelveAhoraUTC();
    	long partido = mDatePartido.getTime();			
    	long res = partido - ahora;

    	return res;
    }
    
    /**
     * tipo 1 reads the active matches with getAllPartidosActivos; any other value uses
     * getAllPartidosActivosID. The helper is closed before returning.
     */
    public ArrayList<Partido> getPartidos(int tipo) {
		BBDD = new BBDD_Help(this);
		ArrayList<Partido> lista;
		if (tipo == 1) {
			lista = BBDD.getAllPartidosActivos(10800000);  //10800000 milisegundos = 3Horas
		}
		else {
			lista = BBDD.getAllPartidosActivosID(10800000);  //10800000 milisegundos = 3Horas
		}
		BBDD.close();
    	return lista;
    }
		
}
