package de.galvedex.smsflatrate.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Groups table
 */
public final class GroupColumns implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =  Uri.parse("content://de.galvedex.smsflatrate.provider/groups");
    
    /**
     * The prefix content:// style URI for this table
     */
    public static final Uri GROUPS_PREFIX_URI = Uri.parse("content://de.galvedex.smsflatrate.provider/groups/");

    /**
     * The content URI pattern for a single group.
     */
    public static final Uri GROUP_ID_URI_PATTERN = Uri.parse("content://de.galvedex.smsflatrate.provider/groups//#");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of groups.
     */ 
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/de.galvedex.group";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single group.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/de.galvedex.group";

    /**
     * The default sort order for this table: last modified first.
     */
    public static final String SORT_ORDER_DEFAULT = "modified DESC";

    /**
     * The group table name
     * <P>Type: TEXT</P>
     */
    public static final String GROUP_TABLE_NAME = "groups";

    /**
     * The group title
     * <P>Type: TEXT</P>
     */
    public static final String DISPLAY_NAME = "display_name";

    /**
     * The count <P>Type: INTEGER </P>
     */
    public static final String COUNT = "_count";

    /**
     * The timestamp for when the group was created
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String CREATED_DATE = "created";

    /**
     * The timestamp for when the group was last modified
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String MODIFIED_DATE = "modified";

    /**
     * The credit base group
     */
    public static final String CREDIT_BASE_GROUP = "data2";

    /**
     * Send mode of a group, stored under the generic column name data1. The groups table declares
     * it TEXT, whereas the sms table's own sendmode column is INTEGER. Queries can request it
     * because the groups projection map includes it.
     */
    public static final String SENDMODE = "data1";
    
}
