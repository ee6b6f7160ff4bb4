package de.galvedex.smsflatrate.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.utils.ContactPicture;
import de.galvedex.smsflatrate.utils.SmileyParser;
import de.galvedex.smsflatrate.view.AddressTextView;
import de.galvedex.smsflatrate.view.MyQuickContactView;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the conversation list. Columns are read by index: 0 _id, 1 recipient_ids, 2 snippet,
 * 3 date, 4 read, 6 message_count.
 */
public class MessageAdapter extends android.support.v4.widget.CursorAdapter {
	/**
	 * Names and photos already looked up, shared by all rows.
	 */
	private Map addressMap = new HashMap();
	private SparseArray<ContactPicture> contactImages = new SparseArray<ContactPicture>();
	/**
	 * 1 shows the check boxes (selection), 2 hides them.
	 */
	private int mode = 2;

	public MessageAdapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
	}

	/**
	 * Takes effect when the rows are bound again, e.g. after invalidateViews.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MessageViewHolder holder = (MessageViewHolder) view.getTag();
		String recipientIds = cursor.getString(1);
		String snippet = cursor.getString(2);
		// an MMS without text has no snippet
		if (snippet == null)
			snippet = "";

		if (mode == 1)
			holder.checkBox.setVisibility(View.VISIBLE);
		else
			holder.checkBox.setVisibility(View.GONE);

		holder.addressView.setAddressMap(addressMap);
		holder.addressView.setAddress(recipientIds);

		// A recycled row would keep the previous photo: several recipients get no photo lookup.
		holder.photoView.setImageResource(R.drawable.ic_contact_picture_2);
		holder.photoView.assignContactUri(null);
		holder.photoView.assignContactImage(contactImages, recipientIds);

		holder.snippetView.setText(SmileyParser.getInstance(context).replaceSmileys(snippet));
		// the time for today's messages, the date for older ones
		holder.dateView.setText(DateUtils.formatSameDayTime(cursor.getLong(3),
				System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
		holder.countView.setText("(" + cursor.getInt(6) + ")");

		// unread conversations are bold
		if (cursor.getInt(4) == 0) {
			holder.addressView.setTypeface(Typeface.DEFAULT_BOLD);
			holder.snippetView.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			holder.addressView.setTypeface(Typeface.DEFAULT);
			holder.snippetView.setTypeface(Typeface.DEFAULT);
		}
	}

	/**
	 * The row root is always checkable, so the list can check it in either mode.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.message_row, parent, false);

		MessageViewHolder holder = new MessageViewHolder();
		holder.checkBox = (CheckBox) view.findViewById(R.id.message_check);
		holder.photoView = (MyQuickContactView) view.findViewById(R.id.message_photo);
		holder.addressView = (AddressTextView) view.findViewById(R.id.message_address);
		holder.snippetView = (TextView) view.findViewById(R.id.message_snippet);
		holder.dateView = (TextView) view.findViewById(R.id.message_date);
		holder.countView = (TextView) view.findViewById(R.id.message_count);
		view.setTag(holder);

		return view;
	}
}
