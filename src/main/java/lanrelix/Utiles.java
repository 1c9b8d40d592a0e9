package lanrelix;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utiles {
	/**
	 * Only 1 maps to true; 0, 2 or -1 all give false.
	 */
	public static boolean devuelveBoolean(int mInt){
		boolean res = false;
		if(mInt==1){
			res = true;
		}
		return res;
	}
	
	public static String capitalizarString(String mString){
		// "mADRID" becomes "Madrid". An empty string throws from substring(0, 1), and null throws
		// a NullPointerException.
		return mString.substring(0, 1).toUpperCase()+mString.substring(1).toLowerCase();
	}
	/**
	 * Función que convierte una fecha y una hora en UTC en un objeto Date
	 * @param miFecha
	 * @param miHora
	 * @return
	 */
	public static Date formateaDateTime(String miFecha, String miHora){
		Date mDate=null;
		
		// Joined with no separator, so yyyy-MM-dd and HH:mm:ss become "yyyy-MM-ddHH:mm:ss", parsed
		// as UTC. Any mismatch, or a null part (which becomes "null"), returns null after printing
		// the stack trace.
		String dateTime = miFecha + miHora;
	    SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss"); 
        curFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			mDate = curFormater.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return mDate;
	}
	
	public static Long devuelveAhoraUTC(){
		Time ahora = new Time("UTC");
		ahora.setToNow();
		// toMillis gives epoch milliseconds whatever the zone, so devuelveAhoraUTC and
		// devuelveAhora mark the same instant.
		long lAhora = ahora.toMillis(false);
		
		return lAhora;
	}
	
	public static Long devuelveAhora(){
		Time ahora = new Time(Time.getCurrentTimezone());
		ahora.setToNow();
		long lAhora = ahora.toMillis(false);
		
		return lAhora;
	}
	
	public static String dameFecha(Date date){
		String res;
		// Uses the device locale and zone, so the same Date can print differently on different
		// devices.
		DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		mDateFormat.setTimeZone(TimeZone.getDefault());
		
		res=mDateFormat.format(date);
		return res;
	}
	
	public static String dameHora(Date date){
		String res;
		DateFormat mDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
		mDateFormat.setTimeZone(TimeZone.getDefault());
		
		res = mDateFormat.format(date);
		return res;
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device density. 
	 * 
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param context Context to get resources and device specific display metrics
	 * @return An int value to represent px equivalent to dp depending on device density
	 */
	public static int convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // 160 dpi is the baseline: 10 dp at 320 dpi gives 20 px. The cast truncates the fraction
	    // rather than rounding it.
	    float px = dp * (metrics.densityDpi / 160f);
	    return (int) px;
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 * 
	 * @param px A value in px (pixels) unit. Which we need to convert into dp
	 * @param context Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
}
