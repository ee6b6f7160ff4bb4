package de.galvedex.smsflatrate;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;

import de.galvedex.smsflatrate.provider.GroupColumns;

public class GroupLoader extends CursorLoader {
    public GroupLoader(final Context context) {
        super(context);
    }   
   

    // groups first, then all phone numbers of the contacts
    @Override
    public Cursor loadInBackground() {
       
        Cursor groupCursor = getContext().getContentResolver()                
                .query(GroupColumns.CONTENT_URI, new String[] {
                        "_id", "display_name",
                        "data1", "_count"
                }, null, null, "display_name asc");

        Cursor phoneCursor = getContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                        "_id", "display_name",
                        "data1", "data2"
                }, null, null, "display_name asc");

       
        return new MergeCursor(new Cursor[] {
                groupCursor, phoneCursor
        });
    }

}
