/*
 * Holds one number with a label and a type code (incoming, outgoing or draft), and tells whether a
 * set mixes drafts with other messages.
 */
package de.galvedex.smsflatrate.adapter;

public class PhoneEntry {
	
	public static int TYPE_INCOMING = 110;
	
	public static int TYPE_OUTGOING = 111;
	
	public static int TYPE_DRAFT = 112;

	private String number;
	
	private String label;
	
	private int type = 0;
	
	public PhoneEntry(String number, String label, int type) {
		this.number = number;
		this.label = label;
		this.type = type;
	}
	
	/*
	 * Is used to determine if either incoming/outgoing & drafts are selected
	 */
	public static boolean isMixedType(PhoneEntry[] entries){
		int draftCount = 0;
		int outgoingCount = 0;
		int incomingCount = 0;
		
		for (int i = 0; i < entries.length; i++) {
			PhoneEntry tempEntry = entries[i];
			
			// Any type other than incoming or outgoing, including the default 0, counts as a
			// draft.
			if(tempEntry.type == TYPE_INCOMING)
				incomingCount+=1;
			else if(tempEntry.type == TYPE_OUTGOING)
				outgoingCount+= 1;
			else
				draftCount+=1;
		}
		// For {incoming, draft} the result is true; for {incoming, outgoing} or an empty array it
		// is false.
		if(draftCount > 0 && (incomingCount > 0 || outgoingCount > 0)){
			return true;
		}
		return false;
	}

	public String getNumber() {
		return number;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}
}
