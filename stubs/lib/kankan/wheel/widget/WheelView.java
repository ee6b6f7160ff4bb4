// Stand-in for the android-wheel library's WheelView (not served by any registry): only the members this app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows the current item's view from its adapter. A tap on the upper half moves to the previous
 * item, a tap on the lower half to the next one; a cyclic wheel wraps around, any other stops at
 * its first and last item.
 */
public class WheelView extends FrameLayout {

	private AbstractWheelTextAdapter viewAdapter;
	private boolean cyclic;
	private int currentItem;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		removeAllViews();
		showCurrentItem();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter.getItemsCount();
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		showCurrentItem();
	}

	private void showCurrentItem() {
		View shown = getChildCount() > 0 ? getChildAt(0) : null;
		View item = viewAdapter.getItem(currentItem, shown, this);
		if (item != shown) {
			removeAllViews();
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setCurrentItem(event.getY() < getHeight() / 2f ? currentItem - 1 : currentItem + 1);
		}
		return true;
	}
}
