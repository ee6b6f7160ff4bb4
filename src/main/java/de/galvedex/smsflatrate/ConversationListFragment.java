/*
 * Shows either one SMS conversation or a new-message screen with a recipient picker, plus a
 * compose box whose messages go out through SmsSendThread. onActivityCreated picks the mode from
 * fragment arguments, a VIEW intent or saved state, wires the compose box, and then opens the
 * thread or shows the recipient editor. The thread's messages are queried into a
 * ConversationAdapter; the recipient suggestions come from loader 0. Sending goes through
 * sendToThread or sendToRecipients, which may divert to a dialog instead of sending and always
 * reset the schedule state afterwards. onResume registers two broadcast receivers and onPause
 * saves a draft and unregisters them, while onSaveInstanceState carries text, thread id, delete
 * selection and recipients across recreation.
 */
package de.galvedex.smsflatrate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.galvedex.smsflatrate.adapter.ContactSelectAdapter;
import de.galvedex.smsflatrate.adapter.ConversationAdapter;
import de.galvedex.smsflatrate.adapter.PhoneEntry;
import de.galvedex.smsflatrate.adapter.PhoneEntryAdapter;
import de.galvedex.smsflatrate.adapter.TemplateAdapter;
import de.galvedex.smsflatrate.map.MapIntent;
import de.galvedex.smsflatrate.preferences.About;
import de.galvedex.smsflatrate.preferences.MyPreferenceActivity;
import de.galvedex.smsflatrate.preferences.Settings;
import de.galvedex.smsflatrate.preferences.ValueListener;
import de.galvedex.smsflatrate.provider.GroupColumns;
import de.galvedex.smsflatrate.provider.NumberColumns;
import de.galvedex.smsflatrate.receiver.SmsReceiver;
import de.galvedex.smsflatrate.smsalert.AlarmActivity;
import de.galvedex.smsflatrate.utils.ContactState;
import de.galvedex.smsflatrate.utils.SmileyParser;
import de.galvedex.smsflatrate.utils.SmsMessage;
import de.galvedex.smsflatrate.utils.SmsProviderHelper;
import de.galvedex.smsflatrate.utils.SmsSendThread;
import de.galvedex.smsflatrate.view.ContactManager;
import de.galvedex.smsflatrate.view.RadioButtonCenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("deprecation")
public class ConversationListFragment extends SherlockListFragment 
implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemLongClickListener,
		RadioGroup.OnCheckedChangeListener, ValueListener {

	/**
	 * Recipient id string of the current thread, taken from the arguments, the conversations
	 * provider or SmsProviderHelper.
	 */
	String recipients;

	AutoCompleteTextView contactsInput;
	ContactManager contactManager;
	/**
	 * Static, so it holds the compose field of whichever instance ran setupSmsBox last; every send
	 * and draft path reads the text from here.
	 */
	static EditText messageInput;
	GridView smileyGrid;
	RadioGroup featureGroup;
	TextView counterView;

	ActionMode actionMode;
	/**
	 * One callback object is reused for every delete action mode, whether started by a long click
	 * or by restoreActionMode.
	 */
	private ActionMode.Callback actionModeCallback = new ActionModeCallback(this);
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
	 * fragment is resumed.
	 */
	private BroadcastReceiver smsReceiver = new IncomingSmsReceiver(this);
	private SelectionListener selectionListener;
	private ClearTextReceiver sendDoneReceiver = new ClearTextReceiver(this);
	private static ImageButton sendButton;
	static ActionBar actionBar;
	private RelativeLayout newSmsLayout;
	static RelativeLayout headerLayout;
	/**
	 * When non-null with flag set, the next send is timed at its date; both send paths reset it to
	 * null afterwards. Being static, it outlives a recreated fragment, which is why setupSmsBox
	 * checks it for the send icon.
	 */
	private static ConversationState scheduleInfo;
	static QuickContactBadge contactBadge;
	static TextView headerTitle;
	static ListView threadListView;
	static TextView hintView;

	/**
	 * Results of getInputMode, which can also return -1 when a new message has neither recipients
	 * nor text.
	 */
	public static int MODE_TEXT = 0;
	public static int MODE_EMPTY = 1;
	public static int MODE_NEW_CONTACT = 2;
	
	/**
	 * Stored under "actionmode" in saved state to mark an open delete mode; onSaveInstanceState
	 * writes 100 otherwise.
	 */
	static int ACTION_DELETE_CODE = 102;
	static int MSG_SET_TEXT = 2;
	static Handler uiHandler = new MessageHandler();

	/**
	 * A positive value is an existing thread; -1 marks the new-message view, which openThread,
	 * saveDraft and getInputMode test for.
	 */
	long threadId;
	/**
	 * Maps list position to message row id for the rows checked for deletion; the same instance is
	 * handed to ConversationAdapter.setCheckedStates so rows can draw their checked state.
	 */
	SparseArray<Long> selectedItems = new SparseArray<Long>();

	public static String[] SMS_COLUMNS = {
		"_id",
		"type",
		"body",
		"normalized_date",
		"address",
		"transport_type",
		"date",
		"status"
	};

	/**
	 * Bundle key under which onSaveInstanceState keeps the unsent text and onActivityCreated
	 * restores it.
	 */
	private static String DRAFT_KEY = "SMSBOXENTRY";


	/**
	 * Enables the options menu so onCreateOptionsMenu and onOptionsItemSelected are called.
	 */
	public ConversationListFragment() {
		setHasOptionsMenu(true);
	}

	// part count, remaining characters and the limit for the current length
	String buildCounterText(Editable editable) {
		// Each branch picks the smallest limit not yet exceeded, e.g. 200 characters fall into the
		// second branch and give "(2) 106|306", an empty field gives "(1) 160|160". The last
		// branch has no upper bound, so 1000 characters give "(6) -82|918".
		if (editable.length() < 161) {
			return "(1) " + (160 - editable.length()) + "|" + 160;
		} else if (editable.length() < 307) {
			return "(2) " + (306 - editable.length()) + "|" + 306;
		} else if (editable.length() < 459) {
			return "(3) " + (458 - editable.length()) + "|" + 458;
		} else if (editable.length() < 613) {
			return "(4) " + (612 - editable.length()) + "|" + 612;
		} else if (editable.length() < 766) {
			return "(5) " + (765 - editable.length()) + "|" + 765;
		} else {
			return "(6) " + (918 - editable.length()) + "|" + 918;
		}
	}

	/**
	 * Empty input gives an empty string; {"a","b"} with glue ", " gives "a, b".
	 */
	String joinStrings(String[] parts, String glue) {
		StringBuffer buffer = new StringBuffer();
		if (parts.length > 0) {
			buffer.append(parts[0]);
			for (int x = 1; x< parts.length; x++) {
				buffer.append(glue);
				buffer.append(parts[x]);
			}
		}
		return buffer.toString();
	}

	/**
	 * Called from the send-mode menu items; the stored number is what getSendMode returns to both
	 * send paths and to applyLengthLimit.
	 */
	private void saveSmsType(int type) {
		Settings.setSendMode(getActivity(), type);
	}

	/**
	 * Reads the keys written by onSaveInstanceState. It needs the list adapter and contactManager
	 * to exist already, which onActivityCreated ensures by calling openThread or
	 * showNewMessageView first.
	 */
	private void restoreActionMode(Bundle savedInstanceState) {
		if (savedInstanceState.getInt("actionmode") == ACTION_DELETE_CODE) {

			actionMode = getSherlockActivity().startActionMode(actionModeCallback);
			actionMode.setTitle(R.string.delete);

			int[] restoreArray = savedInstanceState.getIntArray("selectpos");
			long[] restoreIds = savedInstanceState.getLongArray("selected_ids");

			// Both arrays were written together with the same length, so index x pairs a list
			// position with its row id.
			for (int x = 0; x < restoreIds.length; x++) {
				selectedItems.put(restoreArray[x], restoreIds[x]);
			}


			ConversationAdapter adapter = (ConversationAdapter) getListAdapter();
			adapter.setCheckedStates(selectedItems);

			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			adapter.setSelectionMode(true, getListView());
		}

		// restore contacts if any
		if (savedInstanceState.containsKey("adapter_count")) {
			// Entries are stored under their positions "0", "1", ... and re-added in that order; a
			// state without data is skipped.
			for (int x = 0, l = savedInstanceState.getInt("adapter_count"); x < l; x++) {
				ContactState d = savedInstanceState.getParcelable(String.valueOf(x));
				if (d.data != null) {
					contactManager.addEntry(d.data);
				}
			}
		}
	}

	/**
	 * True as soon as one address carries the group wrapper that sendToRecipients puts around
	 * group entries; the loop stops at the first match.
	 */
	private boolean containsGroupTag(String[] addresses) {
		boolean containsGroup = false;
		for (String address: addresses) { 
			if (address.contains("<smsflatrategroup")) {
				containsGroup = true;
				break;
			}
		}
		return containsGroup;
	}

	/**
	 * A thread id already read from saved state takes precedence over the one in the arguments; a
	 * positive result shows the header, anything else the new-message view.
	 */
	private void loadThreadArgs(Bundle args) {
		if (threadId <= 0) {
			threadId = args.getLong("_id");
		}
		recipients = args.getString(StartActivity.recipientIdsKey);
		if (recipients == null) {
			recipients = SmsProviderHelper.getRecipientIds(getActivity(), threadId);
		}
		if (threadId > 0) {
			showThreadHeader();
		} else {
			showNewMessageView();
		}
	}

	// replaces local numbers by their stored area code form, true if any number is unknown
	private boolean hasUnknownAddresses(String[] addresses) {
		// Only the size of this list is used: it collects numbers that have no row in the number
		// table.
		ArrayList<String> result = new ArrayList<String>();
		for (int x = 0; x < addresses.length; x++) {
			// Numbers with an international prefix are left as they are and never count as
			// unknown.
			if (addresses[x].startsWith("00") || addresses[x].startsWith("+")) {
				continue;
			} else {
				Cursor areaCursor = getActivity().getContentResolver().query(NumberColumns.CONTENT_URI, new String[] {"address", "_id", "areacode"}, "address=?", new String[] {addresses[x]}, null);
				if (!areaCursor.moveToFirst()) {
					result.add(addresses[x]); 
				} else {
					// Writes into the caller's array, so the addresses of the SmsMessage are
					// rewritten in place before it is sent or handed to the dialog.
					addresses[x] = areaCursor.getString(2);
				}
				areaCursor.close();
			}
		}

		return result.size() !=0;
	}


	/**
	 * Builds a message from the thread's resolved addresses and the compose text, marked as timed
	 * when a schedule is active.
	 */
	private void sendToThread(long threadId) {
		SmsMessage sms = new SmsMessage();

		if (scheduleInfo != null && scheduleInfo.flag) {
			sms.timed = true;
			sms.timestamp = scheduleInfo.date.getTime();
		}
		sms.addresses = SmsProviderHelper.resolveAddresses(getActivity(), String.valueOf(threadId));
		sms.body = messageInput.getText().toString();

		int smsType = Integer.valueOf(Settings.getSendMode(getActivity()));

		// Only these send modes check that local numbers have a stored area code; other modes send
		// straight away.
		if (smsType == 2 || 
				smsType == 4 || 
				smsType == 11 || 
				smsType == 21 || 
				smsType == 30 ) {

			boolean containsGroup = containsGroupTag(sms.addresses);

			// hasUnknownAddresses runs before the group test, so addresses are rewritten to their
			// area code form even when a group tag is present. With an unknown number and no
			// group, dialog 9 receives the message and the text is cleared instead of sending.
			if (hasUnknownAddresses(sms.addresses) && !containsGroup) {
				Bundle args = new Bundle();
				args.putInt("DIALOGTYPE", 9);
				args.putParcelable("message", sms);
				MyAlertFragments.forConversations(this, args).show(getActivity().getSupportFragmentManager(), "dialog");
				messageInput.setText("");
				// Dropping the schedule here keeps the next message from being timed as well.
				if (scheduleInfo != null) {
					scheduleInfo = null;
					setScheduledDate(null);
				}
				return;
			}
		}

		// The message is handed to SmsSendThread; the delayed runnable from scheduleClearInput
		// runs after this call returns.
		new SmsSendThread(getActivity(), sms);
		scheduleClearInput();
		if (scheduleInfo != null) {
			scheduleInfo = null;
			setScheduledDate(null);
		}
	}

	/**
	 * Send modes 1, 2, 10, 11, 20 and 30 allow 1000 characters, all others 160; e.g. "3" gives 160
	 * and "10" gives 1000. Setting the array replaces every filter previously on the compose
	 * field.
	 */
	private void applyLengthLimit(String value) {		
		if(!(value.equals("1") || value.equals("2") || value.equals("10") || value.equals("11") || value.equals("20") || value.equals("30"))) {
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(160);
			messageInput.setFilters(filterArray);
		} else {			
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(1000);
			messageInput.setFilters(filterArray);
		}

	}

	/**
	 * Reveals the recipient editor, attaches its click, focus and touch listeners and starts
	 * loader 0, whose cursor swapLoaderCursor puts into the ContactSelectAdapter created here with
	 * no cursor.
	 */
	private void showNewMessageView() {
		newSmsLayout = (RelativeLayout) getActivity().findViewById(R.id.newsmsView);
		newSmsLayout.setVisibility(View.VISIBLE);
		contactsInput = (AutoCompleteTextView) newSmsLayout.findViewById(R.id.contacts);
		contactManager = (ContactManager) newSmsLayout.findViewById(R.id.contactManager);
		getSherlockActivity().getSupportLoaderManager();

		contactsInput.setOnItemClickListener(new ContactClickListener(this));

		contactsInput.setOnFocusChangeListener(new RecipientFocusListener(this));

		contactsInput.setOnTouchListener(new ContactPickerTouchListener(this));

		// swapLoaderCursor skips the swap while the input has no adapter yet, so a result
		// delivered before the adapter is set is not applied.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);

		ContactSelectAdapter adapter = new ContactSelectAdapter(getActivity(), null, false);
		contactsInput.setAdapter(adapter);
	}

	/**
	 * Draft loading runs on a separate thread so the provider query stays off the UI thread.
	 */
	private void loadContacts(){
		new DraftLoaderThread(this).start();
	}

	/**
	 * Must run before anything reads messageInput, counterView or sendButton; onActivityCreated
	 * calls it before restoring the draft text and applying the length limit.
	 */
	private void setupSmsBox() {

		LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.smsbox);

		//get and register to feature group radiogroup	      
		featureGroup = (RadioGroup) getActivity().findViewById(R.id.adds);
		//radiobutton listener
		featureGroup.setOnCheckedChangeListener(this);

		counterView = (TextView) layout.findViewById(R.id.counter);
		sendButton = ((ImageButton) layout.findViewById(R.id.messagebox_send));
		// A schedule kept in the static field from earlier shows the timed-send icon right away.
		if (scheduleInfo != null) {
			sendButton.setImageResource(R.drawable.ic_menu_time_send);	
		}
		sendButton.setOnClickListener(this);
		messageInput = ((EditText) layout.findViewById(R.id.smsedittext));
		messageInput.addTextChangedListener(new MessageTextWatcher(this));

	}

	/**
	 * Stacking from the bottom keeps the newest message in view; the list is also kept in the
	 * static threadListView.
	 */
	private void setupListView() { 
		getListView().setStackFromBottom(true);
		getListView().setDivider(null);
		threadListView = getListView();

		getListView().setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
		getListView().setOnItemLongClickListener(this);

	}

	/**
	 * Sends to the entries of the recipient editor and then switches the screen to the thread for
	 * that recipient set.
	 */
	private void sendToRecipients() {

		if (contactManager == null) {
			return;
		}

		String[] receiverNumbers = contactManager.getReceiverNumbers();

		if (receiverNumbers.length == 0) {
			Toast.makeText(getActivity(), R.string.noReceiver, Toast.LENGTH_LONG).show();
			return;
		}

		// Dialog 8 is shown and nothing is sent when the recipients are all groups and there is no
		// special entry.
		if (contactManager.hasNoSpecialEntry() && contactManager.allEntriesAreDrafts()) {
			Bundle args = new Bundle();
			args.putInt("DIALOGTYPE", 8);
			MyAlertFragments.forConversations(this, args).show(getActivity().getSupportFragmentManager(), "dialog");
			return;
		}

		boolean foundDraftEntry = false;
		boolean foundEntry = false;

		// Numbers and editor items are matched by index, so both must be in the same order; each
		// group entry is wrapped as "<smsflatrategroup X/>", which containsGroupTag later detects.
		for (int x = 0; x < receiverNumbers.length; x++) {
			PhoneEntry entry = (PhoneEntry) contactManager.getItemAtPosition(x);
			if (entry.getType() == PhoneEntry.TYPE_DRAFT) {
				receiverNumbers[x] = String.format("<smsflatrategroup %s/>", receiverNumbers[x]);
				foundDraftEntry = true;
			} else {
				foundEntry = true;
			}
		}

		// A mix of groups and plain numbers also ends in dialog 8 without sending.
		if (foundDraftEntry && foundEntry) {
			Bundle args = new Bundle();
			args.putInt("DIALOGTYPE", 8);
			MyAlertFragments.forConversations(this, args).show(getActivity().getSupportFragmentManager(), "dialog");
			return;
		}

		SmsMessage sms = new SmsMessage();
		sms.addresses = receiverNumbers;
		// Flagged only when every recipient is a group.
		sms.flagged = contactManager.allEntriesAreDrafts();
		sms.body = messageInput.getText().toString();
		if (scheduleInfo != null && scheduleInfo.flag) {
			sms.timed = true;
			sms.timestamp = scheduleInfo.date.getTime();
		} else {
			sms.timed = false;
		}

		int smsType = Integer.valueOf(Settings.getSendMode(getActivity()));

		if (smsType == 2 || smsType == 4 || smsType == 11 || smsType == 21 || smsType == 30 ) {
			boolean containsGroup = containsGroupTag(sms.addresses);

			if (hasUnknownAddresses(sms.addresses) && !containsGroup) {
				Bundle args = new Bundle();
				args.putInt("DIALOGTYPE", 9);
				args.putParcelable("message", sms);
				MyAlertFragments.forConversations(this, args).show(getActivity().getSupportFragmentManager(), "dialog");
				messageInput.setText("");
				if (scheduleInfo != null) {
					scheduleInfo = null;
					setScheduledDate(null);
				}
				// Even when the dialog takes over, the screen moves to the thread for these
				// recipients.
				Set<String> t = new HashSet<String>();
				for (int x = 0; x < receiverNumbers.length; x++) {
					t.add(receiverNumbers[x]);
				}
				switchThread(SmsProviderHelper.getOrCreateThreadId(getActivity(), t));
				return;
			}
		}

		new SmsSendThread(getActivity(), sms);

		messageInput.setText("");
		scheduleClearInput();

		if (scheduleInfo != null) {
			scheduleInfo = null;
			setScheduledDate(null);
		}

		// The set drops duplicate numbers, and group entries keep their wrapper, so the thread id
		// matches the one saveDraft uses for the same recipients.
		Set<String> t = new HashSet<String>();
		for (int x = 0; x < receiverNumbers.length; x++) {
			t.add(receiverNumbers[x]);
		}
		switchThread(SmsProviderHelper.getOrCreateThreadId(getActivity(), t));
	}

	/**
	 * The Handler is bound to the calling thread's looper and the runnable is delayed by 20 ms so
	 * it runs after the current UI work.
	 */
	private void scheduleClearInput() {
		new Handler().postDelayed(new ScrollToBottomRunnable(this), 20);
	}

	/**
	 * For a new message the draft thread is derived from the recipient set; for an existing thread
	 * only non-empty text is stored. DraftSaveThread receives the values as they are, which may be
	 * empty.
	 */
	private void saveDraft() {
		ContentValues values = new ContentValues();

		if (threadId == -1) {
			if (contactManager.getAdapter().getCount() == 0) {
				if (messageInput.length() == 0) {
					return;
				}
				return;
			}

			PhoneEntry[] entries = new PhoneEntry[contactManager.getCount()];
			for (int x = 0; x < entries.length; x++) {
				entries[x] = (PhoneEntry) contactManager.getAdapter().getItem(x);	
			}

			// no draft is stored for a mix of group and non-group entries
			if (!PhoneEntry.isMixedType(entries)) {
				Set<String> t = new HashSet<String>();
				// groups are wrapped as the send wraps them
				for (int x = 0; x < entries.length; x++) {
					t.add(entries[x].getType() == PhoneEntry.TYPE_DRAFT
							? String.format("<smsflatrategroup %s/>", entries[x].getLabel()) : entries[x].getLabel());
				}
				// Finding or creating the thread here lets a draft exist for recipients who have
				// no conversation yet.
				long draftThreadId = SmsProviderHelper.getOrCreateThreadId(getActivity(), t);
				values.put("thread_id", draftThreadId);
				values.put("body", messageInput.getText().toString());
			} 
		} else {
			if (messageInput.getText().toString().length() != 0) {
				values.put("thread_id", threadId);
				values.put("body", messageInput.getText().toString());
			}
		}

		new DraftSaveThread(this, values).start();

	}

	/**
	 * Each call replaces the static headerLayout with a freshly inflated header; loadThreadArgs,
	 * switchThread and onActivityCreated call it.
	 */
	private void showThreadHeader() {
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated with no parent. ContactLoaderThread runs directly on the calling thread
		// instead of being posted.
		headerLayout = (RelativeLayout) inflater.inflate(R.layout.header, null);
		new ContactLoaderThread(this).run();
	}

	
	
	/**
	 * Null when no send is scheduled.
	 */
	public Date getScheduledDate() {
		return scheduleInfo != null? scheduleInfo.date : null;
	}

	/**
	 * For -1 it shows the recipient editor and removes the list adapter. Otherwise the adapter
	 * starts without a cursor and ConversationQueryHandler queries the thread's messages
	 * asynchronously, oldest first by normalized_date. The adapter gets the shared selection map
	 * so restored checks show.
	 */
	public void openThread(long threadId) {

		this.threadId = threadId;

		if (threadId == -1) {
			showNewMessageView();
			setListAdapter(null);
		} else {
			if (newSmsLayout != null && newSmsLayout.getVisibility() != View.GONE) {
				newSmsLayout.setVisibility(View.GONE);
			}

			Bundle bundle = new Bundle();
			bundle.putLong("_id", threadId);
			ConversationAdapter adapter = new ConversationAdapter(getActivity(), R.layout.conversation_adapter, null);
			ConversationQueryHandler handler = new ConversationQueryHandler(getActivity());
			Uri uri = ContentUris.withAppendedId(SmsProviderHelper.conversationsUri, this.threadId);
			String[] projection = new String[] {"body", "transport_type", "normalized_date", "_id", 
					"recipient_ids", "type", "status", "msg_box", "thread_id"};
			// Token 1 and the thread id as cookie accompany the query so the handler can tell its
			// result apart.
			handler.startQuery(1,
					this.threadId, uri, projection, null, null, "normalized_date asc ");
			setListAdapter(adapter);
			adapter.setCheckedStates(selectedItems);
		}
		
		// ReadThreadRunnable runs on a new thread on every call, for new-message and thread views
		// alike.
		new Thread(new ReadThreadRunnable(this)).start();

	}

	/**
	 * Loader 0 feeds the recipient suggestions and loader 1001 the conversation list; only the
	 * conversation cursor returned by swapCursor is closed here.
	 */
	public void swapLoaderCursor(Loader loader, Cursor cursor) {
		Cursor c = null;
		switch (loader.getId()) {
		case 0:
			if (contactsInput.getAdapter() != null) {
				((CursorAdapter) contactsInput.getAdapter()).swapCursor(cursor);
				((CursorAdapter) contactsInput.getAdapter()).notifyDataSetChanged();
			}
			break;
		case 1001:
			c = ((ConversationAdapter) getListAdapter()).swapCursor(cursor);
			break;
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Called through Settings.listener when the send mode changes, so the length limit follows it.
	 */
	@Override
	public void onValueChanged(String value) {
		applyLengthLimit(value);
	}

	/**
	 * Null resets the send icon. A date arms a timed send, switches to the clock icon and shows
	 * the time formatted with the German locale.
	 */
	public void setScheduledDate(Date date) {
		if (date == null) {
			scheduleInfo = null;
			sendButton.setImageResource(R.drawable.ic_menu_send);
		} else {
			scheduleInfo = new ConversationState(this);
			scheduleInfo.flag = true;
			scheduleInfo.date = date;
			sendButton.setImageResource(R.drawable.ic_menu_time_send);
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy, HH:mm", Locale.GERMAN);
			Toast.makeText(sendButton.getContext(), "Time: " + sdf.format(date), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Has side effects: with the smiley panel open it closes it, shows the feature buttons again
	 * and returns MODE_TEXT. A new message without recipients gives -1 for empty text and
	 * MODE_EMPTY otherwise; every other case, including any existing thread, gives
	 * MODE_NEW_CONTACT.
	 */
	public int getInputMode() {
		if (featureGroup.getCheckedRadioButtonId() == R.id.feature_smiley) {
			featureGroup.clearCheck();
			getActivity().findViewById(R.id.smileyBack).setVisibility(View.GONE);
			getActivity().findViewById(R.id.smileyBackWord).setVisibility(View.GONE);
			featureGroup.setVisibility(View.VISIBLE);
			return MODE_TEXT;
		} else if (threadId == -1 && contactManager.getAdapter().getCount() == 0) {

			if (messageInput.length() == 0) {
				return -1;
			}

			return MODE_EMPTY;
		} 

		return MODE_NEW_CONTACT;
	}

	/**
	 * threadId is set by openThread and again here; recipients are looked up before the header is
	 * rebuilt so the header can use them.
	 */
	public void switchThread(long threadId) {
		openThread(threadId);
		this.recipients = SmsProviderHelper.lookupRecipientIds(getActivity(), String.valueOf(threadId));
		this.threadId = threadId;
		showThreadHeader();
	}

	/**
	 * Replaces the whole compose text with the given text after SmileyParser has converted its
	 * smiley codes.
	 */
	public void appendText(String text) {
		messageInput.setText("");
		SmileyParser parser = SmileyParser.getInstance(getActivity());
		messageInput.append(parser.replaceSmileys(text));
	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupListView();
		getListView().setStackFromBottom(true);

		actionBar = getSherlockActivity().getSupportActionBar();

		if (savedInstanceState != null) {
			// Read before loadThreadArgs so a saved thread id wins over the argument.
			threadId = savedInstanceState.getLong("thread_Id");
		}

		Bundle arguments = getArguments();

		if (arguments != null) {
			loadThreadArgs(arguments);
		} else {

			// Without arguments, a VIEW intent supplies the thread id as the last segment of its
			// data URI.
			if (getActivity().getIntent() != null && Intent.ACTION_VIEW.equals(getActivity().getIntent().getAction())) {
				this.threadId = Long.valueOf(getActivity().getIntent().getData().getLastPathSegment());
				Cursor tc = getActivity().getContentResolver().query(SmsProviderHelper.simpleConversationsUri, 
						new String[] {"_id", "recipient_ids"}, "_id=?", new String[] {String.valueOf(threadId)}, null);
				// Stops at the first row, or at once if recipients is already set.
				while (recipients == null && tc.moveToNext()) {
					recipients = tc.getString(1);
				}
				if (tc != null && ! tc.isClosed()) tc.close();
				showThreadHeader();
			} else {
				Log.v("ConversationList", "tablet");
			}
		}

		setupSmsBox();
		loadContacts();

		// Applies the limit for the current mode once at start; later changes arrive through
		// onValueChanged.
		applyLengthLimit(Settings.getSendMode(getActivity()));
		// the length limit follows send mode changes, also those made in the settings screen
		Settings.listener = this;

		// Restored after setupSmsBox, which must have created messageInput first.
		if (savedInstanceState != null) {
			String value = savedInstanceState.getString(DRAFT_KEY);
			if (value != null && !value.isEmpty()) {
				messageInput.setText(savedInstanceState.getString(DRAFT_KEY));
			}
		}

		if (threadId > 0) {
			openThread(threadId);				
		} else {
			actionBar = getSherlockActivity().getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(R.string.newsms);

		}
		// Runs after openThread or showNewMessageView so the adapter and contactManager it uses
		// exist.
		if (savedInstanceState != null) {
			restoreActionMode(savedInstanceState);		
		}

		//receive shared text
		Intent startingIntent = getActivity().getIntent();
		if (startingIntent != null) {
			String action = startingIntent.getAction();
			if (action.equals(Intent.ACTION_SEND)) {
				String sharedText = startingIntent.getStringExtra(Intent.EXTRA_TEXT);
				messageInput.setText(sharedText);
			} else if (action.equals(Intent.ACTION_SENDTO)) {
				String sharedText = startingIntent.getStringExtra(Intent.EXTRA_TEXT);
				messageInput.setText(sharedText);
			}
		}
		// clear the handled action
		getActivity().getIntent().setAction("");

	}

	/**
	 * A cancelled result of any request only clears the feature button check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 11 comes from the map activity started in onCheckedChanged.
		if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 11:
				featureGroup.clearCheck();
				break;
			default: 
				featureGroup.clearCheck();
			}
		}

		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case 11: 
				// The two coordinates are appended to the compose text as a map query link.
				double[] pos = data.getExtras().getDoubleArray("Geocode");			
				String text = "http://maps.google.com/maps?q=" + pos[0] + "," + pos[1];
				messageInput.append(text);
				featureGroup.clearCheck();

				break;
			case 22:

				// Mode 2 returns group ids, added as group entries with the display name as both
				// name and label; mode 1 returns phone row ids, added as ordinary entries with
				// name and number.
				int mode = data.getIntExtra("cursor", 0);
				if (mode == 2) {
					long[] groupIds = data.getLongArrayExtra("selected");

					for (int x = 0; x < groupIds.length; x++) {
						Cursor c = getActivity().getContentResolver().query(Uri.withAppendedPath(GroupColumns.GROUPS_PREFIX_URI, String.valueOf(groupIds[x])),
								new String[] {
								"display_name",
								"display_name",
								"_id"
						}, null, null, null);

						if (c.moveToFirst()) {
							PhoneEntry entry = new PhoneEntry(c.getString(0), c.getString(1), PhoneEntry.TYPE_DRAFT);
							contactManager.addEntry(entry);
						}
						if (c != null && !c.isClosed()) {
							c.close();
						}
					}
				} else if (mode == 1) {

					long[] contactIds = data.getLongArrayExtra("selected");

					for (int x = 0; x < contactIds.length; x++) {
						Cursor c = getActivity().getContentResolver().query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(contactIds[x])),
								new String[] {
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								ContactsContract.CommonDataKinds.Phone._ID
						}, null, null, null);

						if (c.moveToFirst()) {

							contactManager.addEntry(new PhoneEntry(c.getString(0), c.getString(1), PhoneEntry.TYPE_INCOMING));
						}

						if (c != null && !c.isClosed()) {
							c.close();
						}


					}
				}
				break;
			}

		}
	}

	/**
	 * Each action button clears the check after acting. RadioGroup.clearCheck calls this listener
	 * again with -1, which matches no case, and a cleared button fires again on the next tap. Only
	 * the smiley button stays checked, until getInputMode clears it.
	 */
	@Override
	public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
		if (smileyGrid != null && smileyGrid.getVisibility() == View.VISIBLE) {
			smileyGrid.setVisibility(View.GONE);
		}
		Bundle d = new Bundle();
		switch (checkedId) {

		case R.id.feature_map: 

			if (((RadioButton) rGroup.findViewById(checkedId)).isChecked()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MapIntent.class);
				startActivityForResult(intent, 11);
				featureGroup.clearCheck();
			}
			break;

		// Dialog 7 receives a timed message with the current text, from which a schedule date can
		// be chosen.
		case R.id.feature_schedule: 
			Bundle args = new Bundle();
			SmsMessage sms = new SmsMessage();
			sms.timed = true; 
			sms.body = messageInput.getText().toString();
			args.putInt("DIALOGTYPE", 7);
			args.putParcelable("message", sms);
			MyAlertFragments.forConversations(this, args).show(getFragmentManager(), "");
			featureGroup.clearCheck();
			break;
		// Dialogs 4 (larger editor) and 6 (translation) receive the current text under
		// "EDITTEXTValue".
		case R.id.feature_bigEdittext: 
			d.putString("EDITTEXTValue", messageInput.getText().toString());
			d.putInt("DIALOGTYPE", 4);
			MyAlertFragments.forConversations(this, d).show(getFragmentManager(), "");
			featureGroup.clearCheck();
			break;
		case R.id.feature_smiley:
			if (((RadioButtonCenter) rGroup.findViewById(R.id.feature_smiley)).isChecked()) {

				rGroup.setVisibility(View.GONE);

				// The grid and its listeners are looked up only once and kept for later openings.
				if (smileyGrid == null) {

					smileyGrid = ((GridView) getActivity().findViewById(R.id.grid));
					smileyGrid.setOnItemClickListener(new TemplateClickListener(this));
					featureGroup.setOnTouchListener(new HideSuggestionsTouchListener(this));
				}
				ImageButton imageButton = (ImageButton) getActivity().findViewById(R.id.smileyBack);
				imageButton.setOnClickListener(new ClearSearchClickListener(this));

				imageButton.setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.smileyBackWord).setVisibility(View.VISIBLE);

				// The grid fades in over 250 ms while sliding up one own height over 150 ms; the
				// delay of 0 makes all children animate together.
				AnimationSet set = new AnimationSet(true);

				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(250);
				set.addAnimation(animation);

				animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
						);
				animation.setDuration(150);

				set.addAnimation(animation);

				LayoutAnimationController controller = 
						new LayoutAnimationController(set, 0.0f);
				ViewGroup parent = (ViewGroup) smileyGrid.getParent();
				parent.setLayoutAnimation(controller);

				smileyGrid.setAdapter(new TemplateAdapter(getActivity()));

				smileyGrid.setVisibility(View.VISIBLE);
				smileyGrid.setNumColumns(GridView.AUTO_FIT);

			}
			break;
		case R.id.feature_translate:
			d.putString("EDITTEXTValue", messageInput.getText().toString());
			d.putInt("DIALOGTYPE", 6);
			MyAlertFragments.forConversations(this, d).show(getFragmentManager(), "");
			featureGroup.clearCheck();
			break;	
		}
	}


	/**
	 * Sending requires both an app key and a sender; otherwise only a toast appears. An existing
	 * thread sends to its addresses, a new message to the editor's recipients.
	 */
	@Override
	public void onClick(View v) {

		if (Settings.isAppKeyEmpty(getActivity())|| Settings.isSenderEmpty(getActivity())) {
			Toast.makeText(getActivity(), R.string.AppkeyOrAbsender, Toast.LENGTH_LONG).show();
			
		} else {
			if (threadId > 0) {
				sendToThread(threadId);
			} else {
				sendToRecipients();
			}
			scheduleClearInput();
		}
	}

	/**
	 * Loader 1001 expects "_id" in args and uses the same projection and order as openThread; any
	 * other id yields null.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
		case 0:
			loader = new GroupLoader(getActivity());
			break;
		case 1001:


			loader = new CursorLoader(getActivity(), 
					Uri.withAppendedPath(SmsProviderHelper.conversationsUri, String.valueOf(args.getLong("_id"))),
					new String[] {"body",
							"transport_type",
							"normalized_date",
							"_id",
							"recipient_ids",
							"type",
							"status",
							"msg_box",
							"thread_id"},
					null,
					null,
					"normalized_date asc ");

			break;
		}
		return loader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.thread_menu, menu);

		MenuItem item = menu.findItem(R.id.menu_credit);

		// The credit item's action view is an ImageButton, so clicks go to its own listener rather
		// than through onOptionsItemSelected.
		ImageButton button = ((ImageButton) item.getActionView());
		button.setImageResource(R.drawable.ic_menu_eurosymbol);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(new ConversationPricesClickListener(this));

		super.onCreateOptionsMenu(menu, inflater);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.conversationlistfragment, container, false);
	}

	@Override
	public void onDestroy() {
		// Cleared so Settings stops calling applyLengthLimit on a destroyed fragment.
		Settings.listener = null;
		super.onDestroy();  
	}

	@Override
	public void onDetach() {
		// Closes the conversation cursor and drops loader 1001 before the activity reference is
		// lost.
		ConversationAdapter adapter = (ConversationAdapter) getListAdapter();
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
		getActivity().getSupportLoaderManager().destroyLoader(1001);

		super.onDetach();
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// A long click starts delete mode only when none is active and records the pressed row as
		// the first selection; returning true consumes the event so no item click follows.
		if (actionMode == null) {
			
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			actionMode = getSherlockActivity().startActionMode(actionModeCallback);
			actionMode.setTitle(R.string.delete);
			selectedItems.put(position, id);
			getListView().invalidateViews();
		}
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// selectionListener is called first on every click, whether or not selection mode is
		// active.
		if (selectionListener != null) {
			selectionListener.onItemSelected(id);	
		}

		ConversationAdapter adapter = (ConversationAdapter) l.getAdapter();

		// In selection mode a click toggles the row's entry in selectedItems and redraws;
		// otherwise dialog 2 opens for that message id.
		if (adapter.isSelectionMode()) {
			
			if (selectedItems.get(position) == null) {
				selectedItems.put(position, id);
			} else {
				selectedItems.remove(position);
			}

			getListView().invalidateViews();
		} else {

			Bundle bundle = new Bundle();
			bundle.putLong("_id", id);
			bundle.putInt("DIALOGTYPE", 2);
			MyAlertFragments.forConversations(this, bundle).show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		
		swapLoaderCursor(loader, (Cursor) cursor);

	}

	/**
	 * Releases the cursor held by the matching adapter when the loader's data goes away.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		Cursor c = null;
		switch (loader.getId()) {
		case 1001:
			c = ((ConversationAdapter) getListAdapter()).swapCursor(null);
			break;
		case 0:
			c = ((ContactSelectAdapter) contactsInput.getAdapter()).swapCursor(null);
			break;
		}
		if (c != null) {
			c.close();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		// Each send-mode item stores its number; every item also reaches the superclass call
		// below.
		switch (item.getItemId()) {
		case R.id.settings:


			intent = new Intent(getActivity(), MyPreferenceActivity.class);
			startActivity(intent);

			break;

		case R.id.smstype1:
			saveSmsType(1);
			break;
		case R.id.smstype2:
			saveSmsType(2);
			break;
		case R.id.smstype3:
			saveSmsType(3);
			break;
		case R.id.smstype4:
			saveSmsType(4);
			break;
		case R.id.smstype10:
			saveSmsType(10);
			break;
		case R.id.smstype11:
			saveSmsType(11);
			break;
		case R.id.smstype20:
			saveSmsType(20);
			break;
		case R.id.smstype21:
			saveSmsType(21);
			break;
		case R.id.smstype30:
			saveSmsType(30);
			break;

		case R.id.signatur:
			messageInput.append(Settings.getSignatureText(getActivity()));
			break;
		case R.id.sms_alarm:
			intent = new Intent(getActivity(), AlarmActivity.class);
			startActivity(intent);
			break;
		case R.id.about2:
			intent = new Intent(getActivity(), About.class);
			startActivity(intent);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		Log.w("de.galvedex.smsflatrate.Receiver", "unregister");		
		// The draft is saved before the receivers are unregistered, pairing with the registrations
		// made in onResume.
		saveDraft();

		if (sendDoneReceiver != null) {
			getActivity().unregisterReceiver(sendDoneReceiver);
		}
		if (smsReceiver != null) {
			getActivity().unregisterReceiver(smsReceiver);
		}
		super.onPause();
	}

	@Override
	public void onResume() {

		// RefreshThread starts on every resume, before the receivers are registered.
		new RefreshThread(this).start();

		Log.d("de.galvedex.smsflatrate.Receiver", "register");
		// Priority 2 applies to the received-SMS and send-done filters, both registered on the
		// activity.
		IntentFilter smsFilter = new IntentFilter();
		smsFilter.setPriority(2);
		smsFilter.addAction(SmsReceiver.receivedSmsAction);

		getActivity().registerReceiver(smsReceiver, smsFilter);

		IntentFilter filter = new IntentFilter();
		filter.setPriority(2);
		filter.addAction("de.galvedex.smsflatrate.SENDDONE");

		getActivity().registerReceiver(sendDoneReceiver, filter);
		super.onResume();
	}

	/**
	 * Writes the keys that onActivityCreated and restoreActionMode read back. The selection map is
	 * split into two arrays of equal length, positions and ids, index by index.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(DRAFT_KEY, messageInput.getText().toString());
		outState.putLong("thread_Id", threadId);

		if (actionMode != null) {
			outState.putInt("actionmode", ACTION_DELETE_CODE);

			long[] ids =  new long[selectedItems.size()];
			int[] positions = new int[ids.length];
			for (int x = 0; x < ids.length; x++) {

				positions[x] = selectedItems.keyAt(x);
				ids[x] = selectedItems.get(positions[x]);

			}
			outState.putLongArray("selected_ids", ids);
			outState.putIntArray("selectpos", positions);
		} else {
			outState.putInt("actionmode", 100);
		}

		// Recipients are saved only for a new message, one ContactState per position key plus the
		// count.
		if (threadId < 0) {
			PhoneEntryAdapter adapter = contactManager.getAdapter();
			int count = adapter.getCount();
			outState.putInt("adapter_count", count);
			for (int x = 0; x < count; x++) {
				PhoneEntry dt = (PhoneEntry) adapter.getItem(x);
				ContactState state = new ContactState(dt);
				outState.putParcelable(String.valueOf(x), state);
			}
		}

	}

}
