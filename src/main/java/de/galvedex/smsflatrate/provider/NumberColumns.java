package de.galvedex.smsflatrate.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * International numbers table
 */
public final class NumberColumns implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =  Uri.parse("content://de.galvedex.smsflatrate.provider/numbers");
    
    /**
     * The prefix content:// style URI for this table
     */
    public static final Uri NUMBERS_PREFIX_URI = Uri.parse("content://de.galvedex.smsflatrate.provider/numbers/");

    /**
     * The content URI pattern for a single number.
     */
    public static final Uri NUMBER_ID_URI_PATTERN = Uri.parse("content://de.galvedex.smsflatrate.provider/numbers//#");

    /**
     * The number table name
     * <P>Type: TEXT</P>
     */
    public static final String NUMBER_TABLE_NAME = "iternationalnumbers";

    /**
     * The iternational number
     * <P>Type: TEXT</P>
     */
    public static final String NUMBER = "address";

    /**
     * The corresponding area code
     * <P>Type: TEXT</P>
     */
    public static final String AREA_CODE = "areacode";    
}
