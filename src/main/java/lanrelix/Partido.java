/*
 * A Partido is one match record that moves between three forms. As plain fields, it is filled by
 * the constructors or setters, and BBDD_Help builds it from cursor rows. getContentValues turns it
 * into a table row, keyed by the column names in BBDD_MetaData.Partido. writeToParcel,
 * readFromParcel and CREATOR turn it into a Parcel so it can be passed between Android components.
 * The row form and the Parcel form each hold the id, the text fields and the two flags.
 */
package lanrelix;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import bbdd.BBDD_MetaData;

public class Partido implements Parcelable {
	protected int id;
	protected String nombre_equipo;
	protected String escudo_equipo;
	/**
	 * Kept as text. Utiles.formateaDateTime joins fecha and hora and parses them in UTC as
	 * yyyy-MM-ddHH:mm:ss, so fecha is expected as yyyy-MM-dd and hora as HH:mm:ss.
	 */
	protected String fecha;
	protected String hora;
	protected Long tiempoL;
	protected String dia_semana;
	protected String television;
	protected String logo_television;
	protected String competicion;
	protected String logo_competicion;
	protected String jornada;
	protected boolean visitante;	//TRUE SI VISITANTE
	/**
	 * Mirrors the activo column. BBDD_Help selects only rows where it is 1 and deletes rows where
	 * it is 0.
	 */
	protected boolean activo;
	
	
	/**
	 * Sets every stored field. tiempoL and dia_semana are left null.
	 */
	public Partido(int id, String nombre_equipo, String escudo_equipo,
			String fecha, String hora,String television,
			String logo_television, String competicion, String logo_competicion,
			String jornada, boolean visitante, boolean activo) {
		super();
		this.id = id;
		this.nombre_equipo = nombre_equipo;
		this.escudo_equipo = escudo_equipo;
		this.fecha = fecha;
		this.hora = hora;
		this.television = television;
		this.logo_television = logo_television;
		this.competicion = competicion;
		this.logo_competicion = logo_competicion;
		this.jornada = jornada;
		this.visitante = visitante;
		this.activo = activo;
	}
	
	/**
	 * Lets CREATOR rebuild an object; all field restoring is delegated to readFromParcel.
	 */
	public Partido(Parcel source){
		readFromParcel(source);
	}
	
	/**
	 * Leaves id at 0, the strings null and both flags false. BBDD_Help then fills each field
	 * through the setters.
	 */
	public Partido(){
		
	}
	
	/**
	 * Used when only the identity matters, as in BBDD_Help.getAllPartidosActivosID; every other
	 * field keeps its default.
	 */
	public Partido(int id){
		this.id = id;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the nombre_equipo
	 */
	public String getNombre_equipo() {
		return nombre_equipo;
	}

	/**
	 * @param nombre_equipo the nombre_equipo to set
	 */
	public void setNombre_equipo(String nombre_equipo) {
		this.nombre_equipo = nombre_equipo;
	}

	/**
	 * @return the escudo_equipo
	 */
	public String getEscudo_equipo() {
		return escudo_equipo;
	}

	/**
	 * @param escudo_equipo the escudo_equipo to set
	 */
	public void setEscudo_equipo(String escudo_equipo) {
		this.escudo_equipo = escudo_equipo;
	}

	/**
	 * @return the fecha
	 */
	public String getFecha() {
		return fecha;
	}

	/**
	 * @param fecha the fecha to set
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	/**
	 * @return the hora
	 */
	public String getHora() {
		return hora;
	}

	/**
	 * @param hora the hora to set
	 */
	public void setHora(String hora) {
		this.hora = hora;
	}

	/**
	 * @return the television
	 */
	public String getTelevision() {
		return television;
	}

	/**
	 * @param television the television to set
	 */
	public void setTelevision(String television) {
		this.television = television;
	}

	/**
	 * @return the logo_television
	 */
	public String getLogo_television() {
		return logo_television;
	}

	/**
	 * @param logo_television the logo_television to set
	 */
	public void setLogo_television(String logo_television) {
		this.logo_television = logo_television;
	}

	/**
	 * @return the competicion
	 */
	public String getCompeticion() {
		return competicion;
	}

	/**
	 * @param competicion the competicion to set
	 */
	public void setCompeticion(String competicion) {
		this.competicion = competicion;
	}

	/**
	 * @return the logo_competicion
	 */
	public String getLogo_competicion() {
		return logo_competicion;
	}

	/**
	 * @param logo_competicion the logo_competicion to set
	 */
	public void setLogo_competicion(String logo_competicion) {
		this.logo_competicion = logo_competicion;
	}

	/**
	 * @return the jornada
	 */
	public String getJornada() {
		return jornada;
	}

	/**
	 * @param jornada the jornada to set
	 */
	public void setJornada(String jornada) {
		this.jornada = jornada;
	}

	/**
	 * @return the visitante
	 */
	public boolean getVisitante() {
		return visitante;
	}

	/**
	 * @param visitante the visitante to set
	 */
	public void setVisitante(boolean visitante) {
		this.visitante = visitante;
	}

	/**
	 * @return the activo
	 */
	public boolean isActivo() {
		return activo;
	}

	/**
	 * @param activo the activo to set
	 */
	public void setActivo(boolean activo) {
		this.activo = activo;
	}
	
	
	/**
	 * Puts one entry per table column. The id is included, so an insert keeps the id from the
	 * server; BBDD_Help.actualizarPartido removes it before updating. The two booleans go into
	 * INTEGER columns as 1 or 0, which matches the getInt(...) == 1 check used when reading rows
	 * back.
	 */
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(BBDD_MetaData.Partido._ID, this.id);
		cv.put(BBDD_MetaData.Partido._NOMBRE_EQUIPO, this.nombre_equipo);
		cv.put(BBDD_MetaData.Partido._ESCUDO_EQUIPO, this.escudo_equipo);
		cv.put(BBDD_MetaData.Partido._COMPETICION, this.competicion);
		cv.put(BBDD_MetaData.Partido._LOGO_COMPETICION, this.logo_competicion);
		cv.put(BBDD_MetaData.Partido._JORNADA, this.jornada);
		cv.put(BBDD_MetaData.Partido._TELEVISION, this.television);
		cv.put(BBDD_MetaData.Partido._LOGO_TELEVISION, this.logo_television);
		cv.put(BBDD_MetaData.Partido._VISITANTE, this.visitante);
		cv.put(BBDD_MetaData.Partido._HORA, this.hora);
		cv.put(BBDD_MetaData.Partido._FECHA, this.fecha);
		cv.put(BBDD_MetaData.Partido._ACTIVO, this.activo);
	
		
		return cv;
	}
	
