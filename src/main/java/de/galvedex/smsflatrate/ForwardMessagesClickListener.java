/*
 * Confirms the forward dialog. Each address in the parcelled message that starts with neither "00"
 * nor "+" is sent to MyAlertFragments.storeAreaCode together with the next area-code entry, and is
 * then overwritten in place by that entry. The message is then handed to a new SmsSendThread.
 */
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

	public void onClick(DialogInterface dialog, int whichButton) {
		ArrayList<CountryCodeEntry> codes = areaCodes.getEntries();
		SmsMessage message = fragment.getArguments().getParcelable("message");
		String[] addresses = message.addresses;
		// codes holds one entry per local number, in order, so it has its own index.
		int code = 0;
		for (int i = 0; i < addresses.length; i++) {
			if (!addresses[i].startsWith("00")
					&& !addresses[i].startsWith("+")) {
				final String address = message.addresses[i];

				MyAlertFragments.storeAreaCode(fragment.getActivity(), address,
						codes.get(code).toString());
				// Example: with addresses {"+491", "0151", "0171"}, entry 0 replaces "0151" and
				// entry 1 replaces "0171".
				message.addresses[i] = codes.get(code++).toString();

			}
		}

		new SmsSendThread(fragment.getActivity(), message);
	}

}
