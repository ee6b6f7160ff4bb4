/*
 * Binds the SMS and MMS rows of a conversation cursor to chat bubbles: incoming on the left,
 * outgoing on the right. Each row shows its time and a delivery icon, plus a date header whenever
 * its day differs from the previous row. Selection is kept in a caller-supplied SparseArray keyed
 * by list position, and setSelectionMode toggles checkboxes and redraws. Cursor content and
 * data-set changes come back into this adapter through CursorChangeObserver and
 * ConversationObserver. notifyDataSetChanged also informs a ChangeListener when one is set.
 */
package de.galvedex.smsflatrate.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.preferences.Settings;
import de.galvedex.smsflatrate.utils.DateFormatter;
import de.galvedex.smsflatrate.utils.SmileyParser;

import java.text.SimpleDateFormat;

public class ConversationAdapter extends android.support.v4.widget.CursorAdapter {
	/**
	 * Keys are list positions; selectAll stores row IDs as values, but binding only tests whether
	 * a key is present.
	 */
	private SparseArray checkedStates;
	private CursorChangeObserver contentObserver;
	private boolean selectionMode;
	/**
	 * Forwards cursor data-set events into setDataValid and notifyDataSetChanged.
	 */
	protected DataSetObserver dataSetObserver = new ConversationObserver(this);
	private ChangeListener listener;

	public ConversationAdapter(Context context, int layout, Cursor cursor) {
		super(context, cursor, true);

		this.registerObservers();
	}
	
	private boolean isDifferentDay(long timestampOne, long timestampTwo) {
		// Comparing yyyyMMdd strings in the default time zone tells whether two instants fall on
		// different calendar days. For example, 23:59 and 00:01 the next morning differ even
		// though they are two minutes apart.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String formattedOne = formatter.format(timestampOne);
		String formattedTwo = formatter.format(timestampTwo);
		
		if(!formattedOne.equals(formattedTwo))
			return true;
		
		return false;
	}

	private void registerObservers(){
		Cursor c = getCursor();

		// Observers are attached only to the cursor given at construction; with a null cursor none
		// are registered.
		if(c != null){
			contentObserver = new CursorChangeObserver(this);
			c.registerContentObserver(contentObserver);
			c.registerDataSetObserver(dataSetObserver);
		}
	}

	public void clearSelection(){
		// Requires setCheckedStates to have been called first.
		checkedStates.clear();
	}

	public void setCheckedStates(SparseArray checkedStates){
		this.checkedStates = checkedStates;
	}

	public void setSelectionMode(boolean mode, ListView lv){
		selectionMode = mode;
		// Invalidating makes every visible row rebind, so bindView shows or hides checkboxes for
		// the new mode.
		lv.invalidateViews();
	}

	public boolean isSelectionMode(){
		return selectionMode;
	}

	/**
	 * For ConversationObserver, which cannot reach the protected field.
	 */
	void setDataValid(boolean valid){
		mDataValid = valid;
	}

