/*
 * Runs an HTTPS GET through SecureHttpClient and returns the body decoded as UTF-8; a URL not
 * already starting with "https" has its first "http" replaced. Request failures propagate to the
 * caller.
 */
package de.galvedex.smsflatrate.utils;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SecureHttpFetcher {
	public static String fetchHttps(String url, Context context) throws Exception {
		// force https: only the scheme changes
		if (!url.startsWith("https")) {
			url = url.replaceFirst("http", "https");
		}

		DefaultHttpClient client = new SecureHttpClient(context);
		HttpGet get = new HttpGet(url);

		HttpResponse response = client.execute(get);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
