/*
 * Row tag that caches the name TextView, so bindView avoids findViewById.
 */
package de.galvedex.smsflatrate.smsalert;

import android.widget.TextView;

class ViewHolder {
    final AlarmListAdapter adapter;
    TextView nameView;

    ViewHolder(AlarmListAdapter adapter) {
        this.adapter = adapter;
    }
}
