/*
 * Lists alarms by name from a cursor. Rows are inflated in the plain layout for type 1 or the
 * checkable layout for type 2, and newView stores a ViewHolder as the row tag that bindView fills
 * with the name.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.galvedex.smsflatrate.R;

public class AlarmListAdapter extends CursorAdapter {
    private int layoutType;

    public AlarmListAdapter(Context context, Cursor cursor, int type) {
        // The true flag asks the adapter to requery its cursor when the data changes.
        super(context, cursor, true);
        layoutType = type;
    }

    /**
     * Only rows inflated after this call take the new type, since only newView reads it.
     */
    public void setLayoutType(int type){
        layoutType = type;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String name = cursor.getString(cursor.getColumnIndex("name"));

        // A null or empty name shows the noName string instead.
        if(TextUtils.isEmpty(name)){
            name = mContext.getString(R.string.noName);
        }

        holder.nameView.setText(name);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup view;

        switch (layoutType) {
            case 1:
                view = (ViewGroup) inflater.inflate(R.layout.alarmlistadapter, viewGroup, false);
                break;
            case 2:
                view = (ViewGroup) inflater.inflate(R.layout.alarmlistadapter_checkable, viewGroup, false);
                break;
            default:
                // Any other type fails only when the first row is inflated, not in the
                // constructor.
                throw new IllegalArgumentException("no such type");
        }

        ViewHolder holder = new ViewHolder(this);

        holder.nameView = (TextView) view.findViewById(R.id.name);

        view.setTag(holder);
        return view;
    }
}
