/*
 * Shows phone numbers and app-defined groups from a cursor as rows of name, number and type,
 * optionally with checkboxes. This adapter does not own the check state: the caller hands in a
 * SparseArray keyed by row _ID, which bindView reads and getCheckedIds lists. Filtering builds a
 * MergeCursor over the phone contacts table and the group provider. Both are queried with one GLOB
 * selection on upper-cased text.
 */
package de.galvedex.smsflatrate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.TextView;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.provider.GroupColumns;

@SuppressLint("DefaultLocale") public class ContactSelectAdapter extends android.support.v4.widget.CursorAdapter implements Filterable {
	boolean showCheckboxes;
	Context context;
	
	/**
	 * Maps row _ID to a Boolean. Call setCheckedStates before any bind with checkboxes shown and
	 * before getCheckedIds, since both dereference it.
	 */
	private SparseArray checkedStates;

	public ContactSelectAdapter(Context context, Cursor c, boolean showCheckboxes) {
		super(context, c, false);
		
		this.showCheckboxes = showCheckboxes;
		this.context = context;
	}
	
	public void setCheckedStates(SparseArray checkedStates){
		this.checkedStates = checkedStates;
	}
	
	public long[] getCheckedIds(){
		// Returns every key present in the map, whatever Boolean it holds, so an ID counts as
		// checked while its key exists.
		long[] ids = new long[checkedStates.size()];
		for(int i = 0; i < ids.length; i++){
			ids[i] = checkedStates.keyAt(i);
		}
		return ids;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactViewHolder viewTag = (ContactViewHolder) view.getTag();
		
		if(viewTag == null){
			viewTag = (ContactViewHolder) newView(context, cursor, null).getTag();
		}
		
		// Only the name column is required; the others give -1 when the cursor lacks them.
		final int nameCol = cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME);
		final int numberCol = cursor.getColumnIndex(Phone.NUMBER);
		final int numberTypeCol = cursor.getColumnIndex(Phone.TYPE);
		final int idCol = cursor.getColumnIndex(Phone._ID);
		
		// set all fields
		String name = cursor.getString(nameCol);
		String number = cursor.getString(numberCol);
		viewTag.numberView.setText(number);
		
		// A missing type column marks a row from the group query, whose projection has no phone
		// type.
		if(numberTypeCol != -1){
		final int phoneType = cursor.getInt(numberTypeCol);
		viewTag.typeView.setText(context.getResources().getString(Phone.getTypeLabelResource(phoneType)));
		viewTag.nameView.setText(name);
		} else{
			// Group rows carry no phone type; show the member count instead
			String groupName = name.replace("<smsflatrategroup>", "");	
			// The marker text is stripped from the stored group name before display.
			viewTag.nameView.setText(groupName);
			viewTag.typeView.setText(cursor.getString(cursor.getColumnIndex("_count")));
		}
		
		if(showCheckboxes){
			// A missing key means unchecked; a present key shows its stored Boolean.
			boolean checked = checkedStates.get(cursor.getInt(idCol)) != null ? (Boolean) checkedStates.get(cursor.getInt(idCol)): false;
			viewTag.checkBox.setChecked(checked);
		}
	}

	@Override
	public CharSequence convertToString(Cursor cursor){
		// The number column is required, while the name column is looked up without a check.
		String number = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
		String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		
		SpannableStringBuilder buffer = new SpannableStringBuilder(name);
		// The number string itself becomes a span covering the whole name, so the text displays
		// the name while a receiver can read the number back through getSpans.
		buffer.setSpan(number, 0, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return buffer;
	}
	
	@Override
	public int getCount() {
		// A null or closed cursor counts as empty, so no rows are requested from it.
		return getCursor() != null && !getCursor().isClosed() ? super.getCount() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
        // The cursor must sit on this row before binding, because bindView reads from its current
        // position.
        if (!mCursor.moveToPosition(position)) {
        	throw new IllegalStateException("couldn't move cursor to position " + position);
        }

		// A recycled view is reused only if it carries this adapter's holder as its tag.
		if (view == null || !(view.getTag() instanceof ContactViewHolder)) {
            view = newView(mContext, mCursor, parent);
        }
		
        bindView(view, mContext, mCursor);
		
		return view;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating without a parent means layout params declared on the row root are not applied.
		final View view = inflater.inflate(R.layout.phonenumberlistlayout, null);
		
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox1);
		
		// Checkbox presence is fixed for the adapter's lifetime by showCheckboxes.
		if(!showCheckboxes)
			checkBox.setVisibility(View.GONE);
		else {
			checkBox.setVisibility(View.VISIBLE);
		}
                    
		ContactViewHolder viewTag = new ContactViewHolder(this);
		viewTag.checkBox = checkBox;
		viewTag.nameView = (TextView)view.findViewById(R.id.ContactName);
		viewTag.nameView.setTextColor(Color.BLACK);
		viewTag.numberView = (TextView)view.findViewById(R.id.PhoneNumber);
		viewTag.typeView = (TextView)view.findViewById(R.id.NumberTyp);
		viewTag.numberView.setTextSize(16);
		viewTag.numberView.setTextColor(Color.GRAY);
		view.setTag(viewTag);
		return view;
	}

	@Override
	@SuppressLint("DefaultLocale") public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A filter query provider, when set, replaces the built-in search entirely.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}

		Cursor cursor = null;

		// A null constraint yields a null cursor.
		if(constraint != null){
			// Phone.DISPLAY_NAME and Phone.NUMBER are the columns display_name and data1, which
			// the group projection also uses, so one selection string serves both queries.
			String query = Phone.DISPLAY_NAME + " IS NOT NULL AND " + Phone.NUMBER + " IS NOT NULL AND UPPER("+ Phone.DISPLAY_NAME +") GLOB ? OR UPPER("+ Phone.DISPLAY_NAME +") GLOB ? OR UPPER("+ Phone.NUMBER +") GLOB ?";
			
			// GLOB is case-sensitive, so both sides are upper-cased. For "an" the arguments are
			// "AN*" (name starts with), "*AN" (name ends with) and "AN*" (number starts with).
			String[] selectionArgs = {constraint.toString().toUpperCase()+"*", "*"+constraint.toString().toUpperCase(),  constraint.toString().toUpperCase()+"*"};
			
			// Contacts and groups are searched with the same filter and shown in one list
			cursor = new MergeCursor(new Cursor[] {
				this.context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE}, query, selectionArgs, Phone.DISPLAY_NAME + " asc"),
				this.context.getContentResolver().query(GroupColumns.CONTENT_URI, new String[] {"_id", "display_name", "data1", "_count"}, query, selectionArgs, "display_name asc")
			});
		}

		return cursor;
	}

}
