/*
 * Lists PhoneEntry objects as single text rows that show their numbers. When this adapter is set
 * as the list's item-click listener, clicking a row removes its entry, and every later row moves
 * up one position.
 */
package de.galvedex.smsflatrate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.galvedex.smsflatrate.R;

public class PhoneEntryAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener{
	LayoutInflater inflater;
	Context context;

	public PhoneEntryAdapter(Context context, int resource) {
		super(context, R.layout.contactmanageritem);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	public void removeItem(int position){
		super.remove((PhoneEntry)getItem(position));
	}
	
	public void addEntry(PhoneEntry entry){
		super.add(entry);
	}
	
	@Override
	public void add(Object object) {
		// Routing through addEntry casts the argument, so adding anything but a PhoneEntry throws
		// ClassCastException.
		addEntry((PhoneEntry)object);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		if(convertView == null){
			// The row layout's root must be a TextView, since the view is cast to one to show the
			// number.
			view = inflater.inflate(R.layout.contactmanageritem, null);
		}else
			view = convertView;
		
		((TextView) view).setText(((PhoneEntry)getItem(position)).getNumber());
		
		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Removal shifts every later entry down one position, so stored positions become stale.
		removeItem(position);
	}
}
