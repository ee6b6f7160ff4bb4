/*
 * Parcelable creator that rebuilds SmsMessage objects from a Parcel; the untyped createFromParcel
 * and newArray overrides hand their work to the typed helper methods, which build the message or
 * an empty array of the requested size.
 */
package de.galvedex.smsflatrate.utils;

import android.os.Parcel;
import android.os.Parcelable;

class SmsMessageCreator implements Parcelable.Creator {
        public SmsMessage createSmsMessage(Parcel in) {
            return new SmsMessage(in);
        }
        
        public SmsMessage[] createSmsMessageArray(int size) {
            return new SmsMessage[size];
        }

		@Override
		public Object createFromParcel(Parcel source) {
			return createSmsMessage(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createSmsMessageArray(size);
		}
    }
