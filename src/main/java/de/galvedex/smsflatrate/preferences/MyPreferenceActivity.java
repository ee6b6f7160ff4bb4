/*
 * Settings screen that picks its preference layout by platform: from KitKat on, when a default SMS
 * package is set, it loads preference4_4 and wires the changeStandardApp option; otherwise it
 * loads the plain preference file. That option opens the system request to become the default SMS
 * app, and onActivityResult records a successful switch through Settings. The shared-preference
 * callback has an empty body.
 */
package de.galvedex.smsflatrate.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Telephony;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import de.galvedex.smsflatrate.R;

@SuppressLint("NewApi")
public class MyPreferenceActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	
	private boolean isDefaultSmsApp()
	{
		boolean isDefaultApp=false;
		try{
			// True when any package is the default, not only this one; a null package makes
			// isEmpty throw, which is caught and yields false.
			if(!Telephony.Sms.getDefaultSmsPackage(this).isEmpty())
				isDefaultApp=true;
		}catch(Exception e)
		{};
		
		return isDefaultApp;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	
    	switch (requestCode) {
		// Request code 0 is the one ChangeDefaultAppListener starts; RESULT_OK means the switch
		// happened, so the option is turned off and the app is stored as the standard app.
		case 0:
			if(resultCode==RESULT_OK)
			{
				findPreference("changeStandardApp").setEnabled(false);
				Settings.setStandardApp(this, true);
			}	
			break;

		default:
			break;
		}	
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
	   // The version check comes first, so the Telephony.Sms call in isDefaultSmsApp is only
	   // reached from KitKat on.
	   if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&isDefaultSmsApp())
	    {
		   addPreferencesFromResource(R.xml.preference4_4);
		   String packageName=this.getPackageName();
		   Preference pref=findPreference("changeStandardApp");
			boolean  isDefault=Telephony.Sms.getDefaultSmsPackage(this).equals(packageName);
		   // Disabled when this app already is the default, so the option is only usable when a
		   // switch is possible.
		   pref.setEnabled(!isDefault);
		   pref.setOnPreferenceClickListener(new ChangeDefaultAppListener(MyPreferenceActivity.this));
	    }
	   else
	   {
		   addPreferencesFromResource(R.xml.preference);
	   }
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
	}

}
