/*
 * Dispatches shared-preference changes by key: a new "sendmode" value goes to Settings.listener
 * when one is set, and the notification and alert switches enable or disable their receivers
 * through Settings.appContext.
 */
package de.galvedex.smsflatrate.preferences;

import android.content.SharedPreferences;

 class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener{

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
		{
			if(key.equals("sendmode"))
			{
				if(Settings.listener!=null)
					Settings.listener.onValueChanged(sharedPreferences.getString(key, "1"));
			}else if(key.equals("notification"))
			{
				Settings.updateNotificationReceiver(Settings.appContext);
			}else if(key.equals("alertreceiver"))
			{
				Settings.updateAlertReceiver(Settings.appContext);
			}
		}
		
	}
