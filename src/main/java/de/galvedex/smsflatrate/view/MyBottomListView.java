/*
 * ListView that keeps its last item in view after a resize if the list was already scrolled to the
 * bottom. It listens to its own scroll events to track how far down the list is shown.
 */
package de.galvedex.smsflatrate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class MyBottomListView extends ListView implements AbsListView.OnScrollListener {

	private int lastVisiblePosition;

	public MyBottomListView(Context context) {
		super(context);
    		setOnScrollListener(this);
    		
	}

	public MyBottomListView(Context context, AttributeSet attrs) {
    		super(context, attrs);
    		setOnScrollListener(this);
    		
	}

	public MyBottomListView(Context context, AttributeSet attrs, int defStyle) {
    		super(context, attrs, defStyle);
    		setOnScrollListener(this);
    		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the bottom it stores the index of the last item; otherwise it stores the index just
		// past the last visible row, e.g. first 5 with 10 visible out of 30 gives 15.
		if (firstVisibleItem+visibleItemCount == totalItemCount) {
			lastVisiblePosition = getCount() - 1;
		} else {
			lastVisiblePosition = firstVisibleItem + visibleItemCount;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//do nothing
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only when the stored index is the last item does it select that item again, which
		// scrolls it back into view.
		if (lastVisiblePosition == getCount()-1) {
			setSelection(lastVisiblePosition);
		}
		
	}

}
