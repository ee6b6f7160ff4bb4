/*
 * Edits one alert row through a preference activity. Below API 11 it builds a single flat screen
 * from main_alert_pre3 and fills it itself. From API 11 it shows headers and hands each page to
 * AlertStockPreference, passing the row URI in the fragment intent. The row URI lives in the
 * intent data: without one, the activity inserts a fresh row and stores its URI there, and
 * onSaveInstanceState keeps it across recreation. Edits are written to the row as they happen,
 * while leaving is guarded: back requires a name, and finish asks before closing an alert that
 * still has the default name.
 */
package de.galvedex.smsflatrate.smsalert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import de.galvedex.smsflatrate.R;

import java.util.List;

@SuppressLint("NewApi")
public class MainAlertPreferencesActivity extends SherlockPreferenceActivity
		implements Preference.OnPreferenceChangeListener {

	/**
	 * Both fields are assigned in initPreferences. alertUri is also set by onCreate when it
	 * inserts a row, and by hasAlertName from the intent when it is still null.
	 */
	private ContentResolver contentResolver;
	private Uri alertUri;

	private CharSequence getFlashlightPatternTitle(int patternIndex) {
		return getResources().getStringArray(R.array.flashlight_pattern)[patternIndex];
	}

	/**
	 * Same fallback as in AlertStockPreference: with nothing stored, it writes the default alarm
	 * URI to the row. Here, a ringtone that cannot be resolved, or has no title, yields an empty
	 * title.
	 */
	private String getRingtoneTitle(String ringtoneUriString) {
		Uri ringtoneUri;
		if (ringtoneUriString == null) {
			ringtoneUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			ContentValues values = new ContentValues();
			values.put("ringtone_selected",
					ringtoneUri.toString());
			contentResolver.update(alertUri, values, null, null);
		} else {
			ringtoneUri = Uri.parse(ringtoneUriString);
		}
		Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
		String title;
		if (ringtone == null) {
			title = "";
		} else {
			title = ringtone.getTitle(this);
			if (TextUtils.isEmpty(title))
				title = "";
		}
		return title;
	}

	private CharSequence getVibrationPatternLabel(int patternIndex) {
		return getResources().getStringArray(R.array.vibration_pattern)[patternIndex];
	}
	
	/**
	 * Sets up the screen below API 11. It uses the intent's row or inserts an empty one, and
	 * writes the URI back to the intent so that the later check in onCreate sees it and does not
	 * insert a second row. Inflation must come before the loaders, because they look up
	 * preferences by key.
	 */
	private void initPreferences() {		
		alertUri = getIntent().getData();
		if(alertUri == null)
			alertUri = getContentResolver().insert(AlarmContract.CONTENT_URI, null);
		getIntent().setData(alertUri);
		
		contentResolver = getContentResolver();
		addPreferencesFromResource(R.xml.main_alert_pre3);

		loadGeneralSettings();
		loadNotificationSettings();
	}
	
	/**
	 * Same filling as in AlertStockPreference, with CheckBoxPreference casts that also work on
	 * older platforms.
	 */
	private void loadGeneralSettings() {
		Cursor cursor = contentResolver.query(alertUri, null, null, null, null);

		if (cursor.moveToNext()) {
			Preference preference = findPreference("activate");
			preference.setOnPreferenceChangeListener(this);
			((CheckBoxPreference) preference).setChecked(cursor.getInt(cursor
					.getColumnIndex("activ")) == 1);

			preference = findPreference("name");
			preference.setOnPreferenceChangeListener(this);
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			((EditTextPreference) preference).setText(name);
			preference.setSummary(name);

			preference = findPreference("active_number_filter");
			preference.setOnPreferenceChangeListener(this);
			((CheckBoxPreference) preference)
					.setChecked(cursor.getInt(cursor
							.getColumnIndex("numberfilter_activ")) == 1);

			preference = findPreference("number_filter");
			preference.setOnPreferenceChangeListener(this);
			String numberFilter = cursor.getString(cursor
					.getColumnIndex("numberfilter"));
			((EditTextPreference) preference).setText(numberFilter);
			if (!TextUtils.isEmpty(numberFilter))
				preference.setSummary(numberFilter);
			else
				preference.setSummary(R.string.savelike0049);

			preference = findPreference("active_word_filter");
			preference.setOnPreferenceChangeListener(this);
			((CheckBoxPreference) preference)
					.setChecked(cursor.getInt(cursor
							.getColumnIndex("wordfilter_active")) == 1);

			preference = findPreference("word_filter");
			preference.setOnPreferenceChangeListener(this);
			String wordFilter = cursor.getString(cursor
					.getColumnIndex("wordfilter"));
			((EditTextPreference) preference).setText(wordFilter);
			preference.setSummary(wordFilter);
		}
		cursor.close();
	}
	
	/**
	 * Same as the fragment's notification loader, except that flashlight support comes from
	 * hasFlashlight's package-manager feature check instead of opening the camera.
	 */
	private void loadNotificationSettings() {
		Cursor cursor = contentResolver.query(alertUri, null, null, null, null);

		if (cursor.moveToFirst()) {
			Preference preference = findPreference("active_sound");
			preference.setOnPreferenceChangeListener(this);
			((CheckBoxPreference) preference).setChecked(cursor.getInt(cursor
					.getColumnIndex("ringtone_activ")) == 1);

			preference = findPreference("sound");
			preference.setOnPreferenceChangeListener(this);
			String ringtoneUriString = cursor.getString(cursor
					.getColumnIndex("ringtone_selected"));
			((RingtonePreference) preference)
					.setSummary(getRingtoneTitle(ringtoneUriString));
			((RingtonePreference) preference)
					.setDefaultValue(ringtoneUriString);

			if (hasVibrator()) {
				preference = findPreference("active_vibration");
				preference.setOnPreferenceChangeListener(this);
				((CheckBoxPreference) preference)
						.setChecked(cursor.getInt(cursor
								.getColumnIndex("vibrate_active")) == 1);

				preference = findPreference("vibration");
				preference.setOnPreferenceChangeListener(this);
				((ListPreference) preference).setValueIndex(cursor
						.getInt(cursor
								.getColumnIndex("vibrate_patter")));

				((ListPreference) preference)
						.setEntries(R.array.vibration_pattern);
				((ListPreference) preference).setEntryValues(new String[] { "0",
						"1", "2", "3" });

				// set summary
				((ListPreference) preference)
						.setSummary(getVibrationPatternLabel(cursor
								.getInt(cursor
										.getColumnIndex("vibrate_patter"))));
				((ListPreference) preference).setValue(cursor.getString(cursor
						.getColumnIndex("vibrate_patter")));
			} else
				findPreference("active_vibration").setEnabled(false);

			if (hasFlashlight()) {
				preference = findPreference("active_flashlight");
				preference.setOnPreferenceChangeListener(this);
				((CheckBoxPreference) preference).setChecked(cursor
						.getInt(cursor
								.getColumnIndex("flashligt_active")) == 1);

				preference = findPreference("flashlight");
				preference.setOnPreferenceChangeListener(this);
				((ListPreference) preference).setValueIndex(cursor
						.getInt(cursor
								.getColumnIndex("vibrate_patter")));

				((ListPreference) preference)
						.setEntries(R.array.flashlight_pattern);
				((ListPreference) preference).setEntryValues(new String[] { "0",
						"1", "2", "3" });

				// set summary
				((ListPreference) preference)
						.setSummary(getFlashlightPatternTitle(cursor
								.getInt(cursor
										.getColumnIndex("flashlight_pattern"))));
				String flashlightPattern = cursor
						.getString(cursor
								.getColumnIndex("flashlight_pattern"));
				((ListPreference) preference).setValue(flashlightPattern);
			} else
				findPreference("active_flashlight").setEnabled(false);
		}
		cursor.close();
	}
	
	/**
	 * The version test is strictly greater than HONEYCOMB. On SDK 14 it asks the hardware through
	 * hasVibrator; on SDK 11 and below it only checks that the service lookup returned something.
	 */
	@SuppressLint("NewApi")
	private boolean hasVibrator() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? vibrator.hasVibrator()
				: vibrator != null ? true : false;
	}

	/**
	 * Reports the platform's camera-flash feature without touching the camera.
	 */
	private boolean hasFlashlight() {
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	/**
	 * Returns false only when the row exists and its name is null or empty; a row that cannot be
	 * found counts as named, so back is not blocked. The cursor is closed in finally, including
	 * after the early return.
	 */
	private boolean hasAlertName() {
		if(alertUri == null)
			alertUri = getIntent().getData();
		Cursor cursor = getContentResolver().query(alertUri, null, null, null, null);
		try {
			if(cursor.moveToFirst())
				return !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("name")));
			return true;
		} finally {
			cursor.close();
		}
	}
	
	// finish without check hasAlertName
	public void finishWithoutCheck() {
		// Calls the base finish directly and bypasses the dialog that this class's finish may
		// show.
		super.finish();
	}

	/**
	 * If the stored name equals the unbenannt string, the activity stays open and shows a dialog
	 * whose buttons are handled by ConfirmDeleteListener and KeepAlertListener; any other name
	 * closes it at once. A null cursor or an empty result also closes it. The cursor is closed
	 * after either branch.
	 */
	@Override
	public void finish() {
		Cursor cursor = getContentResolver().query(alertUri == null?getIntent().getData():alertUri, null, null, null, null);
		if(cursor!=null && cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("name")).equals(getResources().getString(R.string.unbenannt)))
			new AlertDialog.Builder(this)
			.setNegativeButton(R.string.back, new ConfirmDeleteListener(this))
			.setPositiveButton(R.string.save, new KeepAlertListener(this))
			.setMessage(R.string.deleteAlertMessage)
			.setTitle(R.string.save)
			.show();
		else
			super.finish();
		if(cursor != null)
			cursor.close();
	}
	
	/**
	 * Only AlertStockPreference may be started from a header; any other fragment class name is
	 * refused.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return AlertStockPreference.class.getName().equals(fragmentName);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Below API 11, back is blocked with a toast while the name is empty. From API 11, the toast
	 * appears only when the name is empty and the header list is showing. Inside a single page,
	 * where headers are hidden, back proceeds so the user can return to the headers.
	 */
	@Override
	public void onBackPressed() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if(hasAlertName())
				super.onBackPressed();
			else
				Toast.makeText(this, R.string.setAlertName, Toast.LENGTH_LONG).show();
		} else {
			if(!hasAlertName() && !onIsHidingHeaders())
				Toast.makeText(this, R.string.setAlertName, Toast.LENGTH_LONG).show();
			else 
				super.onBackPressed();
		}
	}

	/**
	 * Each header's fragment must pass isValidFragment to be shown.
	 */
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.main_alert_preference, target);
	}

	/**
	 * The order matters. First the saved URI is restored into the intent, then the flat screen is
	 * built below API 11, and only then is a row inserted if the intent still has none. Below API
	 * 11, initPreferences has already set the data, so the insert happens only on the header path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity (after a rotation) gets the launching intent again: it keeps
		// editing the row it had.
		if(savedInstanceState != null)
			getIntent().setData((Uri) savedInstanceState.getParcelable("alertUri"));
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			initPreferences();
		
		if(getIntent().getData() == null) {
			Intent intent = new Intent();
			alertUri = getContentResolver().insert(
					AlarmContract.CONTENT_URI, null);
			intent.setData(alertUri);
			// The replacement intent carries only the new row URI, not the launching intent's
			// action or extras.
			setIntent(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The intent data is the row URI on both paths, so this is what onCreate restores after
		// recreation.
		outState.putParcelable("alertUri", getIntent().getData());
	}

	/**
	 * Attached only by the loaders in initPreferences, so it handles edits on the single-screen
	 * path; the header pages use AlertStockPreference's listener.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("activate")) {
			boolean activate = (Boolean) newValue;
			ContentValues values = new ContentValues();
			values.put("activ", activate);
			contentResolver.update(alertUri, values, null, null);
		} else if (key.equals("name")) {
			String alertName = (String) newValue;
			preference.setSummary(alertName);
			ContentValues values = new ContentValues();
			values.put("name", alertName);
			contentResolver.update(alertUri, values, null, null);
		} else if (key.equals("active_number_filter")) {
			boolean active_number_filter = (Boolean) newValue;
			ContentValues values = new ContentValues();
			values.put("numberfilter_activ",
					active_number_filter);
			contentResolver.update(alertUri, values, null, null);
		} else if (key.equals("number_filter")) {
			String numberfilter = (String) newValue;
			// A leading "00" becomes "+"; for example, "0041" is shown and stored as "+41".
			if (numberfilter.startsWith("00"))
				numberfilter = numberfilter.replaceFirst("00", "+");
			if (!TextUtils.isEmpty(numberfilter)) {
				preference.setSummary(numberfilter);
				ContentValues values = new ContentValues();
				values.put("numberfilter", numberfilter);
				contentResolver.update(alertUri, values, null, null);
			} else {
				preference.setSummary(R.string.savelike0049);
				ContentValues values = new ContentValues();
				values.put("numberfilter", numberfilter);
				contentResolver.update(alertUri, values, null, null);
			}
		} else if (key.equals("active_word_filter")) {
			boolean active_word_filter = (Boolean) newValue;
			ContentValues values = new ContentValues();
			values.put("wordfilter_active",
					active_word_filter);
			contentResolver.update(alertUri, values, null, null);
		} else if (key.equals("word_filter")) {
			String wordfilter = ((String) newValue);
			ContentValues values = new ContentValues();
			values.put("wordfilter", wordfilter);
			contentResolver.update(alertUri, values, null, null);
			preference.setSummary(wordfilter);
		} else if (key.equals("active_sound")) {
			boolean active_sound = (Boolean) newValue;
			ContentValues values = new ContentValues();
			values.put("ringtone_activ", active_sound);
			contentResolver.update(alertUri, values, null, null);
		} else if (key.equals("sound")) {
			String ringtoneUriString = (String) newValue;
			preference.setSummary(getRingtoneTitle(ringtoneUriString));
			ContentValues values = new ContentValues();
			values.put("ringtone_selected", ringtoneUriString);
			contentResolver.update(alertUri, values, null, null);
		} else if (key.equals("active_vibration")) {
			boolean active_vibration = (Boolean) newValue;
			ContentValues values = new ContentValues();
			values.put("vibrate_active", active_vibration);
			contentResolver.update(alertUri, values, null, null);
		} else if (key.equals("vibration")) {
			String vibrationPattern = ((String) newValue);
			preference.setSummary(getVibrationPatternLabel(Integer
					.parseInt(vibrationPattern)));
			ContentValues values = new ContentValues();
			values.put("vibrate_patter", vibrationPattern);
			contentResolver.update(alertUri, values, null, null);
		} else if (key.equals("active_flashlight")) {
			boolean active_flashlight = (Boolean) newValue;
			ContentValues values = new ContentValues();
			values.put("flashligt_active", active_flashlight);
			contentResolver.update(alertUri, values, null, null);
		} else if (key.equals("flashlight")) {
			String flashlightPattern = ((String) newValue);
			ContentValues values = new ContentValues();
			values.put("flashlight_pattern", flashlightPattern);
			contentResolver.update(alertUri, values, null, null);
			preference.setSummary(getFlashlightPatternTitle(Integer
					.parseInt(flashlightPattern)));
		}
		return true;
	}
		
	/**
	 * Builds the same intent the framework would, then copies this activity's row URI into it,
	 * where AlertStockPreference reads it back from getActivity().getIntent(). With a resultTo
	 * fragment, the page is started for a result delivered to that fragment.
	 */
	@Override
	@SuppressLint("NewApi")
	public void startWithFragment(String fragmentName, Bundle args, Fragment resultTo, int resultRequestCode, int titleRes, int shortTitleRes) {
		Intent intent = onBuildStartFragmentIntent(fragmentName, args, titleRes, shortTitleRes);
		intent.setData(getIntent().getData()); 
		if(resultTo==null) {
			startActivity(intent);
		} else {
			resultTo.startActivityForResult(intent, resultRequestCode);
		}
	}

}
