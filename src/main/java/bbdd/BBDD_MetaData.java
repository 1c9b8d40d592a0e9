package bbdd;

import android.provider.BaseColumns;

/**
 * Clase que reflejará los datos propios de la base de datos
 *
 */
public class BBDD_MetaData {
	public static final String BD_NAME = "appratleti.bd";
	/**
	 * Same value as Partido.TABLE_NAME; BBDD_Help uses only Partido.TABLE_NAME.
	 */
	public static final String DB_TABLE_NAME_PARTIDO = "partido";
	/**
	 * Raising or lowering this runs onUpgrade or onDowngrade, which drop the partido table with
	 * all its rows.
	 */
	public static final int BD_VERSION = 1;
	
	private BBDD_MetaData(){}
	
	/**
	 * En esta clase interna están definidos todos los campos de
	 * la tabla partidos
	 *
	 */
    public static final class Partido implements BaseColumns{
    	private Partido(){}
    	
        /**
         * _ID is inherited from BaseColumns ("_id").
         */
        public static final String TABLE_NAME ="partido";
        public static final String _NOMBRE_EQUIPO = "equipo";
        public static final String _ESCUDO_EQUIPO = "escudo";
        public static final String _FECHA = "fecha";
        public static final String _HORA = "hora";
        public static final String _TELEVISION = "television";
        public static final String _LOGO_TELEVISION = "logotv";
        public static final String _COMPETICION = "competicion";
        public static final String _LOGO_COMPETICION = "logocompeticion";
        public static final String _JORNADA = "jornada";
        public static final String _VISITANTE = "visitante";
        public static final String _ACTIVO = "activo";
    }
	
}
