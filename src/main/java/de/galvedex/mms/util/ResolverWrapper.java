package de.galvedex.mms.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public final class ResolverWrapper {

	private ResolverWrapper() {
	}

	/** Updates the rows through the resolver and returns how many changed. */
	public static int update(Context context, ContentResolver resolver, Uri uri,
			ContentValues values, String where, String[] selectionArgs) {
		return resolver.update(uri, values, where, selectionArgs);
	}
}
