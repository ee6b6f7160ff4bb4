/*
 * Reads the whole response of a URLConnection into a growing byte buffer and decodes it with the
 * platform default charset.
 */
package de.galvedex.smsflatrate.utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Fetches the content of a given url.
 */
public class UrlFetcher {
	public static String fetchUrl(String url) throws Exception {

		URL newUrl;
		try {
			newUrl = new URL(url);
			URLConnection urlConnection = newUrl.openConnection();
			InputStream is = urlConnection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;
			// The buffer starts at 50 bytes and grows as bytes arrive; the loop ends at end of
			// stream.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			/* Convert the Bytes read to a String. */
			return new String(baf.toByteArray());
		} catch (Exception e) {
			// Any failure reaches the caller as a plain Exception whose message is the original
			// exception's toString.
			throw new Exception(e.toString());
		}
	}
}