	/**
	 * Overridden so that CursorChangeObserver, in this package, can call it.
	 */
	@Override
	protected void onContentChanged(){
		super.onContentChanged();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Captured up front because the checked-state lookup at the end uses this position.
		int position = cursor.getPosition();
		ConversationViewHolder viewTag = (ConversationViewHolder) view.getTag();
		
		String type = cursor.getString(1);	// Protocol e.g. sms, mms etc. (Needed for checking if it is an mms)
		int msgBox = cursor.getInt(7); // secondary type...(Incoming or outgoing message?)
		int messageStatus = cursor.getInt(6); // Used for the icon on the time
		int smsType = cursor.getInt(5); //Is used to check whether the msg is incoming or outgoing
		// All fields of the current row are read before the cursor steps back to the previous row.
		String body = cursor.getString(0);
		long timestamp = cursor.getLong(2);
		
		// With no previous row this stays 0, a timestamp on a far earlier day, so the first
		// message gets a date header.
		long previousMsgTimestamp = 0;
		
		if(mCursor.moveToPrevious())
			previousMsgTimestamp = cursor.getLong(2);
		
		// The header's parent layout is shown or hidden, not just the text, so the whole container
		// collapses on same-day rows.
		if(this.isDifferentDay(timestamp, previousMsgTimestamp)){
			// Date changed.
			((LinearLayout)viewTag.dateView.getParent()).setVisibility(View.VISIBLE);
			viewTag.dateView.setText(DateFormatter.formatDate(timestamp));
		} else{
			((LinearLayout)viewTag.dateView.getParent()).setVisibility(View.GONE);
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String time = formatter.format(timestamp);
		
		
		viewTag.timeView.setText(time);

		// Inbox rows use bubble style 1 aligned left with a 100 px right margin; outgoing rows
		// mirror this with style 2 and a left margin.
		if(smsType == Sms.MESSAGE_TYPE_INBOX || msgBox == Mms.MESSAGE_BOX_INBOX){
			viewTag.bubbleLayout.setBackgroundDrawable(Settings.getBubbleDrawable(mContext, 1));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTag.bubbleLayout.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Rules on recycled views persist, so the opposite alignment is cleared with 0 on
			// every bind.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.setMargins(0, 0, 100, 0);
			viewTag.bubbleLayout.setLayoutParams(layoutParams);
			viewTag.bubbleLayout.setGravity(Gravity.LEFT);
			viewTag.timeView.setGravity(Gravity.LEFT);
			
			// Incoming messages show no status icon next to the time.
			viewTag.timeView.setCompoundDrawables(null, null, null, null);
		}else if(smsType == Sms.MESSAGE_TYPE_OUTBOX || msgBox == Mms.MESSAGE_BOX_OUTBOX || smsType == Sms.MESSAGE_TYPE_SENT || msgBox == Mms.MESSAGE_BOX_SENT){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTag.bubbleLayout.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.setMargins(100, 0, 0, 0);
			
			viewTag.bubbleLayout.setLayoutParams(layoutParams);
			viewTag.bubbleLayout.setBackgroundDrawable(Settings.getBubbleDrawable(mContext, 2));
			viewTag.bubbleLayout.setGravity(Gravity.RIGHT);
			viewTag.timeView.setGravity(Gravity.RIGHT);
			
			if(smsType == Sms.MESSAGE_TYPE_OUTBOX || msgBox == Mms.MESSAGE_BOX_OUTBOX){
				// Outboxmessage
				Drawable img = context.getResources().getDrawable(R.drawable.custom_envelope_on_going);
				// setCompoundDrawables uses the drawable's bounds as given, so each icon is first
				// bounded to its intrinsic size.
				img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
				viewTag.timeView.setCompoundDrawables(img, null, null, null);
			} else{
				// Check if it was sent/sending/failed to give your outgoing message a sending state
				if(messageStatus == Sms.STATUS_PENDING){
					Drawable img = context.getResources().getDrawable(R.drawable.custom_envelope_white);
					img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
					viewTag.timeView.setCompoundDrawables(img, null, null, null);
				} else if(messageStatus == Sms.STATUS_NONE){
					viewTag.timeView.setCompoundDrawables(null, null, null, null);
				} else if(messageStatus == Sms.STATUS_FAILED){
					Drawable img = context.getResources().getDrawable(R.drawable.custom_envelope_red);
					img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
					viewTag.timeView.setCompoundDrawables(img, null, null, null);
				} else if(messageStatus == Sms.STATUS_COMPLETE){
					Drawable img = context.getResources().getDrawable(R.drawable.custom_envelope_green);
					img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
					viewTag.timeView.setCompoundDrawables(img, null, null, null);
				} else{
					// Statuses other than pending, failed and complete show no icon.
					viewTag.timeView.setCompoundDrawables(null, null, null, null);
				}
			}
		}
		
		// MMS content is not displayed
		if(type.equals("mms")){
			viewTag.messageView.setText(R.string.nomms);
		}else{
			// SMS bodies get smiley images, then web, email, phone and map links within the text
			// become clickable.
			SmileyParser parser = SmileyParser.getInstance(context);
			
			viewTag.messageView.setText(parser.replaceSmileys(body));
			
			viewTag.messageView.setClickable(false);
			viewTag.messageView.setLinksClickable(true);
			
			Linkify.addLinks(viewTag.messageView,
					Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES|Linkify.PHONE_NUMBERS|Linkify.MAP_ADDRESSES
			);
		}
		// In selection mode the checkbox sits opposite the bubble: right for incoming, left for
		// outgoing. Both alignment rules are reset because views are recycled.
		if(this.selectionMode){
			viewTag.checkBox.setVisibility(View.VISIBLE);
			
			if(smsType == Sms.MESSAGE_TYPE_INBOX || msgBox == Mms.MESSAGE_BOX_INBOX){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTag.checkBox.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				layoutParams.alignWithParent = true;
				viewTag.checkBox.setLayoutParams(layoutParams);
			}else{
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTag.checkBox.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.alignWithParent = true;
				viewTag.checkBox.setLayoutParams(layoutParams);
			}
			
			// Only the presence of the key is checked, not its stored value.
			if(checkedStates.get(position) != null)
				viewTag.checkBox.setChecked(true);
			else
				viewTag.checkBox.setChecked(false);
		}else
			viewTag.checkBox.setVisibility(View.GONE);		
		
	}
	
	public void selectAll(){
		// Stores each position's row ID, so every row shows checked after the next rebind.
		// setCheckedStates must have been called first.
		for(int i = 0; i < getCount(); i++){
			checkedStates.put(i, getItemId(i));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.conversation_adapter, null);
		
		ConversationViewHolder viewTag = new ConversationViewHolder(this);
		viewTag.messageView = (TextView)view.findViewById(R.id.smsLineCon);
		viewTag.dateView = (TextView)view.findViewById(R.id.dateCon);
		viewTag.bubbleLayout = (LinearLayout)view.findViewById(R.id.smslinegravitysetup);
		viewTag.timeView = (TextView)view.findViewById(R.id.time);
		viewTag.checkBox = (CheckBox)view.findViewById(R.id.checkbox_sms);
		// Checkboxes start hidden; bindView shows them only in selection mode.
		viewTag.checkBox.setVisibility(View.GONE);
		view.setTag(viewTag);

		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// After the base notification, the listener hears of every change, including those
		// forwarded by ConversationObserver.
		super.notifyDataSetChanged();
		
		if(listener != null)
			listener.onDataChanged();
	}
}
