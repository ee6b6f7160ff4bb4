/*
 * Runs the app once by hand rather than checking anything. It prepares the host side and the
 * gateway, seeds one contact and two messages, then launches StartActivity with either the
 * launcher intent or one built from the start.action, start.data and start.text properties. After
 * letting the main looper drain, it lays out and draws the window into target/screen.png and
 * prints every visible text depth first. Host.install must run before addMessages, because the
 * inserts go through the content resolver to the phone's providers.
 */
package de.galvedex.smsflatrate;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.GatewayServer;
import standin.PlatformAsyncQueryHandler;
import standin.Host;

/**
 * The start, not a test: does the host's part (the phone's SMS and contacts providers with a few
 * messages, the gateway) and launches StartActivity as the launcher does, or with the intent given
 * by -Dstart.action, -Dstart.data and -Dstart.text. Saves the screen to target/screen.png and
 * prints the texts it shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformAsyncQueryHandler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.install();
		GatewayServer.start();
		addMessages();
		// An action other than MAIN gets no launcher category, and data and text are added only
		// when their properties are set, e.g. -Dstart.action=android.intent.action.SENDTO
		// -Dstart.data=smsto:0111.
		Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
		if (Intent.ACTION_MAIN.equals(intent.getAction()))
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		if (System.getProperty("start.data") != null)
			intent.setData(Uri.parse(System.getProperty("start.data")));
		if (System.getProperty("start.text") != null)
			intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("start.text"));
		intent.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		// Forty idle passes 50 ms apart give other threads about 2 s (40 × 50 ms) to post results,
		// which the main looper runs before the screen is captured.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View decor = activity.getWindow().getDecorView();
		// Measuring and laying out again at the window's current size takes in views changed since
		// setup; createBitmap would fail if the decor had zero width or height.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File screen = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(screen)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + screen.getAbsolutePath());
		printTexts(decor, "");
	}

	/** The phone's own state: one contact, and messages in two threads. */
	private void addMessages() {
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues contact = new ContentValues();
		contact.put("display_name", "Anna Berger");
		Uri contactUri = resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
		ContentValues phone = new ContentValues();
		// The new contact's id is the last segment of the URI that the insert returns, and it
		// links this phone row to that contact.
		phone.put("contact_id", Long.parseLong(contactUri.getLastPathSegment()));
		phone.put("data1", "01701234567");
		phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		// The two addresses differ, one stored as received and one as sent, and only the first
		// matches the contact's number.
		insertSms(resolver, "content://sms/inbox", "01701234567", "Hallo! Kommst du heute Abend? :-)");
		insertSms(resolver, "content://sms/sent", "01709876543", "Bin gleich da.");
	}

	private void insertSms(android.content.ContentResolver resolver, String box, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		resolver.insert(Uri.parse(box), values);
	}

	/**
	 * Walks the tree depth first with the same indent at every level, so the output is a flat
	 * list. A view that is not VISIBLE skips its whole subtree, and a view without text prints its
	 * content description in brackets, if it has one.
	 */
	private void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		else if (view.getContentDescription() != null)
			System.out.println(indent + "[" + view.getContentDescription() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i), indent);
	}
}
