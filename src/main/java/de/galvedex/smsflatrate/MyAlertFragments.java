/*
 * Builds every dialog the app shows from one DialogFragment: the int stored under "DIALOGTYPE" in
 * the argument bundle picks a create method in onCreateDialog, and each create method reads its
 * own keys from that same bundle. Static factories fill the bundle; forConversations also stores a
 * ConversationListFragment in a static field that the schedule dialog reads, so it must run before
 * such a dialog is built. Button actions are handed to listener classes that receive this
 * fragment. Several builders leave views and ids in instance fields where the inner text watcher
 * and other code holding the fragment can reach them. A table of area codes per address is read by
 * the international dialog and filled by storeAreaCode.
 */
package de.galvedex.smsflatrate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import de.galvedex.smsflatrate.adapter.AreaCodeAdapter;
import de.galvedex.smsflatrate.adapter.MessageDetailAdapter;
import de.galvedex.smsflatrate.provider.NumberColumns;
import de.galvedex.smsflatrate.provider.SmsColumns;
import de.galvedex.smsflatrate.utils.SmileyParser;
import de.galvedex.smsflatrate.utils.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Date patterns below use the default locale, which this lint suppression accepts.
 */
@SuppressLint("SimpleDateFormat")
public class MyAlertFragments extends DialogFragment{

	/**
	 * Instanz des {@link ConversationListFragment}
	 */
	static ConversationListFragment conversationList;
	/**
	 * Steuervariable zur Erzeugung der Messagedetails
	 */
	public static int messageType = 102;
	/**
	 * Steuervariable zur Erzeugung der Conversationdetails
	 */
	public static int conversationType = 101;
	protected GridView gridView;
	/**
	 * Set by createEditTextDialog; DialogTextWatcher writes the segment counter into it on every
	 * change.
	 */
	TextView counterView;
	/**
	 * Editor of the edit dialog, prefilled with the "EDITTEXTValue" argument after it passes
	 * through SmileyParser.replaceSmileys.
	 */
	EditText dialogEditText;
	/**
	 * Taken from the "_id" argument and kept after createMessageMenuDialog returns; the same value
	 * is the SMS row queried and the m_id looked up in the app's own table.
	 */
	private long messageId;
	/**
	 * Maps with the keys Name and shortValue, built by languageList; they back both translation
	 * spinners.
	 */
	List translateLanguages;
	/**
	 * Set by createTranslateDialog and kept as fields rather than locals, so the view references
	 * outlive that method.
	 */
	Spinner sourceSpinner;
	Spinner targetSpinner;
	EditText translateText;

