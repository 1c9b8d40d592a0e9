package bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lanrelix.Partido;
import lanrelix.Utiles;

import java.util.ArrayList;
import java.util.Date;

/**
 * Clase que servirá para crear, actualizar y eliminar la tabla partidos
 *
 */
public class BBDD_Help extends SQLiteOpenHelper {
	
//Constructor de la clase
public BBDD_Help(Context context){
	// Opening uses BD_VERSION, so any change to it runs onUpgrade or onDowngrade on the next open,
	// and both drop the table.
	super(context,BBDD_MetaData.BD_NAME,null,BBDD_MetaData.BD_VERSION);
}
/**
 * Crea la tabla de partidos
 */
@Override
public void onCreate(SQLiteDatabase db) {
	// _ID is INTEGER PRIMARY KEY, so inserting an id that already exists fails and insert returns
	// -1. Fecha and hora are read back as strings and parsed as yyyy-MM-dd and HH:mm:ss; text in
	// that form makes ORDER BY fecha sort by day.
	String sSql =  "CREATE TABLE " + BBDD_MetaData.Partido.TABLE_NAME + " (" 
			+ BBDD_MetaData.Partido._ID + " INTEGER PRIMARY KEY, "  
			+ BBDD_MetaData.Partido._NOMBRE_EQUIPO + " TEXT, "
			+ BBDD_MetaData.Partido._ESCUDO_EQUIPO + " TEXT, "
			+ BBDD_MetaData.Partido._FECHA + " INTEGER, " 
			+ BBDD_MetaData.Partido._HORA + " INTEGER, " 
			+ BBDD_MetaData.Partido._TELEVISION + " TEXT, "
			+ BBDD_MetaData.Partido._LOGO_TELEVISION + " TEXT, "
			+ BBDD_MetaData.Partido._COMPETICION + " TEXT, "
			+ BBDD_MetaData.Partido._LOGO_COMPETICION + " TEXT, "
			+ BBDD_MetaData.Partido._JORNADA + " TEXT, " 
			+ BBDD_MetaData.Partido._VISITANTE + " INTEGER, "  
			+ BBDD_MetaData.Partido._ACTIVO + " INTEGER )";
			
			db.execSQL(sSql);
	
}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Any version change discards every stored match; nothing is migrated.
	db.execSQL("DROP TABLE IF EXISTS " + BBDD_MetaData.Partido.TABLE_NAME);
	onCreate(db);
	
}

/**
 * Overridden because SQLiteOpenHelper's default onDowngrade throws; here a lower version just
 * rebuilds the empty table.
 */
@Override
public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	db.execSQL("DROP TABLE IF EXISTS " + BBDD_MetaData.Partido.TABLE_NAME);
	onCreate(db);
	
}

/**
 * Método que actualiza un partido; no realiza ninguna operación y siempre devuelve true
 * @param cv
 * @return
 */
