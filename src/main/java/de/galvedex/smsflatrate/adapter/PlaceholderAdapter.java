package de.galvedex.smsflatrate.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An empty list, shown until a loader delivers the real adapter's rows.
 */
public class PlaceholderAdapter extends BaseAdapter {

	public PlaceholderAdapter() {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
