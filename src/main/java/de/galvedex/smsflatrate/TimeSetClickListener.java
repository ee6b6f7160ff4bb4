package de.galvedex.smsflatrate;

import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

/**
 * Builds the scheduled send time from three wheels: day is days ahead, hour is 0–23 and minute is
 * 0–59, all as wheel indexes.
 */
class TimeSetClickListener implements DialogInterface.OnClickListener {
    final MyAlertFragments fragment;
    private final WheelView minuteWheel;

    private final WheelView hourWheel;

    private final WheelView dayWheel;

    TimeSetClickListener(MyAlertFragments aFragment, WheelView aMinuteWheel,
            WheelView aHourWheel, WheelView aDayWheel) {
        super();
        fragment = aFragment;
        minuteWheel = aMinuteWheel;
        hourWheel = aHourWheel;
        dayWheel = aDayWheel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int minute = minuteWheel.getCurrentItem();
        int hour = hourWheel.getCurrentItem();
        int day = dayWheel.getCurrentItem();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // The days ahead are added, so Jan 30 plus 3 gives Feb 2.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds keep their current values.
        Date date = calendar.getTime();
        MyAlertFragments.conversationList.setScheduledDate(date);
    }
}
