package de.galvedex.smsflatrate;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import de.galvedex.smsflatrate.adapter.AreaCodeAdapter;
import de.galvedex.smsflatrate.adapter.CountryCodeEntry;
import de.galvedex.smsflatrate.utils.SmsMessage;
import de.galvedex.smsflatrate.utils.SmsSendThread;

import java.util.ArrayList;

class ForwardMessagesClickListener implements OnClickListener {

	final MyAlertFragments fragment;
	private final AreaCodeAdapter areaCodes;

	ForwardMessagesClickListener(MyAlertFragments fragment,
			AreaCodeAdapter areaCodes) {
		this.fragment = fragment;
		this.areaCodes = areaCodes;
	}

	/**
	 * Numbers starting with 00 or + count as international and are left unchanged.
	 */
	public void onClick(DialogInterface dialog, int whichButton) {
		ArrayList<CountryCodeEntry> codes = areaCodes.getEntries();
		SmsMessage message = fragment.getArguments().getParcelable("message");
		String[] addresses = message.addresses;
		// codes is read at the same index as addresses, so it needs at least as many entries.
		for (int i = 0; i < addresses.length; i++) {
			if (!addresses[i].startsWith("00")
					&& !addresses[i].startsWith("+")) {
				final String address = message.addresses[i];

				// The old address is stored with its replacement before the message is changed.
				MyAlertFragments.storeAreaCode(fragment.getActivity(), address,
						codes.get(i).toString());
				message.addresses[i] = codes.get(i).toString();

			}
		}

		new SmsSendThread(fragment.getActivity(), message);
	}

}
