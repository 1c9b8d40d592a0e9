/*
 * A list preference that rewrites its own summary whenever a value is set. The summary shows the
 * chosen entry's label. When the value is nonzero, a space and the text of
 * prefs_notificacion_antelacion_summary follow it. Values must parse as integers, or setValue
 * throws NumberFormatException.
 */
package com.valtezo.apptvatl;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListPreferenceWithSummary extends ListPreference {

	Context ctx;
	
	public ListPreferenceWithSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		ctx = context;
	}
	
	public ListPreferenceWithSummary(Context context) {
		super(context);
		
		ctx = context;
	}
	
	@Override
	public void setValue(String value) {
		super.setValue(value);
		
		CharSequence mensaje = getEntry();
		if (Integer.parseInt(value) != 0) {
			mensaje = mensaje + " " + ctx.getResources().getString(R.string.prefs_notificacion_antelacion_summary);
		}
		setSummary(mensaje);
	}
	
	@Override
	public void setSummary(CharSequence summary) {
		super.setSummary(summary);
	}
	

}
