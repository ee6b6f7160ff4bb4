/*
 * Static access point to the app's default shared preferences, used by the UI and receivers. Most
 * accessors call init lazily when prefs is still null, so the first call with any Context loads
 * the preferences, keeps that context as appContext and registers PrefChangeListener. Besides
 * plain values such as sender, app key and signature, it supplies colour defaults, tinted chat
 * bubbles and a list position for the send mode, and switches the SMS and alert receivers on or
 * off in the package manager.
 */
package de.galvedex.smsflatrate.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.preference.PreferenceManager;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.receiver.SmsReceiver;
import de.galvedex.smsflatrate.smsalert.SmsAlertsReceiver;

public class Settings 
{
	private static SharedPreferences prefs;
	private static String prefsName="SharedPref-appdata";
	private static String voiceKey="voicesT2S";
	/**
	 * Set by init and read by PrefChangeListener when it toggles receivers.
	 */
	static Context appContext;
	/**
	 * Public and mutable; getShortCode returns whatever it holds at call time.
	 */
	public static String shortCode="1673";
	public static ValueListener listener;
	
	/**
	 * The static field keeps a strong reference, which matters because SharedPreferences holds its
	 * listeners only weakly.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener changeListener=new PrefChangeListener();
	
	
	public static int getColor(Context context, String colorPrefName)
	{
		// Names with no default keep 0, which is fully transparent when used as a colour.
		int defRes=0;
		if(colorPrefName=="BackgroundColor")
			defRes=0xFF99CC00;
		else if(colorPrefName=="incommingbubbleColor")
			defRes=0xFF008AF4;
		else if(colorPrefName=="outgoingbubbleColor")
			defRes=0xFFC1E4FF;
		else if(colorPrefName=="textcolorincomming")
			defRes=0xFF00FF00;
		else if(colorPrefName=="textcoloroutgoing")
			defRes=0xFF00FF00;
		
		if(prefs==null)
			init(context);
		
		return prefs.getInt(colorPrefName, defRes);
		
	}
	
	
	public static Drawable getBubbleDrawable(Context context, int bubbleType)
	{
		int color;
		NinePatchDrawable npd;
		// Type 1 is incoming; every other value gets the outgoing bubble and colour.
		if(bubbleType==1)
		{
			color=getColor(context, "incommingbubbleColor");
			npd=(NinePatchDrawable) context.getResources().getDrawable(R.drawable.bubble_in);
		}
		else
		{
			color=getColor(context, "outgoingbubbleColor");
			npd=(NinePatchDrawable) context.getResources().getDrawable(R.drawable.bubble_out);
		}	
		
		// MULTIPLY tints the bubble image by the stored colour, so white areas take that colour
		// exactly.
		npd.setColorFilter(color,PorterDuff.Mode.MULTIPLY);
		return npd;
		
	}
	
	
	public static String getShortCode()
	{
		return shortCode;
	}
	
	public static void setStandardApp(Context context,boolean changeApp)
	{
		if(prefs==null)
			init(context);
		
		 SharedPreferences.Editor editor=prefs.edit();
		 editor.putBoolean("standardApp", changeApp);
		 editor.commit();
	}
	
	public static boolean isFirstStart(Context context)
	{
		if(prefs==null)
			init(context);
		// Defaults to true when the flag was never written.
		return prefs.getBoolean("firstStart", true);
	}
	
	
	public static  String getAppId()
	{
		return "YOUR_APP_ID";
	}
	

	public static String getSender(Context context)
	{
		if(prefs==null)
			init(context);
		
		return prefs.getString("sender","");
	}

	/**
	 * Stores the code as text, e.g. 10 becomes "10", to match getSendMode; returns whether the
	 * commit succeeded.
	 */
	public static boolean setSendMode(Context context,int sendmode)
	{
		if(prefs==null)
			init(context);
		
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("sendmode", String.valueOf(sendmode));
		return editor.commit();
	}
	
	
	public static String getSendMode(Context context)
	{
		if(prefs==null)
			init(context);
	
		return prefs.getString("sendmode", "1");
	}
	
	public static int getSendModePosition(Context context)
	{
		int result=0;
		// Maps stored codes to list rows: "1" to "4" give 0 to 3, "10" gives 4 and "30" gives 8;
		// any other number gives 0, and a non-numeric value throws NumberFormatException.
		switch (Integer.valueOf(getSendMode(context))) 
		{
		case 1:
			result=0;
			break;
		case 2:
			result=1;
			break;	
		case 3:
			result=2;
			break;
		case 4:
			result=3;
			break;
		case 10:
			result=4;
			break;
		case 11:
			result=5;
			break;
		case 20:
			result=6;
			break;
		case 21:
			result=7;
			break;
		case 30:
			result=8;
			break;

		default:
			break;
		}
		
		return result;
		
	}
	
	public static String getAppKey(Context context)
	{
		if(prefs==null)
			init(context);
		
		return prefs.getString("appkey","");
	}
	
	/**
	 * Must run before prefs is read; the guarded accessors call it themselves.
	 */
	public static void init(Context context)
	{
		appContext=context;
		prefs=context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(changeListener);
	}
	
	public static void updateNotificationReceiver(Context context)
	{
		if(prefs==null)
			init(context);
		
		// Notifications default to on, so SmsReceiver is enabled until the user turns them off;
		// DONT_KILL_APP keeps the running process alive across the change.
		if(prefs.getBoolean("notification",true))
		{
			ComponentName compName=new ComponentName(context, SmsReceiver.class);
			context.getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
		else
		{
			ComponentName compName=new ComponentName(context, SmsReceiver.class);
			context.getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
		
	}

	public static void updateAlertReceiver(Context context)
	{
		if(prefs==null)
			init(context);
		
		// Alerts default to off, so SmsAlertsReceiver stays disabled until the option is set.
		if(prefs.getBoolean("alertreceiver",false))
		{
			ComponentName compName=new ComponentName(context, SmsAlertsReceiver.class);
			context.getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
		else
		{
			ComponentName compName=new ComponentName(context, SmsAlertsReceiver.class);
			context.getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}		
	}
	
	public static boolean isSignatureEnabled(Context context)
	{
		if(prefs==null)
			init(context);
		
		return prefs.getBoolean("signatur",false);
	}
	
	public static String getSignatureText(Context context)
	{
		if(prefs==null)
			init(context);
		
		// The leading newline separates the signature from the message body; with no text stored
		// the result is just "\n".
		return "\n"+prefs.getString("signatur_text","");
	}
	
	public static boolean isSafetyEnabled(Context context)
	{
		if(prefs==null)
			init(context);
		
		return prefs.getBoolean("safety", true);
	}
	
	
	public static boolean isAppKeyEmpty (Context context)
	{
		if(prefs==null)
			Settings.init(context);
		
		// True only for a missing or empty value; whitespace counts as set.
		return prefs.getString("appkey", "").equals("");
	}
	
	public static boolean isSenderEmpty (Context context)
	{
		if(prefs==null)
			Settings.init(context);
		
		return prefs.getString("sender", "").equals("");
	}
	
	
	public static boolean isStandardApp(Context context)
	{
		if(prefs==null)
			init(context);
		
		return prefs.getBoolean("standardApp", false);
	}
	
	public static String getT2SDefault(Context context)
	{
		if(prefs==null)
			init(context);
		
		// Falls back to the T2S_Deault string resource when no voice is stored.
		return prefs.getString(voiceKey, context.getResources().getString(R.string.T2S_Deault));
	}
	
}
