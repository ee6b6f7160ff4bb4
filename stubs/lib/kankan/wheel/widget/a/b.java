// Stand-in for the android-wheel library's text-adapter base class (not served by any registry), under the obfuscated
// name the app's code uses: only the members this app calls.
package kankan.wheel.widget.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are text: each item view is the item layout, with the item's text in
 * its text view.
 */
public abstract class b {

	protected final Context context;
	protected final LayoutInflater inflater;
	/** Layout of one item. */
	protected int itemResourceId;
	/** Id of the text view inside the item layout. */
	protected int itemTextResourceId;

	protected b(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	/** Number of items. */
	public abstract int a();

	/** Text of the item at index. */
	protected abstract CharSequence a(int index);

	/**
	 * View of the item at index (convertView is reused when given), or null when index is out of
	 * range.
	 */
	public View a(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= a()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(itemResourceId, parent, false);
		}
		TextView text = (TextView) view.findViewById(itemTextResourceId);
		text.setText(a(index));
		return view;
	}

	/** Sets the id of the text view inside the item layout. */
	public void c(int itemTextResource) {
		this.itemTextResourceId = itemTextResource;
	}
}
