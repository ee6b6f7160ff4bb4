package de.galvedex.smsflatrate;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadow runs AsyncQueryHandler queries at once, inside startQuery; a phone runs them on a worker thread
 * and delivers the result later through the caller's looper. This shadow shadows nothing, so the framework's own class runs
 * as on a phone (its worker looper is made anew for each test).
 */
@Implements(AsyncQueryHandler.class)
public class RealAsyncQueryHandler {
	@Resetter
	public static void reset() {
		ReflectionHelpers.setStaticField(AsyncQueryHandler.class, "sLooper", null);
	}
}
