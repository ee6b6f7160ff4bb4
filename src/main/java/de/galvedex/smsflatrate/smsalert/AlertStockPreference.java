/*
 * Shows one page of an alert's settings inside a preference fragment. The fragment takes the
 * alert's row URI from the host activity's intent and inflates the XML named by its "resource"
 * argument. It then fills either the general or the notification preferences from one query on
 * that row. Each filled preference gets this fragment as its change listener, and
 * onPreferenceChange writes each accepted edit straight back to the same row, refreshing the
 * summary where one is shown. onActivityCreated must run before any loader or listener, since it
 * sets the two fields they all share.
 */
package de.galvedex.smsflatrate.smsalert;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.preference.TwoStatePreference;
import android.text.TextUtils;

import de.galvedex.smsflatrate.R;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class AlertStockPreference extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Assigned in onActivityCreated and used by every query and update in this class; both are
	 * null before that.
	 */
	private ContentResolver contentResolver;
	/**
	 * Updates pass a null selection, so each one targets only the row this URI names.
	 */
	private Uri alertUri;

	/**
	 * Maps a stored index to its label by position in the flashlight_pattern array; an index
	 * outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private CharSequence getFlashlightPatternTitle(int patternIndex) {
		return getResources().getStringArray(R.array.flashlight_pattern)[patternIndex];
	}

	/**
	 * Returns the display title of the alert's ringtone. When nothing is stored (null), it falls
	 * back to the default alarm sound and also writes that URI into ringtone_selected, so even
	 * reading a title can change the row.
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
		// getRingtone and getTitle both need the activity, so this only works while the fragment
		// is attached.
		return RingtoneManager.getRingtone(getActivity(), ringtoneUri)
				.getTitle(getActivity());
	}

	/**
	 * Fills the general page from the first row of the query. The three switches read integer
	 * columns in which 1 means on and any other value means off. The name and the two filters get
	 * both their edit text and their summary. If the cursor has no row, nothing is set and no
	 * listener is attached.
	 */
	private void loadGeneralSettings() {
		Cursor cursor = contentResolver.query(alertUri, null, null, null, null);

		if (cursor.moveToNext()) {
			Preference preference = findPreference("activate");
			preference.setOnPreferenceChangeListener(this);
			((TwoStatePreference) preference).setChecked(cursor.getInt(cursor
					.getColumnIndex("activ")) == 1);

			preference = findPreference("name");
			preference.setOnPreferenceChangeListener(this);
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			((EditTextPreference) preference).setText(name);
			preference.setSummary(name);

			preference = findPreference("active_number_filter");
			preference.setOnPreferenceChangeListener(this);
			((TwoStatePreference) preference)
					.setChecked(cursor.getInt(cursor
							.getColumnIndex("numberfilter_activ")) == 1);

			preference = findPreference("number_filter");
			preference.setOnPreferenceChangeListener(this);
			String numberFilter = cursor.getString(cursor
					.getColumnIndex("numberfilter"));
			((EditTextPreference) preference).setText(numberFilter);
			// An empty or null number filter shows the savelike0049 string instead of a blank
			// summary, the same text onPreferenceChange shows after the filter is cleared.
			if (!TextUtils.isEmpty(numberFilter))
				preference.setSummary(numberFilter);
			else
				preference.setSummary(R.string.savelike0049);

			preference = findPreference("active_word_filter");
			preference.setOnPreferenceChangeListener(this);
			((TwoStatePreference) preference)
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
	 * Same lookup as the flashlight label, but against the vibration_pattern array.
	 */
	private CharSequence getVibrationPatternLabel(int patternIndex) {
		return getResources().getStringArray(R.array.vibration_pattern)[patternIndex];
	}

	/**
	 * Fills the notification page. The sound preferences are always loaded. The vibration and
	 * flashlight groups are filled only when the device reports that hardware; otherwise their
	 * master switch is disabled and gets no listener.
	 */
	private void loadNotificationSettings() {
		Cursor cursor = contentResolver.query(alertUri, null, null, null, null);

		if (cursor.moveToFirst()) {
			Preference preference = findPreference("active_sound");
			preference.setOnPreferenceChangeListener(this);
			((TwoStatePreference) preference)
					.setChecked(cursor.getInt(cursor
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
				((TwoStatePreference) preference)
						.setChecked(cursor.getInt(cursor
								.getColumnIndex("vibrate_active")) == 1);

				// Entries come from vibration_pattern, and the entry values "0" to "3" are the
				// index as text, so a choice parses back into the same integer that is stored; for
				// example, picking the third entry delivers "2". Summary and value are both read
				// from vibrate_patter.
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

			// Same layout as the vibration group; the summary and the final value are read from
			// flashlight_pattern.
			if (hasFlashlight()) {
				preference = findPreference("active_flashlight");
				preference.setOnPreferenceChangeListener(this);
				((TwoStatePreference) preference).setChecked(cursor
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
				((ListPreference) preference).setValue(cursor.getString(cursor
						.getColumnIndex("flashlight_pattern")));
			} else
				findPreference("active_flashlight").setEnabled(false);
		}
		// Reached whether or not the cursor had a row, so the cursor is closed on both paths.
		cursor.close();
	}

	private boolean hasVibrator() {
		Vibrator vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		return vibrator.hasVibrator();
	}

	// opens the camera to check whether it supports torch mode
	private boolean hasFlashlight() {
		// The result stays false unless each step succeeds: the camera opens, its parameters are
		// read, flash modes are listed and torch is among them. Every branch releases the camera
		// before returning.
		boolean flashlight = false;
		Camera camera = Camera.open();
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			if (params == null)
				camera.release();
			else {
				List<String> flashModes = params.getSupportedFlashModes();
				if (flashModes == null)
					camera.release();
				else {
					params.getFlashMode();
					if (!flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
						camera.release();
					else {
						camera.release();
						flashlight = true;
					}
				}
			}
		}
		return flashlight;
	}

	/**
	 * Runs once the host activity exists. The row URI is the intent data that the host copies into
	 * the fragment's launching intent. The "resource" argument names an XML file in this package,
	 * which getIdentifier resolves to its id before inflation.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		alertUri = getActivity().getIntent().getData();
		contentResolver = getActivity().getContentResolver();

		String resourceName = getArguments().getString("resource");
		int preferenceResourceId = getActivity().getResources().getIdentifier(
				resourceName, "xml", getActivity().getPackageName());
		addPreferencesFromResource(preferenceResourceId);

		// Chooses the loader by the resolved id, so a resource of "alert_general" leads to
		// loadGeneralSettings. Any other page is inflated without a loader and without listeners.
		switch (preferenceResourceId) {
		case R.xml.alert_general:
			loadGeneralSettings();
			break;

		case R.xml.alert_notification:
			loadNotificationSettings();
			break;

		default:
			break;
		}
	}

	/**
	 * Dispatches on the preference key, and each branch writes one column of the alert row. Keys
	 * and columns differ: for example, "activate" is stored in "activ" and "vibration" in
	 * "vibrate_patter". Switch values arrive as Boolean, list and text values arrive as String.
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
			// A leading "00" is turned into "+" once; for example, "0049301234" becomes
			// "+49301234" before it is shown and stored.
			if (numberfilter.startsWith("00"))
				numberfilter = numberfilter.replaceFirst("00", "+");
			// Both branches store the value. Only the summary differs, and an empty filter shows
			// savelike0049.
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
			// The title is looked up from the new URI string before the row is updated with it.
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
			// The value is the pattern index as text and is parsed to pick the label; "1" shows
			// the second vibration_pattern entry and stores "1".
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
			values.put("flashlight_pattern",
					flashlightPattern);
			contentResolver.update(alertUri, values, null, null);
			preference.setSummary(getFlashlightPatternTitle(Integer
					.parseInt(flashlightPattern)));
		}
		// Returning true accepts every change, so each preference also takes the new value; no
		// input is rejected here.
		return true;
	}
}
