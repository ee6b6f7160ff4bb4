/*
 * Wheel adapter for 91 days that begin at the given calendar date, with index 0 as that start day.
 * Each row uses the time2day layout. Index 0 shows "Today" in its own colour and leaves the
 * weekday blank. Every other row shows the short weekday and a label such as "Mar 5", computed by
 * adding the index in days to a clone of the start date.
 */
package de.galvedex.smsflatrate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

class WheelDayAdapter extends AbstractWheelTextAdapter {

	final MyAlertFragments fragment;

	private final int dayCount;
	Calendar startDate;

	protected WheelDayAdapter(MyAlertFragments fragment, Context context,
			Calendar calendar) {
		super(context, R.layout.time2day, 0);
		this.fragment = fragment;
		this.dayCount = 90;
		this.startDate = calendar;
		setItemTextResource(R.id.time2_monthday);
	}

	@Override
	public int getItemsCount() {
		// A dayCount of 90 plus the start day gives 91 items, indices 0 to 90.
		return dayCount + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// The row text is set in getItem, so the base text stays empty.
		return "";
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Clone so that adding the days never moves the shared start date.
		Calendar calendar = (Calendar) startDate.clone();
		calendar.add(Calendar.DAY_OF_YEAR, index);
		View view = super.getItem(index, cachedView, parent);
		TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
		if (index == 0) {
			weekday.setText("");
		} else {
			weekday.setText(new SimpleDateFormat("EEE").format(calendar
					.getTime()));
		}
		TextView day = ((TextView) view.findViewById(R.id.time2_monthday));
		if (index == 0) {
			day.setText("Today");
			day.setTextColor(0xFF0000F0);
		} else {
			day.setText(new SimpleDateFormat("MMM d").format(calendar.getTime()));
			day.setTextColor(0xFF111111);
		}
		return view;
	}

}
