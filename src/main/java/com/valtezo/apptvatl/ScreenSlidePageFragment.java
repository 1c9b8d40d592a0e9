package com.valtezo.apptvatl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanrelix.Config;
import lanrelix.Partido;
import lanrelix.Utiles;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Clase encargada de albergar la página propiamente dicha de proximo.
 * 
 */

public class ScreenSlidePageFragment extends Fragment {

	private static final String KEY_PARTIDO = "partido";
	private static final String KEY_PAQUETE = "paquete";
	private Partido mPartido;
	private String packageName;

	/**
	 * Create pages only through this factory. The system restores the arguments Bundle when it
	 * recreates the fragment, but not the fields.
	 */
	public static ScreenSlidePageFragment newInstance(Partido p, String nombrePaquete) {
		ScreenSlidePageFragment f = new ScreenSlidePageFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_PARTIDO, p);
		args.putString(KEY_PAQUETE, nombrePaquete);
		f.setArguments(args);
		f.setRetainInstance(true); // para conservar el fragmento cuando se recrea la actividad

		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recogemos el partido y el nombre del paquete pasados como argumentos
        Bundle data = getArguments();
        // The arguments are only set by newInstance, so a fragment built any other way gets null
        // here.
        mPartido = data.getParcelable(KEY_PARTIDO);
        packageName=data.getString(KEY_PAQUETE);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
   
        TextView nombreJornada = (TextView) rootView.findViewById(R.id.nombreJornada);
        nombreJornada.setText(mPartido.getJornada());
        
        TextView nombreLocal= (TextView)rootView.findViewById(R.id.nombreEquipoLocal);
        ImageView logoLocal=(ImageView)rootView.findViewById(R.id.logoEquipoLocal);
        TextView nombreVisitante=(TextView)rootView.findViewById(R.id.nombreEquipoVisitante);
        ImageView logoVisitante=(ImageView)rootView.findViewById(R.id.logoEquipoVisitante);
        
        // When getVisitante() is true, the fixed club name and Config crest fill the home slots
        // and the rival fills the away ones. When it is false, the sides are swapped.
        if(mPartido.getVisitante()){
        	nombreLocal.setText("Atlético de Madrid");
        	logoLocal.setImageResource(Config.ESCUDO_EQUIPO);
        	nombreVisitante.setText(mPartido.getNombre_equipo());
        	logoVisitante.setImageResource(devuelveID(mPartido.getEscudo_equipo()));
        } else {
        	nombreLocal.setText(mPartido.getNombre_equipo());
        	logoLocal.setImageResource(devuelveID(mPartido.getEscudo_equipo()));
        	nombreVisitante.setText("Atlético de Madrid");
        	logoVisitante.setImageResource(Config.ESCUDO_EQUIPO);
        }
        
        TextView nombreTV=(TextView)rootView.findViewById(R.id.nombreCanal);
        nombreTV.setText(mPartido.getTelevision());
        
        // Date and time are joined into one Date, which feeds the weekday, date and time texts
        // below.
        Date miFecha=Utiles.formateaDateTime(mPartido.getFecha(),mPartido.getHora());
        
        TextView fechaPartido = (TextView)rootView.findViewById(R.id.fechaPartido);
        fechaPartido.setText(dameDiaSemana(miFecha)+", "+Utiles.dameFecha(miFecha));
        
        TextView horaPartido=(TextView)rootView.findViewById(R.id.horaPartido);
        horaPartido.setText(Utiles.dameHora(miFecha));
        
        ImageView logoTV=(ImageView)rootView.findViewById(R.id.logoTelevision);
        logoTV.setImageResource(devuelveID(mPartido.getLogo_television()));
        
        ImageView competicion=(ImageView)rootView.findViewById(R.id.logoCompeticion);
        competicion.setImageResource(devuelveID(mPartido.getLogo_competicion()));
        
        return rootView;
    }
	
	/**
	 * Método para extraer el día de la semana en el idioma por defecto.
	 * 
	 * @param date
	 *            Objeto tipo Date
	 * @return Cadena con el día de la semana, con la primera letra mayúscula
	 */
	public String dameDiaSemana(Date date) {
		// Both the calendar and the weekday name use the device's default locale, so the day's
		// language follows the device settings.
		Calendar mCalendar = new GregorianCalendar(Locale.getDefault());
		mCalendar.setTime(date);

		return Utiles.capitalizarString(mCalendar.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, Locale.getDefault()));
	}
	/**
	 * Método para devolver el id de un recurso drawable a partir de su nombre
	 * 
	 * @param nombre
	 *            Cadena con el nombre del recurso (sin .png)
	 * 
	 * @return El id del recurso drawable
	 */
	public int devuelveID(String nombre){
		// The drawable is looked up by name in packageName. getIdentifier returns 0 when no
		// drawable has that name.
		return getResources().getIdentifier(nombre, "drawable",packageName);
	}
}