	@Override
	public String toString(){
		String mensaje="ID:"+this.id+" Competicion:" + this.competicion + " Equipo:" + this.nombre_equipo +
				" Escudo:" + this.escudo_equipo + " Fecha:"+this.fecha+ " Hora:" + this.hora +
				" Television:" + this.television + " Logo tv:" + this.logo_television + " Competicion:" + this.competicion +
				" Logo competicion:" + this.logo_competicion + " Jornada:"+this.jornada+
				" Visitante:" + this.visitante + "Activo: " + this.activo;
		return mensaje;		
	}

	/**
	 * Returns 0 because the object carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {
		// Fields must be written in exactly the order readFromParcel reads them. Booleans travel as
		// ints 1 or 0.
		int iVisitante = 0;
		int iActivo = 0;
		pc.writeInt(this.id);
		pc.writeString(this.nombre_equipo);
		pc.writeString(this.escudo_equipo);
		pc.writeString(this.fecha);
		pc.writeString(this.hora);
		pc.writeString(this.television);
		pc.writeString(this.logo_television);
		pc.writeString(this.competicion);
		pc.writeString(this.logo_competicion);
		pc.writeString(this.jornada);
		if(this.visitante){
			iVisitante = 1;
		}
		pc.writeInt(iVisitante);
		if(this.activo){
			iActivo=1;
		}
		pc.writeInt(iActivo);
		
		
	}
	
    /**
     * Android finds this field by its exact name, CREATOR, when it unparcels a Partido, so it must
     * stay public, static and named this way.
     */
    public static final Parcelable.Creator<Partido> CREATOR = new Parcelable.Creator<Partido>() {

		@Override
		public Partido createFromParcel(Parcel source) {
			return new Partido(source);
		}

		@Override
		public Partido[] newArray(int size) {
			return new Partido[size];
		}

       
    };
    
    
    /**
     * Reads the values in the same order writeToParcel wrote them: the id, then nine strings, then
     * two ints. Changing the order on only one side would shift every later value into the wrong
     * field. Any int other than 1 becomes false, so a written 0 reads back as false and a written
     * 1 as true.
     */
    public void readFromParcel(Parcel pc){
    	int iVisitante;
    	int iActivo;
    	this.id = pc.readInt();
    	this.nombre_equipo = pc.readString();
    	this.escudo_equipo = pc.readString();
    	this.fecha = pc.readString();
    	this.hora = pc.readString();
    	this.television = pc.readString();
    	this.logo_television = pc.readString();
    	this.competicion = pc.readString();
    	this.logo_competicion = pc.readString();
    	this.jornada = pc.readString();
        iVisitante  = pc.readInt();
        if(iVisitante == 1){
        	this.visitante = true;
        }else{
        	this.visitante = false;
        }
        iActivo = pc.readInt();
        if(iActivo == 1){
        	this.activo = true;
        }else{
        	this.activo = false;
        }
    	
    }

	
	
}
