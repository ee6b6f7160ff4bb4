// Host part: Robolectric's own shadow of android.content.AsyncQueryHandler runs each query at once, inside startQuery,
// and calls onQueryComplete before startQuery returns; a phone runs it on the handler's worker thread and delivers the
// result later through the caller's looper. This shadow shadows nothing, so the platform's own class runs as on a phone;
// its worker looper is made anew for each test. The tests and the start name it: @Config(shadows = ...).
package standin;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(AsyncQueryHandler.class)
public class PlatformAsyncQueryHandler {
	@Resetter
	public static void reset() {
		ReflectionHelpers.setStaticField(AsyncQueryHandler.class, "sLooper", null);
	}
}
