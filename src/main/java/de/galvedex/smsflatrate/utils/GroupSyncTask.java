/*
 * Downloads the list of groups from the gateway on a background thread, rebuilds the group table
 * from it and shows a toast with the outcome. doInBackground hands off to loadGroups, which
 * fetches the list, clears the table, and then for each entry parses the name and count, fetches
 * its members and writes a row. onProgressUpdate and onPostExecute forward to updateProgress and
 * showResult on the UI thread. Settings.isSafetyEnabled picks HTTPS or plain HTTP for both the
 * list request and each per-group request.
 */
package de.galvedex.smsflatrate.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.preferences.Settings;
import de.galvedex.smsflatrate.provider.GroupColumns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GroupSyncTask extends AsyncTask<String, Integer, GroupEntry[]> {

	private Context context;
	ContentResolver contentResolver;

	public GroupSyncTask(Context context) {
		this.context = context;
		contentResolver = context.getContentResolver();
	}

	private String groupsUrl() {
		return "http://www.smsflatrate.net/appkey.php?appkey="
				+ Settings.getAppKey(context) + "&lizenz=" + Settings.getAppId()
				+ "&aid=YOUR_AID&request=groups";
	}

	/**
	 * Percent-encodes the name as ISO-8859-1 and appends it to the list URL that the safety flag
	 * selects; if the charset is unsupported, the raw name is used.
	 */
	private String groupUrl(String name) {
		try {
			name = URLEncoder.encode(name, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
		}
		return Settings.isSafetyEnabled(context) ?

		secureGroupsUrl() + "&name=" + name :

		groupsUrl() + "&name=" + name;
	}

	private String secureGroupsUrl() {
		return "https://www.smsflatrate.net/appkey.php?appkey="
				+ Settings.getAppKey(context) + "&lizenz=" + Settings.getAppId()
				+ "&aid=YOUR_AID&request=groups";
	}

	/**
	 * Returns null instead of throwing, so a group whose members can't be fetched keeps null
	 * members.
	 */
	private String fetchContent(String url) {
		String response = null;
		try {
			response = Settings.isSafetyEnabled(context) ? SecureHttpFetcher
					.fetchHttps(url, context) : UrlFetcher.fetchUrl(url);
		} catch (Exception e) {

		}
		return response;
	}

	/**
	 * A null result means the list request failed, came back empty or returned 231, and any
	 * non-null array counts as success.
	 */
	protected void showResult(GroupEntry[] result) {
		if (result == null) {
			Toast.makeText(context, R.string.NoGroups, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, R.string.GroupsAktualisiert,
					Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

	protected void updateProgress(Integer... values) {
		super.onProgressUpdate(values);
	}

	protected GroupEntry[] loadGroups(String... params) {
		GroupEntry[] groups = null;
		String response = null;
		try {
			response = Settings.isSafetyEnabled(context) ? SecureHttpFetcher
					.fetchHttps(secureGroupsUrl(), context) : UrlFetcher
					.fetchUrl(groupsUrl());
		} catch (Exception e) {

		}
		// These early returns happen before the delete, so the existing group table is kept.
		if (response == null || response.equals("") || response.equals("231")) {
			return groups;
		}

		/*
		 * Format: name(count);
		 */
		String[] split = response.split(";");
		contentResolver.delete(GroupColumns.CONTENT_URI, null, null);
		groups = new GroupEntry[split.length];
		for (int i = 0; i < split.length; i++) {
			publishProgress(i);
			String s = split[i];
			groups[i] = new GroupEntry();
			// Example: the entry "Team(12)" gives the name "Team" and the count 12.
			groups[i].name = s.substring(0, s.indexOf("("));
			groups[i].count = Integer.valueOf(s.substring(s.indexOf("(") + 1,
					s.indexOf(")")));

			// now fetch members
			groups[i].members = fetchContent(groupUrl(groups[i].name));

			// now put in table :)
			ContentValues groupValues = new ContentValues();
			groupValues.put("display_name", groups[i].name);
			groupValues.put("_count", groups[i].count);

			// Inserts only when no row with this display name was updated, so a name that repeats
			// in the response ends as one row holding the last count.
			try {
				if (contentResolver.update(GroupColumns.GROUPS_PREFIX_URI,
						groupValues, "display_name = ?",
						new String[] { groups[i].name }) == 0) {
					contentResolver.insert(GroupColumns.GROUPS_PREFIX_URI,
							groupValues);
				}
			} catch (NullPointerException e) {
			}
		}

		return groups;
	}

	@Override
	protected GroupEntry[] doInBackground(String... params) {
		return loadGroups(params);
	}

	@Override
	protected void onPostExecute(GroupEntry[] result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
}
