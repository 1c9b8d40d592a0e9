/*
 * Main screen that shows the stored upcoming matches as swipeable pages and keeps them in step
 * with a server. onCreate adds a banner ad. It then starts DescargarPartidos when online and the
 * saved download time is older than the refresh interval; otherwise it builds the pager straight
 * from the local database. DescargarPartidos fetches JSON in the background, stores the parsed
 * matches through procesarPartidosDescargados and saves the download time in the MisPreferencias
 * file. Afterwards onPostExecute rebuilds the pager from the database and, if notifications are
 * enabled, asks MyAlarmIntentService to reschedule alarms. The action bar offers a manual refresh
 * and the settings screen.
 */
package com.valtezo.apptvatl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import bbdd.BBDD_Help;

import lanrelix.ConexionServer;
import lanrelix.Config;
import lanrelix.Partido;
import lanrelix.Utiles;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity{
	
	/**
	 * Each database method assigns a fresh helper here and closes it before returning, so no
	 * connection stays open between calls.
	 */
	private BBDD_Help BBDD;
	private Context ctx;
	private AdView adView;
	private LinearLayout layoutBanner;
	PageIndicator mIndicator;
	private ViewPager mPager = null;
	MyFragmentPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		
		// Application context, used for toasts, services and the database. The progress dialog
		// takes the activity instead, since a dialog needs an activity window.
		ctx = getApplicationContext();
		
		mPager = (ViewPager) findViewById(R.id.pager);

		// Must follow setContentView, because banner looks up the R.id.banner container and adds
		// the ad view to it.
		banner();
		
		// Config.TIEMPO_REFRESCO_DESCARGA_PARTIDOS is 48 hours in seconds. With no saved time the
		// stored value is 0, so the first online start always downloads. Offline or recent data
		// only rebuilds the pager from the database.
		if (isOnline() && necesitaActualizacion(Config.TIEMPO_REFRESCO_DESCARGA_PARTIDOS)) { 
			new DescargarPartidos(this).execute();
		}
		else {
			actualizarUI();
		}
	}
	
	/**
	 * Pause and resume are forwarded to the ad view so it stops and restarts its work along with
	 * the activity.
	 */
	@Override
	public void onPause(){
		if(adView != null) {
		    adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(adView != null) {
		    adView.resume();
		}
	}
	
	@Override
	public void onDestroy(){
		// Destruimos la vista del Adds
		if(adView != null) {
		  adView.destroy();
		}
		super.onDestroy();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Starts a download and, 500 ms later, cancels it with interruption if it is still running. A
     * cancelled AsyncTask gets onCancelled instead of onPostExecute. Always returns true.
     */
    public boolean lanzarDescarga() {
    	boolean res = true;
    	
    	final DescargarPartidos mDescargarPartidos = new DescargarPartidos(this);
    	mDescargarPartidos.execute();
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() { 
    	     public void run() { 
    	    	 if(mDescargarPartidos.getStatus() == AsyncTask.Status.RUNNING){
    	    		 mDescargarPartidos.cancel(true); 
    	    	 }
    	     } 
    	}, 500);

        return res;
    }
    	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
    	// A manual refresh skips the elapsed-time check used in onCreate and downloads whenever a
    	// network is connected.
    	case R.id.action_refresh:
    		if (isOnline()) {
    			new DescargarPartidos(this).execute();
    		}
    		else {
    			Toast.makeText(ctx, R.string.toast_no_internet, Toast.LENGTH_LONG).show();
    		}
			break;
		case R.id.action_settings:
			Intent mIntent = new Intent(MainActivity.this, MyPreferenceActivity.class);
			this.startActivity(mIntent);
			break;
		default: 
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}
    
    /**
     * Creates a smart-size banner, puts it in the R.id.banner layout and starts loading an ad. The
     * listener collapses the layout if loading fails.
     */
    public void banner() {
		// Creamos el adView
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
		adView.setAdSize(AdSize.SMART_BANNER);
		
		layoutBanner = (LinearLayout) findViewById(R.id.banner);
		
		layoutBanner.addView(adView);
		
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		
		adView.setAdListener(new AdListener() {

			@Override
	    	public void onAdFailedToLoad(int errorCode) {

				// GONE rather than INVISIBLE, so the empty banner takes no space.
				layoutBanner.setVisibility(View.GONE);

	        }
			
		});
		
		adView.loadAd(adRequest);	
    }

    /**
     * Called only after a download that returned true. With pref_notificacion unset it defaults to
     * false, and no alarms are scheduled.
     */
    private void finDescargaPartidos(){
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean notificacionPref = sharedPref.getBoolean("pref_notificacion", false);
		if (notificacionPref) {
	    	//Actualizamos las alarmas de los nuevos partidos
			Intent msgIntent = new Intent(ctx, MyAlarmIntentService.class);
			msgIntent.putExtra(MyAlarmIntentService.KEY_TAREA, MyAlarmIntentService.TAREA_ACTIVAR_ALARMAS);
			ctx.startService(msgIntent);
		}
    	
    }
    
    /**
     * Builds a new adapter with one page per active match and binds the underline indicator to the
     * pager. With no matches it only shows txt_noDatos, leaving any earlier adapter in place.
     * Returns the list it read.
     */
    public ArrayList<Partido> actualizarUI(){

    	ArrayList<Partido> listaPartidos = getPartidos();
    	

    	if (listaPartidos.size() > 0) {

    		findViewById(R.id.txt_noDatos).setVisibility(View.GONE);
    		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
  
    		for (int i=0; i < listaPartidos.size(); i++) {
    			adapter.addFragment(ScreenSlidePageFragment.newInstance(listaPartidos.get(i), ctx.getPackageName()));
    		}
 
    		// Setting a new adapter replaces the previous pages, so repeated refreshes show the
    		// current list only.
    		mPager.setAdapter(adapter);
    		
            //Bind the indicator to the pager
            UnderlinePageIndicator indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
            indicator.setViewPager(mPager);
            indicator.setFades(false);
            mIndicator = indicator;
    		
    	}
    	else {
    		findViewById(R.id.txt_noDatos).setVisibility(View.VISIBLE);
    		
    	}

    	return listaPartidos;
    	
    }
    
    /**
     * Opens a helper, reads the active matches with the 3-hour argument and closes the helper
     * before returning the list.
     */
    public ArrayList<Partido> getPartidos(){
		BBDD = new BBDD_Help(ctx);
		ArrayList<Partido> lista = BBDD.getAllPartidosActivos(10800000);  //10800000 milisegundos = 3Horas
		BBDD.close();
    	return lista;
    }

	@Override
	public void onBackPressed() {
	    if (mPager.getCurrentItem() == 0) {
	        // If the user is currently looking at the first step, allow the system to handle the
	        // Back button. This calls finish() on this activity and pops the back stack.
	        super.onBackPressed();
	    } else {
	        // Otherwise, select the previous step.
	        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
	    }
	}

	// Nos indica si estamos conectados o no
	public boolean isOnline() {
        // With no active network, getActiveNetworkInfo returns null, which counts as offline. A
        // network that exists but is not yet connected counts as offline too.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
	}
	
    /**
     * Se utiliza para saber si necesitamos actualizar la lista de partidos.
     * @param tiempoRecibido tiempo paraa refrescar la informacion de partidos
     */
    public boolean necesitaActualizacion(int tiempoRecibido) {
    	// Compares the time since the last saved download with the interval. tiempoRecibido is in
    	// seconds and is multiplied in int arithmetic before widening, so it must stay at or below
    	// 2147483. Example: 3600 gives 3600000 ms. A download 4000000 ms ago returns true, and one
    	// exactly 3600000 ms ago returns false.
    	boolean res = false;

		long tiempoRefresco = tiempoRecibido * 1000; //Milisegundos 
    	long ahora = Utiles.devuelveAhora();
    	long actualizacion = getTiempoActualizacion();
    				
		if ((ahora - actualizacion) > tiempoRefresco) {
			res = true;
		}
    	return res;
    }
    
	/**
	 * Runs on the download thread. It converts each match to ContentValues and passes the whole
	 * batch to procesarPartidos in one call. Always returns true.
	 */
	public boolean procesarPartidosDescargados(ArrayList<Partido> listaPartidos) {
		boolean res = true;
		
		ArrayList<ContentValues> arrayCv = new ArrayList<ContentValues>();
		
		for(int i=0; i < listaPartidos.size(); i++) {
			Partido mPartido = listaPartidos.get(i);
			arrayCv.add(mPartido.getContentValues());
		}
		
		BBDD = new BBDD_Help(ctx);
		BBDD.procesarPartidos(arrayCv);
		BBDD.close();	

		return res;
	}

	/**
	 * Clase que nos permite descargar los partidos en segundo plano
	 *
	 */
	private class DescargarPartidos extends AsyncTask<String, Void, Boolean> {
	    /**
	     * Filled only when the server reports success. Elements that fail to parse are skipped.
	     */
	    ArrayList<Partido> listaPartidos;

		private ProgressDialog pDialog;
		private Activity mActividad = null;
		  
		public DescargarPartidos(Activity mActivity) {
			mActividad = mActivity;
		}
		  
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mActividad);
			pDialog.setMessage(mActividad.getResources().getString(R.string.actualizando_datos));
			pDialog.setTitle(mActividad.getResources().getString(R.string.titulo_dialogo_actualizar));
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss it before onPostExecute does.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean resultado = true;
			// The only request parameter is the team key equipo=atleti.
			List<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("equipo", "atleti"));
			ConexionServer server = new ConexionServer();
			try {
				// Any exception from the request ends in the outer catch and yields false. That
				// includes a NullPointerException raised when the request returns null and getInt
				// is then called.
				JSONObject json = server.makeHttpRequest("http://api.example/get_partidos_realmadrid2.php", parametros);
				
			    try {
					// There are three outcomes. JSON_SUCCESS stores the matches and the time.
					// JSON_FAIL keeps the result true and clears the table only when the message
					// is no_data. Any other code returns false. Only the success branch saves the
					// download time.
					int exito = json.getInt("success");

					if (exito == Config.JSON_SUCCESS) {
						JSONArray jSonPartidos = json.getJSONArray("partidos");
						listaPartidos = new ArrayList<Partido>();
						for(int i = 0; i < jSonPartidos.length(); i++){
		    				// jsontoPartido returns null when a field is missing or has the wrong
		    				// type; that match is left out.
		    				Partido mPartido = jsontoPartido(jSonPartidos.getJSONObject(i), true);
		    				if (mPartido != null) {
		    					listaPartidos.add(mPartido);
		    				}
						}
						
				        // Procesamos los partidos
				        if (listaPartidos.size() > 0) {  
							// An empty or fully rejected list leaves the database as it was. The
							// download time is still saved, which delays the next automatic
							// refresh by the full interval.
							procesarPartidosDescargados(listaPartidos);
				        }
						 
						// Guardamos el tiempo de descarga
						guardarTiempoActualizacion();
				    } else if (exito == Config.JSON_FAIL) {

						// Si el servidor reportó que no hay datos: no_data, borramos la tabla de nuestra BBDD
						if (json.getString("message").equals("no_data")) {
							// Other JSON_FAIL messages change nothing. In both cases resultado
							// stays true.
							borrarDatos();
						}
				    }
					else {
						// A success code that is neither JSON_SUCCESS nor JSON_FAIL counts as a
						// failed download.
						resultado = false;
					}
				} catch (JSONException e) {
					// Raised when success or partidos is missing or has the wrong type, or when an
					// element of partidos is not an object.
					resultado = false;
				}
			} catch (Exception e) {
				resultado = false;
			}
			return resultado;
		}
		
		@Override
		protected void onPostExecute(Boolean res) {
			// The UI is rebuilt from the database on both outcomes, so previously stored matches
			// remain visible after a failed download. A screen destroyed meanwhile (turned or
			// left) has lost its dialog's window and is not rebuilt.
			if (!getSupportFragmentManager().isDestroyed()) {
				actualizarUI();
				pDialog.dismiss();
			}
			
			// Actualizamos las alarmas si procede
			if (res) {
				// res is also true after a JSON_FAIL reply, so the success toast and alarm
				// rescheduling run then as well.
				Toast.makeText(ctx, R.string.toast_actualizacion_ok, Toast.LENGTH_SHORT).show();
				finDescargaPartidos();
			}
			else{
				Toast.makeText(ctx, R.string.toast_error_actualizar, Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * Reads eleven fields, and any missing one makes getInt or getString throw; the exception
		 * is logged. logo_equipo feeds the crest argument and tipo feeds the jornada argument.
		 * visitante is an int turned into a boolean by Utiles.devuelveBoolean.
		 */
		public Partido jsontoPartido(JSONObject jsonObject, boolean activo) {
			Partido p = null;
			try {
				int id=jsonObject.getInt("id");
				String nombre_equipo = jsonObject.getString("nombre_equipo");
				String escudo_equipo = jsonObject.getString("logo_equipo");
				String fecha = jsonObject.getString("fecha");
				String hora = jsonObject.getString("hora");
				String television = jsonObject.getString("television");
				String logo_television = jsonObject.getString("logo_television");
				String competicion = jsonObject.getString("competicion");
				String logo_competicion = jsonObject.getString("logo_competicion");
				String jornada = jsonObject.getString("tipo");
				boolean visitante = Utiles.devuelveBoolean(jsonObject.getInt("visitante"));
				p = new Partido(id, nombre_equipo, escudo_equipo, fecha, hora, television, logo_television, 
						competicion, logo_competicion, jornada, visitante, activo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return p;
		}

	}
	
    /**
     * Returns the download time that guardarTiempoActualizacion saved under fecha in
     * MisPreferencias, or 0 if none was ever saved.
     */
    public long getTiempoActualizacion() {
    	 
        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        long tiempo = prefs.getLong("fecha", 0);
        
        return tiempo;
    }
    
    public void guardarTiempoActualizacion() {
    	 
        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        SharedPreferences.Editor mEditor = prefs.edit();
        Time now = new Time();
        now.setToNow();
        mEditor.putLong("fecha", now.toMillis(false));
        // commit writes synchronously, and its caller is doInBackground on a worker thread.
        mEditor.commit();
    }    
    
	// Borramos la BBDD
	private void borrarDatos() {
		BBDD = new BBDD_Help(ctx);
		BBDD.borrarPartidos();
		BBDD.close();
		
    	}
	
	/**
	 * Schedules one broadcast to PartidoAlarm 50000 ms (50 s) from now. The intent carries no
	 * mBundle, so the receiver shows its placeholder team names and time.
	 */
	public void gestionarAlarmas(){
    	
    	AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    	
		Intent intent = new Intent(this, PartidoAlarm.class);
    	
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    	
    	mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 50000, pendingIntent);
    	
    	
	}

}
