package de.galvedex.smsflatrate.utils;

import android.os.Parcel;
import android.os.Parcelable;

import de.galvedex.smsflatrate.adapter.PhoneEntry;

/**
 * Keeps one recipient of the message being composed across a restart of the
 * conversation screen.
 */
public class ContactState implements Parcelable {

	public static final Parcelable.Creator<ContactState> CREATOR = new ContactStateCreator();

	public PhoneEntry data;

	public ContactState(PhoneEntry data) {
		this.data = data;
	}

	/** Rebuilds the entry from number, label and type, as writeToParcel writes them. */
	ContactState(Parcel in) {
		String number = in.readString();
		String label = in.readString();
		int type = in.readInt();
		data = new PhoneEntry(number, label, type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(data.getNumber());
		dest.writeString(data.getLabel());
		dest.writeInt(data.getType());
	}
}
