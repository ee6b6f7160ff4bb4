// Stand-in for the system's AsyncQueryHandler: Robolectric's own shadow answers a query at once, inside startQuery,
// where Android runs it on a worker thread and delivers the result later on the caller's looper. This shadow
// implements nothing, so the framework's own AsyncQueryHandler runs. Tests name it: @Config(shadows = AsyncQueries.class).
package standin;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

@Implements(AsyncQueryHandler.class)
public class AsyncQueries {
}
