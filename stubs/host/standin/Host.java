// Stand-in for the part of the Android system that hosts the telephony and contacts providers: registers the two
// provider stand-ins in the running Robolectric application and sets its clock to the real time, as a phone's clock
// shows (called by the start and by each test's setup).
package standin;

import android.content.pm.ProviderInfo;
import android.os.SystemClock;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class Host {

	public static void install() {
		// Robolectric's paused clock starts at 1970; android.text.format.Time.setToNow() reads it
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Robolectric registers the provider under each authority of a ';' list
		ProviderInfo telephony = new ProviderInfo();
		telephony.authority = "sms;mms;mms-sms";
		Robolectric.buildContentProvider(TelephonyProvider.class).create(telephony);

		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(ContactsProvider.class).create(contacts);
	}
}
