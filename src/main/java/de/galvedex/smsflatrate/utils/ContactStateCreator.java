/*
 * Serves as ContactState.CREATOR, rebuilding each entry through the Parcel constructor and sizing
 * typed arrays for the framework.
 */
package de.galvedex.smsflatrate.utils;

import android.os.Parcel;
import android.os.Parcelable;

class ContactStateCreator implements Parcelable.Creator<ContactState> {

	@Override
	public ContactState createFromParcel(Parcel source) {
		return new ContactState(source);
	}

	@Override
	public ContactState[] newArray(int size) {
		return new ContactState[size];
	}
}
