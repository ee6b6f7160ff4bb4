/*
 * Horizontal gallery of the chosen recipients, backed by a PhoneEntryAdapter, in which tapping an
 * entry removes it. addEntry admits an entry when the send mode read from Settings is 1, 3, 10 or
 * 20, when the label has the prefix that the stored sendMode requires, or when the entry is a
 * group (TYPE_DRAFT). The remaining queries scan the adapter by entry type or collect the labels
 * for sending.
 */
package de.galvedex.smsflatrate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.adapter.PhoneEntry;
import de.galvedex.smsflatrate.adapter.PhoneEntryAdapter;
import de.galvedex.smsflatrate.preferences.Settings;

public class ContactManager extends Gallery implements AdapterView.OnItemSelectedListener {

    private Context context;

    /**
     * Set through setSendMode and read only by startsWithPrefix; addEntry reads the mode from
     * Settings instead, so the two values can differ.
     */
    private int sendMode;
    
    /**
     * Updated only by onItemSelected.
     */
    private int currentPosition;

    PhoneEntryAdapter adapter;

    /**
     * Field initializers run before the constructor bodies, so the listener already exists when
     * the constructors register it.
     */
    AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener(this);
    
    //--- Konstruktoren und abgeleitete Methoden -------------------------------

    public ContactManager(Context c) {
        super(c);
        context = c;
        adapter = new PhoneEntryAdapter(context, 0);
        setAdapter(adapter);
        setOnItemClickListener(itemClickListener);
    }

    public ContactManager(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        // Only this constructor, the one used when inflating from XML, gives the adapter an item
        // layout; the others pass 0.
        adapter = new PhoneEntryAdapter(context, R.layout.contactmanageritem);
        setAdapter(adapter);
        setOnItemClickListener(itemClickListener);
    }

    public ContactManager(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        context = c;
        adapter = new PhoneEntryAdapter(context, 0);
        setAdapter(adapter);
        setOnItemClickListener(itemClickListener);
    }

    //--- Sonstige Methoden ----------------------------------------------------

    private boolean startsWithPrefix(String label) {
        // Modes 2, 4 and 21 require a "00" or "+" start; any other mode also accepts a single
        // leading "0". For example, "0123" passes in mode 1 but not in mode 2.
        return (sendMode == 2) || (sendMode == 4) || (sendMode == 21) ?
                label.startsWith("00") || label.startsWith("+") :
                	label.startsWith("0") || label.startsWith("+");
    }
    
	/**
	 * True when no entry is TYPE_DRAFT, and also when the list is empty.
	 */
	public boolean hasNoSpecialEntry() {
		boolean result=true;
	    int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
        	PhoneEntry entry = (PhoneEntry) adapter.getItem(i);
        	if (entry.getType() == PhoneEntry.TYPE_DRAFT) {
    			result = false;
    			break;
    		}
        }
		return result;
	}

	/**
	 * True when any entry is a group (TYPE_DRAFT).
	 */
	public boolean containsGroup() {
		return !hasNoSpecialEntry();
	}

	/**
	 * True when any entry is a number or contact, i.e. not a group.
	 */
	public boolean containsNumber() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			PhoneEntry entry = (PhoneEntry) adapter.getItem(i);
			if (entry.getType() != PhoneEntry.TYPE_DRAFT) {
				return true;
			}
		}
		// An empty list gives false here, while allEntriesAreDrafts gives true.
		return false;
	}
	
    public boolean addEntry(PhoneEntry entry) {
        boolean result = false;
        boolean startsWithPrefix = startsWithPrefix(entry.getLabel());
        // Throws NumberFormatException if the stored mode is not an integer string.
        int sendmode = Integer.parseInt(Settings.getSendMode(context));
        // Modes 1, 3, 10 and 20 accept any label; in other modes the label must pass
        // startsWithPrefix or the entry must be a group, otherwise a toast is shown and nothing is
        // added.
        if ((sendmode == 1) || (sendmode == 3) 
            	|| (sendmode == 10) || (sendmode == 20) 
            	|| startsWithPrefix || entry.getType() == PhoneEntry.TYPE_DRAFT) {
        	result = true;
        } else {
        	Toast.makeText(context, R.string.internationaleBitte, Toast.LENGTH_SHORT).show();
        }
        if(result) {
        	adapter.addEntry(entry);
        	// Notifies the gallery so that the new entry is drawn.
        	adapter.notifyDataSetChanged();
        }
        return result;
    }

    //--- Getter und Setter ----------------------------------------------------

    public boolean allEntriesAreDrafts() {
    	// True for an empty list as well; onlyDraftEntries below does the same scan.
    	int count = adapter.getCount();
    	for (int i = 0; i < count; i++) {
    		PhoneEntry entry = (PhoneEntry)adapter.getItem(i);
    		if (entry.getType() != PhoneEntry.TYPE_DRAFT) {
    			return false;
    		}
    	}
    	return true;
    }

    
    /**
     * Checks whether all entries are drafts.
     */
    public boolean onlyDraftEntries() {
    	int count = adapter.getCount();
    	for (int i = 0; i < count; i++) {
    		PhoneEntry entry = (PhoneEntry)adapter.getItem(i);
    		if (entry.getType() != PhoneEntry.TYPE_DRAFT) {
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * True when every entry is incoming or outgoing, and also for an empty list.
     */
    public boolean allEntriesIncomingOrOutgoing() {
    	int count = adapter.getCount();
    	for (int i = 0; i < count; i++) {
    		PhoneEntry entry = (PhoneEntry)adapter.getItem(i);
    		int type = entry.getType();
    		if ((type != PhoneEntry.TYPE_INCOMING) &&
    				(type != PhoneEntry.TYPE_OUTGOING)) {
    			return false;
    		}
    	}
    	return true;
    }

    public PhoneEntryAdapter getAdapter() {
        return adapter;
    }

    public int getCount() {
        return adapter.getCount();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Each label is followed by a comma, so entries "a" and "b" give "a,b," and an empty list
     * gives "".
     */
    public String getPhoneNumber() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            builder.append(((PhoneEntry) adapter.getItem(i)).getLabel());
            builder.append(',');
        }
        return builder.toString();
    }

    /**
     * Labels in adapter order, one per entry; getPhoneNumber joins these same values.
     */
    public String[] getReceiverNumbers() {
    	int count=adapter.getCount();
    	String[] addresses = new String[count];
    	for (int i = 0; i < count; i++) {
    		addresses[i] = ((PhoneEntry)adapter.getItem(i)).getLabel();
    	}
    	return addresses;
    }

    public int getSendMode() {
        return sendMode;
    }

    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        currentPosition = position;
    }

    public void onNothingSelected(AdapterView parent) {}

    public void setSendMode(int sendMode) {
        this.sendMode = sendMode;
    }

	

}
