/*
 * List preference whose dialog shows ListPrefAdapter rows instead of the standard single-choice
 * list. onPrepareDialogBuilder still requires matching entries and entryValues, then installs the
 * adapter and removes the positive button, so a choice is made only by tapping a row. The row
 * listener writes the choice to shared preferences and dismisses the dialog; the list listener
 * passed here has an empty body.
 */
package de.galvedex.smsflatrate.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListAdapter;

public class MyListPref extends ListPreference 
{	

	private LayoutInflater inflater;
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	Context context;
	public MyListPref(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context=context;
		inflater=LayoutInflater.from(context);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(this.context);
		// The editor is created here but this class never commits it.
		editor=prefs.edit();
	
	}
	
	@Override
	public int findIndexOfValue(String value) {
		return super.findIndexOfValue(value);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
	{
		CharSequence[] entries=getEntries();
		CharSequence[] entryValues= getEntryValues();
		// A missing array, or a mismatch such as 9 entries against 8 values, throws before the
		// dialog opens.
		if(entries==null||entryValues==null||entries.length!=entryValues.length)
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
		
		ListAdapter adapter= new ListPrefAdapter(context, inflater,this);
        builder.setAdapter(adapter, new ListDialogClickListener(MyListPref.this));
        builder.setPositiveButton(null, null);
	}

	@Override
	protected boolean persistInt(int value) {
		return super.persistInt(value);
	}
	
	
	@Override
	protected boolean persistString(String value) {
		return super.persistString(value);
	}
	@Override
	public void setValue(String value) {
		super.setValue(value);
	}
	
	@Override
	public void setValueIndex(int index) 
	{	
		super.setValueIndex(index);
	}
	
}
