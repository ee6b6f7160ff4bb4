package de.galvedex.smsflatrate.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message to send: its recipients, text, thread and schedule. Passed in
 * Bundles under "message" and handed to SmsSendThread.
 */
public class SmsMessage implements Parcelable {

	public static final Parcelable.Creator CREATOR = new SmsMessageCreator();

	public String[] addresses;
	public String body;
	public long threadId;
	public boolean timed;
	public long timestamp;
	public boolean flagged;

	public SmsMessage() {
	}

	/** Reads the fields in the order writeToParcel writes them. */
	public SmsMessage(Parcel in) {
		addresses = in.createStringArray();
		body = in.readString();
		threadId = in.readLong();
		timed = in.readInt() == 1;
		timestamp = in.readLong();
		flagged = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(addresses);
		dest.writeString(body);
		dest.writeLong(threadId);
		dest.writeInt(timed ? 1 : 0);
		dest.writeLong(timestamp);
		dest.writeInt(flagged ? 1 : 0);
	}
}
