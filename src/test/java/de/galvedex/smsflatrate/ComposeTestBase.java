package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import de.galvedex.smsflatrate.provider.GroupColumns;

/** Helpers of the tests of writing a message (ConversationListFragment). */
public abstract class ComposeTestBase extends AppTestBase {
	protected StartActivity activity;

	protected ConversationListFragment shown() {
		return (ConversationListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Starts the app and opens a new message from the menu. */
	protected ConversationListFragment newMessage() {
		activity = start(null);
		menu(activity, R.id.newsms);
		return shown();
	}

	/** Starts the app and taps the first conversation of the list. */
	protected ConversationListFragment openFirstConversation() {
		if (activity == null)
			activity = start(null);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(0);
		settle();
		return shown();
	}

	/** A group of the app's own groups table, as the group sync stores it. */
	protected void addGroup(String name, int members) {
		ContentValues group = new ContentValues();
		group.put("display_name", name);
		group.put("_count", members);
		resolver.insert(GroupColumns.CONTENT_URI, group);
	}

	protected static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The intent of the activity the app started for a result, of the given class. */
	protected Intent startedForResult(Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Hands the finished activity's result back to the app, as the system does. */
	protected void returnResult(Intent started, Activity finished) {
		shadowOf(activity).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		settle();
	}
}
