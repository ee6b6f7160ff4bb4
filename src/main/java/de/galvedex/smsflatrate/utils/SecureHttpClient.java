package de.galvedex.smsflatrate.utils;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The client of SecureHttpFetcher: a DefaultHttpClient with its default
 * schemes (http on 80, https on 443 with the system's trusted certificates).
 */
public class SecureHttpClient extends DefaultHttpClient {

	public SecureHttpClient(Context context) {
		super();
	}
}