public boolean actualizarPartido(ContentValues cv){
	boolean res = true;
	return res;
}

	/**
	 * Método que insertaría un partido en la tabla
	 */
	public boolean insertarPartido(ContentValues values){
		boolean res = true;
		// This overload opens and closes its own connection; inside a transaction use the overload
		// that takes db.
		SQLiteDatabase db = getWritableDatabase();
		long pos = db.insert(BBDD_MetaData.Partido.TABLE_NAME, null, values);
		if(pos == -1) res = false;
		db.close();
		return res;
	}
	
	/**
	 * Método que insertaría un partido en la tabla, recibe como parámetro el objeto SQLiteDatabase
	 * @param values
	 * @param db
	 * @return
	 */
	public boolean insertarPartido(ContentValues values, SQLiteDatabase db){
		boolean res = true;
		// Does not close db, because the caller owns the connection and any transaction around it.
		// A failed insert, such as a duplicate _ID, gives false instead of throwing.
		long pos = db.insert(BBDD_MetaData.Partido.TABLE_NAME, null, values);
		if(pos == -1) res = false;
		return res;
	}
	
	/**
	 * Método que devuelve true si la fecha y hora de un partido, más tiempoRefresco, ya han pasado
	 * 
	 * @param fecha
	 * @param hora
	 * @param tiempoRefresco tiempo de gracia que se suma a la fecha del partido
	 * @return
	 */
	public boolean pasadoDeFecha(String fecha, String hora, long tiempoRefresco){
		// tiempoRefresco is added directly to epoch milliseconds. An unparseable fecha or hora
		// gives a null Date, and the match then counts as not past.
		boolean resultado = false;
		Long ahora = Utiles.devuelveAhora();
		Date mDate = Utiles.formateaDateTime(fecha, hora);
		if(mDate!= null){
			Long tiempo_partido = mDate.getTime();
			if(ahora > tiempo_partido+tiempoRefresco){
				resultado = true;
			}
		}
		
		return resultado;
	}
	

	/**
	 * Devuelve un arraylist de partidos con los ids de aquellos partidos que aún estén activos y no hayan
	 * pasado de fecha
	 * @return
	 */
	public ArrayList <Partido> getAllPartidosActivosID(long tiempoRefresco) {
		// Read-only: rows whose time has passed are skipped but stay marked activo; only
		// getAllPartidosActivos marks them.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList <Partido> resultado = new ArrayList<Partido>();
		
		String sSql = "SELECT "+ BBDD_MetaData.Partido._ID + " , " + BBDD_MetaData.Partido._FECHA + " , " + BBDD_MetaData.Partido._HORA
				+ " FROM " + BBDD_MetaData.Partido.TABLE_NAME
				+ " WHERE "+ BBDD_MetaData.Partido._ACTIVO + " = 1"
				+ " ORDER BY " + BBDD_MetaData.Partido._FECHA;
		
		Cursor mCursor = db.rawQuery(sSql, null);
		
		while(mCursor.moveToNext()){
			String fecha = mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._FECHA));
			String hora = mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._HORA));
			
			if(!pasadoDeFecha(fecha, hora,tiempoRefresco)){
				int id = mCursor.getInt(mCursor.getColumnIndex(BBDD_MetaData.Partido._ID));
				Partido partido = new Partido(id);
				//AÑADIMOS AL RESULTADO
				resultado.add(partido);	
			}
			
		}
		
		mCursor.close();
		db.close();
		return resultado;
		
	}
	
	/**
	 * Método que devuelve un arraylist de objetos Partidos
	 * @return
	 */
	public ArrayList <Partido> getAllPartidosActivos(long tiempoRefresco) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList <Partido> resultado = new ArrayList<Partido>();
		ArrayList <Integer> pasados = new ArrayList<Integer>();
		
		// Reads every row, not only activo = 1, so a row already marked inactive is returned again
		// while its time has not passed.
		String sSql = "SELECT *"
				+ " FROM " + BBDD_MetaData.Partido.TABLE_NAME
				+ " ORDER BY " + BBDD_MetaData.Partido._FECHA;
		
		Cursor mCursor = db.rawQuery(sSql, null);
		
		while(mCursor.moveToNext()){
			String fecha = mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._FECHA));
			String hora = mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._HORA));
			
			int id = mCursor.getInt(mCursor.getColumnIndex(BBDD_MetaData.Partido._ID));
			
			if(pasadoDeFecha(fecha, hora,tiempoRefresco)){
				pasados.add(id);
			}else{
				Partido partido = new Partido();
				partido.setId(id);
				partido.setNombre_equipo(mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._NOMBRE_EQUIPO)));
				partido.setEscudo_equipo(mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._ESCUDO_EQUIPO)));
				partido.setTelevision(mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._TELEVISION)));
				partido.setLogo_television(mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._LOGO_TELEVISION)));
				partido.setCompeticion(mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._COMPETICION)));
				partido.setLogo_competicion(mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._LOGO_COMPETICION)));
				partido.setJornada(mCursor.getString(mCursor.getColumnIndex(BBDD_MetaData.Partido._JORNADA)));
				partido.setFecha(fecha);
				partido.setHora(hora);
				
				
				// Only the stored value 1 means visitante; any other value gives false.
				if((mCursor.getInt(mCursor.getColumnIndex(BBDD_MetaData.Partido._VISITANTE)))==1){
					partido.setVisitante(true);
				}else{
					partido.setVisitante(false);
				}
				
				//AÑADIMOS AL RESULTADO
				resultado.add(partido);
			}
			
		}
		
		// The cursor is closed before the update runs on the same connection. Past ids are only
		// marked activo = 0 here, not deleted.
		mCursor.close();
		if(pasados.size() > 0) setNoActivo(pasados,db);
		db.close();
		return resultado;
		
	}
	
	/**
	 * Builds "_id=? OR _id=? ..." with one placeholder per id and returns the number of rows
	 * updated. Requires a non-empty list, as getAllPartidosActivos checks first. Does not close
	 * db.
	 */
	public int setNoActivo(ArrayList <Integer> noActivos,SQLiteDatabase db){
		String whereClause = BBDD_MetaData.Partido._ID + "=?";
		ContentValues values = new ContentValues();
		String[] whereArgs = new String[noActivos.size()];
		for(int i = 0; i< noActivos.size();i++){
			whereArgs[i] = String.valueOf(noActivos.get(i));
		}
		values.put(BBDD_MetaData.Partido._ACTIVO, 0);
		for(int i = 1; i< noActivos.size();i++){
			whereClause += " OR " + BBDD_MetaData.Partido._ID + "=?";
		}
		
		return (db.update(BBDD_MetaData.Partido.TABLE_NAME, values, whereClause, whereArgs));
		
	}


	
	/**
	 * Metodo que borra todos los partidos e inserta los recibidos
	 * @param arrayCv
	 */
	public void procesarPartidos(ArrayList <ContentValues> arrayCv){
		// Opens and closes its own connection. eliminarNoActivos runs after endTransaction,
		// outside the transaction, and removes received rows whose activo is 0.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv;
		// The delete is inside the transaction, so if any insert throws, endTransaction rolls back
		// the delete too and the previous rows remain. Inserts that only fail return false and are
		// skipped, and the rest still commit.
		db.beginTransaction();
		db.delete(BBDD_MetaData.Partido.TABLE_NAME, null, null);
		try{
			for(int i=0;i<arrayCv.size();i++){
				cv = arrayCv.get(i);
				insertarPartido(cv, db);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		//borramos aquellos partidos marcados como no activos
		eliminarNoActivos(db);
		db.close();
		
	}
	
	/**
	 * Actualiza un partido, excepto el id
	 * @param cv
	 * @param db
	 * @return (boolean) true si la operación se realizó correctamente
	 */
	
	private boolean actualizarPartido(ContentValues cv, SQLiteDatabase db){
		boolean res = false;
		// _ID must be present, since getAsInteger returns null without it and unboxing then
		// throws. The key is removed from the caller's cv, which stays changed after the call.
		int id = cv.getAsInteger(BBDD_MetaData.Partido._ID);
		cv.remove(BBDD_MetaData.Partido._ID);
		// True only when exactly one row changed; no matching id gives false.
		if(db.update(BBDD_MetaData.Partido.TABLE_NAME, cv, BBDD_MetaData.Partido._ID+" = "+id, null)==1){
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Método que borraría un partido en base a su id
	 * @param cv
	 * @param db
	 * @return
	 */
	private boolean borrarPartido(ContentValues cv, SQLiteDatabase db) {
		boolean res = false;
		String whereClause = BBDD_MetaData.Partido._ID+"=?";
		String[] whereArgs = {cv.getAsString(BBDD_MetaData.Partido._ID)};
		try{
			// Constraint errors are swallowed and reported as false, the same as no matching row.
			if(db.delete(BBDD_MetaData.Partido.TABLE_NAME, whereClause, whereArgs)==1){
				res = true;			
			}
		}catch(SQLiteConstraintException e){
		}
		return res;
		
		
	}
	
	private boolean esNuevo(ContentValues cv, SQLiteDatabase db){
		boolean res = true;
		String sql = "SELECT "+BBDD_MetaData.Partido._ID+" FROM "+BBDD_MetaData.Partido.TABLE_NAME+" WHERE "+BBDD_MetaData.Partido._ID+" = "+cv.getAsString(BBDD_MetaData.Partido._ID);
		Cursor mCursor = db.rawQuery(sql,null);
		// False only when exactly one row has this id. The id is concatenated into the SQL text.
		if(mCursor.getCount()==1)res = false;
		return res;
	}
	
	
	/**
	 * Borra los partidos no activos
	 * @param db
	 * @return número de filas borradas
	 */
	public int eliminarNoActivos(SQLiteDatabase db){
		// Deletes only rows stored as 0; a null activo is not matched.
		String whereClause = BBDD_MetaData.Partido._ACTIVO+" =0 ";
		return (db.delete(BBDD_MetaData.Partido.TABLE_NAME, whereClause, null));
	}
	
	

	
	/**
	 * Empties the table unconditionally and closes its own connection.
	 */
	public void borrarPartidos(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(BBDD_MetaData.Partido.TABLE_NAME, null, null);
		db.close();
	}
	
			
}
