// Stand-in for the android-wheel library's AbstractWheelTextAdapter (not served by any registry): only the members this
// app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are text: each item view is the item layout, with the item's text in
 * its text view.
 */
public abstract class AbstractWheelTextAdapter {

	protected final Context context;
	protected final LayoutInflater inflater;
	/** Layout of one item. */
	protected int itemResourceId;
	/** Id of the text view inside the item layout. */
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	/** Number of items. */
	public abstract int getItemsCount();

	/** Text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	/**
	 * View of the item at index (convertView is reused when given), or null when index is out of
	 * range.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(itemResourceId, parent, false);
		}
		TextView text = (TextView) view.findViewById(itemTextResourceId);
		text.setText(getItemText(index));
		return view;
	}

	/** Sets the layout of one item. */
	public void setItemResource(int itemResource) {
		this.itemResourceId = itemResource;
	}

	/** Sets the id of the text view inside the item layout. */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResourceId = itemTextResource;
	}
}
