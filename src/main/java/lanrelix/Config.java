/*
 * Holds the constants shared across the app: connection and download timeouts, refresh intervals,
 * the match-list URL with its query parameter name and value, the preferences file and key names,
 * the JSON tags read from the server reply, and the keys used to pass data between screens.
 * Nothing here computes anything; other classes read these values directly.
 */
package lanrelix;

import com.valtezo.apptvatl.R;

public class Config {
	public static final int TIMEOUT_CONEXION_SEGUNDOS = 10;
	public static final int TIMEOUT_TASK_DOWNLOAD = 12;
	/**
	 * Compared against the success tag of the JSON reply: 1 means the request worked, 0 means it
	 * failed.
	 */
	public static final int JSON_SUCCESS = 1;
	public static final int JSON_FAIL = 0;
	/**
	 * Given in seconds, not milliseconds: 48 * 60 * 60 = 172800 s, which is two days.
	 */
	public static final int TIEMPO_REFRESCO_DESCARGA_PARTIDOS = 48 * 60 * 60;// Tiempo en segundos
	/**
	 * Also in seconds: 3 * 60 * 60 = 10800 s, which is three hours.
	 */
	public static final int TIEMPO_PARTIDO_JUGADO = 3*60 * 60;// Tiempo en segundos
	public static final String URL_GET_PARTIDOS= "http://partidos.example/get_partidos_realmadrid2.php";
	public static final String URL_PARAMETRO_EQUIPO = "atleti";
	public static final String URL_EQUIPO = "equipo";
	public static final String NAME_PREFS_FILE="MisPreferencias";
	public static final String TAG_PREFS_FECHA="fecha";
	public static final String TAG_JSON_MESSAGE = "message";
	public static final String TAG_JSON_SUCCESS = "success";
	public static final String TAG_NO_DATA = "no_data";
	public static final String TAG_PARTIDOS = "partidos";
	public static final String TAG_ID = "id";
	public static final String TAG_TIPO_PARTIDO = "tipo";
	public static final String TAG_EQUIPO = "nombre_equipo";
	public static final String TAG_LOGO_EQUIPO = "logo_equipo";
	public static final String TAG_FECHA = "fecha";
	public static final String TAG_HORA = "hora";
	public static final String TAG_TELEVISION = "television";
	public static final String TAG_LOGO_TELEVISION = "logo_television";
	public static final String TAG_COMPETICION = "competicion";
	public static final String TAG_LOGO_COMPETICION = "logo_competicion";
	public static final String TAG_VISITANTE = "visitante";
	public static final boolean DEBUG = false;
	public static final String KEY_BUNDLE = "mBundle"; 
	public static final String NOMBRE_EQUIPO = "Atlético de Madrid";
	public static final String KEY_LOCAL_NOMBRE = "equipo_local_nombre";
	public static final String KEY_VISITANTE_NOMBRE = "equipo_visitante_nombre";
	public static final String KEY_DIA_SEMANA = "diasemana";
	public static final String KEY_FECHA = "fecha";
	public static final String KEY_HORA = "hora";
	/**
	 * Unlike the constants above, this and the next field are not final, so code can reassign them
	 * at runtime.
	 */
	public static int ESCUDO_EQUIPO = R.drawable.logo_atleticomadrid;
	public static String NOMBRE_PAQUETE = "com.valtezo.apptvatl";


}
