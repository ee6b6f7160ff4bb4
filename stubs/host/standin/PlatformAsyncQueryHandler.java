// Host part: Robolectric's own shadow of android.content.AsyncQueryHandler runs each query at once inside startQuery and
// calls onQueryComplete before startQuery returns; the platform runs it on its worker thread and delivers the result
// through the caller's looper later. This shadow has no methods of its own, so the platform's code runs unchanged.
// Registered in src/test/resources/robolectric.properties (shadows=).
package standin;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

@Implements(AsyncQueryHandler.class)
public class PlatformAsyncQueryHandler {
}