	/**
	 * Erzeugt ein <code>AlertDialog</code> für die unterschiedlichsen Benutzerinteraktionen
	 * wie z.B. DialogLayout mit EditView für größere Nachrichten, Details über einzelne Nachrichten 
	 */
	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		// A missing key gives 0 from getInt, which no case matches, so null is returned; the same
		// happens for 3 and for anything above 14.
		int dialogType = getArguments().getInt("DIALOGTYPE");
		android.app.Dialog dialog = null;
		switch(dialogType){
		
		case 4:
			dialog = createEditTextDialog();
			break;
		case 1:
			dialog = createDeleteDialog();
			break;
		case 5:
			dialog = createMessageDetailDialog();
			break;
		case 2:
			dialog = createMessageMenuDialog();
			break;
		case 6:
			dialog = createTranslateDialog();
			break;
		case 7:
			dialog = createScheduleDialog();
			break;
		case 8:
			dialog = createGroupErrorDialog();
			break;
		case 9:
			dialog = createInternationalDialog();
			break;
		case 10:
			dialog = createDraftDialog();
			break;
		case 11:
			dialog = createReminderDialog();
			break;
		case 12:
			dialog = createStatusInfoDialog();
			break;
		case 13:
			dialog = createStandardAppDialog();
			break;
		case 14:
			dialog = createGpsDialog();
			break;

		default:
			break;
		}
		
		
		return dialog;
	}
	
	private Dialog createGpsDialog() {
		AlertDialog.Builder gpsBuilder = new AlertDialog.Builder(getActivity());
		gpsBuilder.setTitle(R.string.activateGpsTitle)
				.setMessage(R.string.activateGpsMessage)
				.setNegativeButton(android.R.string.cancel,
						new NoActionClickListener(this))
				.setPositiveButton(R.string.activateGps, new ActivateGpsClickListener(this));

		return gpsBuilder.create();
	}

	private Dialog createStandardAppDialog() {
		AlertDialog.Builder standardBuilder = new AlertDialog.Builder(
				getActivity());
		standardBuilder.setTitle(R.string.StandardAppFrage);
		standardBuilder.setMessage(R.string.shouldAskAgain);
		standardBuilder.setPositiveButton(android.R.string.ok,
				new DefaultSmsAppClickListener(this));
		standardBuilder.setNegativeButton(android.R.string.no,
				new ClearFlagClickListener(this));
		return standardBuilder.create();
	}

	private Dialog createStatusInfoDialog() {
		AlertDialog.Builder statusBuilder = new AlertDialog.Builder(
				getActivity());
		statusBuilder.setTitle(R.string.sms_status_info);
		// The message is a SpannableString, so the placeholder tags in the resource text are drawn
		// as envelope images.
		statusBuilder.setMessage(buildStatusText(R.string.sms_status_info_text));
		return statusBuilder.create();
	}
	
    /**
     * Returns four new spans in the same order as the tag names in buildStatusText (white,
     * ongoing, green, red); index i of both arrays must stay paired.
     */
    private ImageSpan[] createEnvelopeSpans() {
		ImageSpan[] imageSpans = new ImageSpan[4];
		ImageSpan defaultWhite = new ImageSpan(getActivity(), R.drawable.custom_envelope_white);
		imageSpans[0] = defaultWhite;
		ImageSpan ongoing = new ImageSpan(getActivity(), R.drawable.custom_envelope_on_going);
		imageSpans[1] = ongoing;
		ImageSpan green = new ImageSpan(getActivity(), R.drawable.custom_envelope_green);
		imageSpans[2] = green;
		ImageSpan red = new ImageSpan(getActivity(), R.drawable.custom_envelope_red);
		imageSpans[3] = red;
		return imageSpans;
	}

	/**
	 * Ersetzt die Platzhalter-Tags im Text durch die passenden Briefumschlag-Symbole.
	 */
	private SpannableString buildStatusText(int textId) {
		String statusText = this.getResources().getString(textId);
		SpannableString spannableString = new SpannableString(statusText);
		ImageSpan[] spans = createEnvelopeSpans();
		// Order must match createEnvelopeSpans, because spans[i] is attached at tags[i].
		String[] tags = new String[] { "white", "ongoing", "green", "red" };
		for (int i = 0; i < tags.length; i++) {
			// The Java literal ends in \\>, so the tag searched for has a backslash before the
			// closing bracket; for white the tag is 18 characters long.
			String spanTag = "<span id=\"" + tags[i] + "\"\\>";
			// Only the first occurrence of each tag is covered. Each tag must be present, because
			// indexOf otherwise returns -1 and the span range would start outside the text.
			int start = statusText.indexOf(spanTag);
			// Example: a tag found at index 5 with length 18 gives the range 5 to 23, so the image
			// covers exactly the tag's characters.
			int end = start + spanTag.length();
			spannableString.setSpan(spans[i], start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * Uses the same timer_sms layout as the schedule dialog, but starts the time wheels at the
	 * current time and does not set the day wheel's position; ReminderSaveClickListener receives
	 * all three wheels.
	 */
	private Dialog createReminderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final LayoutInflater l = (LayoutInflater) 
		
							getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) l.inflate(
				R.layout.timer_sms, null);
		final kankan.wheel.widget.WheelView hours = (kankan.wheel.widget.WheelView) layout
				.findViewById(R.id.hour);
		// Hours run 0 to 23 without padding; the minutes below use %02d, so 5 shows as 05. Both
		// wheels are cyclic, so they wrap from 23 or 59 back to 0.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(getActivity(), 0, 23);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(true);
		final kankan.wheel.widget.WheelView mins = (kankan.wheel.widget.WheelView) layout
				.findViewById(R.id.mins);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(getActivity(), 0, 59, "%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);
		final Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		// Wheel positions are indices, and both ranges start at 0, so hour 14 selects item 14 and
		// minute 7 selects item 7.
		hours.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
		mins.setCurrentItem(cal.get(Calendar.MINUTE));
		final kankan.wheel.widget.WheelView days = (kankan.wheel.widget.WheelView) layout
				.findViewById(R.id.day);
		// The day labels are computed from this calendar, which holds the current time.
		final WheelDayAdapter dayAdapter = new WheelDayAdapter(this,
				getActivity(), cal);
		days.setViewAdapter(dayAdapter);
		layout.setGravity(Gravity.CENTER);
		builder.setView(layout)
				.setPositiveButton(R.string.remind,
						new ReminderSaveClickListener(this, mins, hours,
										days));
		builder.setTitle(R.string.selectTimeReminder);
		// A null listener only dismisses the dialog; nothing is saved.
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	private Dialog createDraftDialog() {
		AlertDialog.Builder draftBuilder = new AlertDialog.Builder(getActivity());
		draftBuilder
				.setTitle(R.string.draftDialogTitle)
				.setMessage(R.string.draftDialogMessage)
				.setPositiveButton(android.R.string.ok,
						new ReturnToStartClickListener(this))
				.setNegativeButton(android.R.string.cancel, null);
		return draftBuilder.create();
	}
	
	/**
	 * Asks for area codes for the message's national-format numbers that have none stored; returns
	 * null when every address starts with 00 or + or already has a stored code.
	 */
	private Dialog createInternationalDialog() {
		Dialog dialog = null;
		final SmsMessage message = getArguments().getParcelable("message");
		// This is the message's own array, so the replacements below are written into it.
		String[] addresses = message.addresses;
		final ArrayList<String> areacodeNumbers = new ArrayList<String>();
		for (int i = 0; i < addresses.length; i++) {

			// Numbers already in international form are skipped and left unchanged.
			if (addresses[i].startsWith("00") || addresses[i].startsWith("+")) {
				continue;
			} else {

				Cursor c = getActivity().getContentResolver().query(
						NumberColumns.CONTENT_URI,
						new String[] { "address", "_id", "areacode" },
						"address=?",
						new String[] { addresses[i] }, null);
				if (c.moveToFirst()) {
					// A known number is replaced by its stored areacode column (index 2 of the
					// projection), the value written by storeAreaCode.
					addresses[i] = c.getString(2);
				} else {
					// Numbers with no stored row are collected for the list the user fills in.
					areacodeNumbers.add(addresses[i]);
				}
				c.close();
			}
		}
		if (areacodeNumbers.size() != 0) {
			final AreaCodeAdapter a = new AreaCodeAdapter(getActivity(),
					R.layout.international_number, R.id.Number, areacodeNumbers);

			android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(), R.style.AlertDialog));
			ListView list = new ListView(getActivity());

			list.setAdapter(a);
			dialogBuilder
					.setTitle(R.string.internationaleBitte)
					.setView(list)
					.setPositiveButton(android.R.string.ok,
							new ForwardMessagesClickListener(this, a));
			dialog = dialogBuilder.create();
			// Neither back nor a tap outside closes it, so the only way out is OK, which hands the
			// adapter to ForwardMessagesClickListener.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// Copies the current window attributes first so that only width and height change: the
			// width fills the screen and the height fits the list.
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			wmlp.copyFrom(dialog.getWindow().getAttributes());
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(wmlp);
		}
		return dialog;
	}

	/**
	 * Dialog mit Interaktionsmöglichkeiten bei Löschungen.
	 * Es wird das Löschen einer
	 * <li>Conversation</li>
	 * <li>Message</li> bestätigt
	 * 
	 * @return {@link AlertDialog} - Dialog
	 */
	private Dialog createDeleteDialog() {
		Resources res = getActivity().getResources();
		int title = getArguments().getInt("title");
		// count serves both as the plural selector and as the format argument, so 3 picks the
		// plural form for 3 and inserts 3 into it; these keys are written by forDeletion.
		int count = getArguments().getInt("count");
		int name;
		// Any type other than conversationType (101) uses the message wording.
		if (getArguments().getInt("type") == conversationType)
			name = R.plurals.Konversation_Loeschen;
		else
			name = R.plurals.Nachrichten_Loeschen;
		return new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_menu_delete)
				.setTitle(title)
				.setMessage(res.getQuantityString(name, count, count))
				.setPositiveButton(android.R.string.ok,
						new DeleteConfirmClickListener(this))
				.setNegativeButton(android.R.string.cancel,
						new NegativeClickListener(this)).create();
	}

	/**
	 * Dialog, um mehrzeilige und große Text Nachrichten zu bearbeiten
	 */
	private Dialog createEditTextDialog() {
		ViewGroup v = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.bigdialogedittext, null);

		counterView = (TextView) v.findViewById(R.id.counter_dialog);
		dialogEditText = (EditText) v.findViewById(R.id.dialog_Edittext);
		ImageButton mSmiliesButton = (ImageButton) v
				.findViewById(R.id.smilyButton);
		mSmiliesButton.setOnClickListener(new GridToggleListener(this));
		dialogEditText.append(SmileyParser.getInstance(getActivity())
				.replaceSmileys(getArguments().getString("EDITTEXTValue")));
		// The watcher is attached after the prefilled text is appended, so that insertion does not
		// reach it; the counter first updates on the user's first change.
		dialogEditText.addTextChangedListener(new DialogTextWatcher());
		AlertDialog di = new AlertDialog.Builder(new ContextThemeWrapper(
				getActivity(), R.style.AlertDialog))
				.setView(v)
				.setPositiveButton(android.R.string.ok,
						new SaveClickListener(this))
				.setNegativeButton(android.R.string.cancel,
						new EditorCancelClickListener(this)).create();
		// Back and outside taps are blocked, so editing ends only through OK (SaveClickListener)
		// or cancel (EditorCancelClickListener).
		di.setCancelable(false);
		di.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(di.getWindow().getAttributes());
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Both dimensions are MATCH_PARENT, unlike the list dialogs that wrap their height, so the
		// editor fills the screen.
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		di.getWindow().setAttributes(wmlp);
		return di;
	}
	
	private Dialog createMessageDetailDialog() {
		Bundle bundle = getArguments();
		String dialogMessage, incoming;
		// Type 1 labels the date as received; every other type labels it as sent.
		if (bundle.getInt("type") == 1)
			incoming = (String) getActivity().getText(R.string.reveiced);
		else
			incoming = (String) getActivity().getText(R.string.sendAt);
		Date d = new Date();
		d.setTime(bundle.getLong("date"));
		// Weekday, day, month, four-digit year and 24-hour time, in the default locale and time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat(
				"EEE, d MMM yyyy HH:mm");
		String date = format.format(d);
		// Order matters: these five values fill the placeholders of the messageDetail string in
		// sequence.
		Object[] messages = { bundle.getString("transport_type"),
				bundle.getString("address"), incoming, date,
				bundle.getString("status") };
		// The default -1 stands for a missing key; only a positive value adds the scheduling and
		// gateway lines.
		long received = bundle.getLong("receiveddate", -1);
		dialogMessage = String.format(getString(R.string.messageDetail),
				messages);
		if (received > 0) {
			// DateFormat.format accepts the boxed long as epoch milliseconds, so the same pattern
			// applies.
			String gatewayReceived = format.format(bundle.getLong(
					"receiveddate",0));
			String gateway = String.valueOf(bundle.getLong(
					"Gateway",0));
			String sheduledMessage = "\n"+getResources().getString(R.string.sheduledAt)+": " + gatewayReceived
					+ "\n" + "Gateway" + ": " + gateway;
			dialogMessage = dialogMessage.concat(sheduledMessage);
		}
		return new android.app.AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), R.style.AlertDialog))
				.setMessage(dialogMessage)
				
				.setPositiveButton(android.R.string.ok, null).create();
	
	}

	/**
	 * Generiert den MessageDetail-Dialog, um einzelne Nachrichten weiter zu veranlassen.
	 * 
	 * @return {@link Dialog}
	 */
	private Dialog createMessageMenuDialog() {
		messageId = getArguments().getLong("_id");

		// TODO: Die Nummer der ID eindeutig machen
		Uri conversationUri = Uri.parse("content://sms/"
				+ messageId);
		Cursor smsCursor = getActivity().getContentResolver().query(conversationUri,
				new String[] { "_id", "status", "body" },
				"_id=?",
				new String[] { String.valueOf(messageId) }, null);

		// bei einem Fehler wird beim Auswählen default
		// message angezeigt
		int detailType;
		int status;
		// Status maps to detail mode as follows: 64 gives 3, 0 gives 2, -1 gives 4, and 32 gives 1
		// only if the app's table has a row with this m_id (otherwise 2). Any other status, or no
		// row at all, gives 2.
		if (smsCursor.moveToFirst()) {
			status = smsCursor.getInt(1);
			if (status == 64)
				detailType = 3;
			else if (status == 0)
				detailType = 2;
			else if (status == -1)
				detailType = 4;
			else if (status == 32) {
				// The first cursor is closed before the variable is reused, so the close below
				// only reaches the second one.
				smsCursor.close();
				smsCursor = getActivity().getContentResolver()
						.query(SmsColumns.CONTENT_URI, new String[] {
								"m_id", "_id",
								"status" }, "m_id=?",
								new String[] { String.valueOf(messageId) }, null);
				if (smsCursor.moveToFirst())
					detailType = 1;
				else
					detailType = 2;
			} else
				detailType = 2;

		} else
			detailType = 2;
		smsCursor.close();
		// The same adapter serves as the list content and as the item click listener.
		MessageDetailAdapter messageDetailAdapter = new MessageDetailAdapter(
				getActivity(), detailType, messageId,
				getFragmentManager());
		return new AlertDialog.Builder(new ContextThemeWrapper(
				getActivity(), R.style.AlertDialog))
				.setTitle(R.string.nachrichtendetails)
				.setAdapter(messageDetailAdapter, messageDetailAdapter).create();
	}

	private Dialog createScheduleDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		final LayoutInflater l = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) l.inflate(R.layout.timer_sms,
				null);
		// Needs forConversations to have set the static field; a null date means none is stored,
		// and the wheels then start at the current time.
		Date date = conversationList.getScheduledDate();
		final kankan.wheel.widget.WheelView hours = (kankan.wheel.widget.WheelView) layout
				.findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(getActivity(), 0, 23);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(true);
		final kankan.wheel.widget.WheelView mins = (kankan.wheel.widget.WheelView) layout
				.findViewById(R.id.mins);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(getActivity(), 0, 59, "%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);
		Calendar cal;
		if (date == null) {

			cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getDefault());

		} else {
			cal = Calendar.getInstance();
			cal.setTimeInMillis(date.getTime());
		}
		hours.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
		mins.setCurrentItem(cal.get(Calendar.MINUTE));
		final kankan.wheel.widget.WheelView days = (kankan.wheel.widget.WheelView) layout
				.findViewById(R.id.day);
		// The day labels count from today, as TimeSetClickListener does; the wheel starts at the
		// stored day.
		final WheelDayAdapter dayAdapter = new WheelDayAdapter(this,
				getActivity(), Calendar.getInstance());
		days.setViewAdapter(dayAdapter);
		// Counts whole calendar days from today to the stored day. Example: now is day N at 10:00
		// and the stored date is N+2 at 08:00; the loop steps to N+1 and N+2, stops on the
		// matching day, and gives 2. A past or same-day date gives 0.
		Calendar day = Calendar.getInstance();
		int daysAhead = 0;
		while (day.before(cal) && (day.get(Calendar.YEAR) != cal.get(Calendar.YEAR)
				|| day.get(Calendar.DAY_OF_YEAR) != cal.get(Calendar.DAY_OF_YEAR))) {
			day.add(Calendar.DAY_OF_YEAR, 1);
			daysAhead++;
		}
		days.setCurrentItem(daysAhead);
		layout.setGravity(Gravity.CENTER);

		b.setView(layout).setPositiveButton(R.string.speicher,
				new TimeSetClickListener(this, mins, hours, days));

		// Back-cancel and the Cancel button go to different listeners: CancelListener and
		// ClearDateClickListener.
		b.setOnCancelListener(new CancelListener(this));
		b.setNegativeButton(android.R.string.cancel, new ClearDateClickListener(this));
		b.setTitle(R.string.selectTime);
		return b.create();
	}

	private Dialog createTranslateDialog(){
		translateLanguages = languageList();
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.translate);
		LayoutInflater l = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = l.inflate(R.layout.translate, null);
		b.setView(v);
		sourceSpinner = (Spinner) v.findViewById(R.id.TranslateDialogSpinnerSource);
		targetSpinner = (Spinner) v.findViewById(R.id.TranslateDialogSpinnerTarget);
		// One adapter shows each map's Name value in both spinners, so source and target list the
		// same languages in the same order.
		SimpleAdapter s = new SimpleAdapter(getActivity(), translateLanguages,
				android.R.layout.simple_dropdown_item_1line, new String[] {"Name" },
				new int[] { android.R.id.text1 });
		sourceSpinner.setAdapter(s);
		targetSpinner.setAdapter(s);
		Button translateButton = (Button) v.findViewById(R.id.TranslateDialogButton);
		// The layout's own buttons are used instead of builder buttons: translate, cancel and OK
		// each get a listener holding this fragment.
		translateButton.setOnClickListener(new TranslateClickListener(this));
		Button cancel = (Button) v.findViewById(R.id.TranslateCancel);
		cancel.setOnClickListener(new DismissClickListener(this));
		Button ok = (Button) v.findViewById(R.id.TranslateOk);
		ok.setOnClickListener(new SaveNameClickListener(this));
		translateText = (EditText) v.findViewById(R.id.translate_dialog_textview);
		String text = getArguments().getString("EDITTEXTValue");
		translateText.append(text);
		return b.create();
	}
	
	/**
	 * Nine entries built by languageEntry; a language's position in the list is its spinner
	 * position.
	 */
	private List languageList() {
		Resources res = getResources();
		ArrayList l = new ArrayList<>();
		l.add(languageEntry("en", res.getString(R.string.en)));
		l.add(languageEntry("de", res.getString(R.string.de)));
		l.add(languageEntry("fr", res.getString(R.string.fr)));
		l.add(languageEntry("fi", res.getString(R.string.fi)));
		l.add(languageEntry("it", res.getString(R.string.it)));
		l.add(languageEntry("nl", res.getString(R.string.nl)));
		l.add(languageEntry("no", res.getString(R.string.no)));
		l.add(languageEntry("es", res.getString(R.string.es)));
		l.add(languageEntry("tr", res.getString(R.string.tr)));
		return l;
	}

	/**
	 * Name is the label shown in the spinner and shortValue the two-letter code, for example de
	 * paired with the localized label for German.
	 */
	private Map languageEntry(String short_lang, String lang) {
		Map m = new HashMap();
		m.put("Name", lang);
		m.put("shortValue", short_lang);
		return m;
	}

	private Dialog createGroupErrorDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
				.setPositiveButton(android.R.string.ok, new PassiveClickListener(this))
				.setNegativeButton(android.R.string.cancel,
						new SilentClickListener(this))
				.setTitle(R.string.errorGroupAndContact)
				.setMessage(R.string.messageErrorGroupAndContact);
		// show() creates and also displays the dialog before returning it, unlike the other
		// builders here, which only create.
		return b.show();
	}
	
	
	
	 /**
	  * Picks the smallest segment count whose limit (160, 306, 458, 612, 765, 918) still holds the
	  * text and returns "(segments) remaining|limit". For example, 200 characters give "(2)
	  * 106|306" and exactly 160 give "(1) 0|160". Past 918 the remainder goes negative, so 1000
	  * characters give "(6) -82|918".
	  */
	 private String counterText(Editable s){
			if(s.length()<161)
				return "(1) "+(160 - s.length())+"|160";
			else if(s.length()<307)
				return "(2) "+(306 - s.length())+"|306";
			else if(s.length()<459)
				return "(3) "+(458 - s.length())+"|458";
			else if(s.length()<613)
				return "(4) "+(612 - s.length())+"|612";
			else if(s.length()<766)
				return "(5) "+(765 - s.length())+"|765";
			
			else
				return "(6) "+(918 - s.length())+"|918";
		}
	 /**
	  * Only onTextChanged does anything: it refreshes the counter after each change. The cast
	  * relies on the EditText passing its Editable as the CharSequence.
	  */
	 private class DialogTextWatcher implements TextWatcher{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				counterView.setText(counterText((Editable)s ));
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			 
		 }
	 
	 /**
	  * Stores the fragment in a static field shared by all instances, so the last caller wins. The
	  * schedule dialog (type 7) reads it.
	  */
	 public static DialogFragment forConversations(ConversationListFragment conv,Bundle args) {
			conversationList=conv;
			return MyAlertFragments.withArguments(0, args);
			
		}
	/**
	 * Only the bundle is stored; which dialog appears depends on its DIALOGTYPE entry.
	 */
	public static MyAlertFragments withArguments(int dialogId, Bundle args) {
		MyAlertFragments dialogFragment = new MyAlertFragments();
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	/**
	 * Type, ids and count are stored only for dialogType 1, and ids must then be non-null; other
	 * types get only title and DIALOGTYPE.
	 */
	public static MyAlertFragments forDeletion(int title, long[] ids, int dialogType,
			int type) {
		MyAlertFragments myAlert = new MyAlertFragments();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("DIALOGTYPE", dialogType);
		if(dialogType == 1){
		args.putInt("type", type);
		args.putLongArray("deleteArray", ids);
		args.putInt("count", ids.length);
		}
		myAlert.setArguments(args);
		return myAlert;
	}
	
	/**
	 * Inserts a code only when the address has no row yet; an existing entry keeps its earlier
	 * code, and createInternationalDialog reads that stored code.
	 */
	public static void storeAreaCode(Context c, String address, String code) {
		ContentResolver cr = c.getContentResolver();
		Cursor cursor = cr.query(NumberColumns.CONTENT_URI,
				new String[] { "_id", "address" },
				"address=?", new String[] { address }, null);
		if (!cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("areacode", code);
			cr.insert(NumberColumns.CONTENT_URI, values);
		}
		cursor.close();
	}
}
