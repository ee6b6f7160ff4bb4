/*
 * Robolectric tests of the message field on the compose screen, driven through the running app
 * with the helpers of ComposeTestBase. Each test opens a new message or the first conversation and
 * writes through the shared static messageInput. The checks cover the counter, the length cut of
 * the send mode, the draft and signature restored on opening, smiley insertion with image spans,
 * and the big editor dialog. Steps that change the screen are followed by settle() so that posted
 * work runs before the asserts.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The message text: counter and length limit, drafts and signature, smileys and the big editor. */
public class ComposeTest extends ComposeTestBase {

	/**
	 * Builds a string of `times` copies of c by filling a new char array, whose entries are all
	 * NUL, and replacing every NUL; times 0 gives the empty string.
	 */
	private static String repeat(char c, int times) {
		return new String(new char[times]).replace('\0', c);
	}

	/** The text of the message field of the screen shown. */
	private static String text() {
		return ConversationListFragment.messageInput.getText().toString();
	}

	@Test
	public void theCounterFollowsTheTextAndTheLimitTheSendMode() {
		ConversationListFragment screen = newMessage();
		EditText message = ConversationListFragment.messageInput;

		message.setText(repeat('a', 200));
		// The counter reads parts, then remaining|capacity: 200 characters need two parts of 153,
		// and 306 minus 200 leaves 106.
		assertEquals("(2) 106|306", screen.counterView.getText().toString());

		menu(activity, R.id.smstype3); // a send mode of single messages, chosen while the screen shows
		message.setText(repeat('a', 200));
		// In the single-message mode the field cuts the text to one part of 160 characters, so 0
		// remain.
		assertEquals(160, message.length());
		assertEquals("(1) 0|160", screen.counterView.getText().toString());

		controller.pause(); // a send mode of long messages, chosen in the settings screen
		ListView modes = open(openSettings(activity), "sendmode").getListView();
		modes.getAdapter().getView(0, null, modes).performClick();
		// Resuming lets the screen take up the mode stored in the settings, after which 200
		// characters are no longer cut to 160.
		controller.resume();
		message.setText(repeat('a', 200));
		assertEquals(200, message.length());
	}

	@Test
	public void leavingStoresADraftAndOpeningRestoresTheNewestElseTheSignature() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("signatur", true)
				.putString("signatur_text", "Gruss Tom").commit();
		addSms("inbox", "01701234567", "Kommst du?");
		openFirstConversation();
		// With no draft in the thread, the field starts with a newline followed by the signature
		// text.
		assertEquals("\nGruss Tom", text());

		ConversationListFragment.messageInput.setText("Ja, um acht");
		// Going back stores the field as the thread's draft, and the next opening shows it instead
		// of the signature.
		activity.onBackPressed();
		settle();
		openFirstConversation();
		assertEquals("Ja, um acht", text());

		ConversationListFragment.messageInput.setText("Ja, um neun");
		activity.onBackPressed();
		settle();
		openFirstConversation();
		// A second draft replaces the first, so the newest one is restored.
		assertEquals("Ja, um neun", text());

		menu(activity, R.id.signatur);
		// The signature menu item appends a newline and the signature to the text already in the
		// field.
		assertEquals("Ja, um neun\nGruss Tom", text());
	}

	@Test
	public void aTappedSmileyIsInsertedAsItsImageAndTheBackArrowClosesTheGrid() {
		newMessage();
		EditText message = ConversationListFragment.messageInput;
		message.setText("Hallo ");
		message.setSelection(6);

		activity.findViewById(R.id.feature_smiley).performClick();
		settle();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid offers 17 smileys, and item 0 is the one written as :-).
		assertEquals(17, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.smileyBackWord).getVisibility()); // the back button's word
		shadowOf(grid).performItemClick(0);
		assertEquals("Hallo :-) ", message.getText().toString()); // the smiley parser adds a space
		// The field holds the smiley's characters plus exactly one ImageSpan that draws it.
		assertEquals(1, message.getText().getSpans(0, message.length(), ImageSpan.class).length);

		activity.findViewById(R.id.smileyBack).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.smileyBackWord).getVisibility());
		// Closing the grid brings back the row of add buttons.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adds).getVisibility());
	}

	@Test
	public void theBigEditorHasItsOwnSmileysAndCounterAndOkReplacesTheText() {
		newMessage();
		EditText message = ConversationListFragment.messageInput;
		message.setText("Hallo");

		activity.findViewById(R.id.feature_bigEdittext).performClick();
		settle();
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) editor.findViewById(R.id.dialog_Edittext);
		// The editor opens with the field's text plus a space, so position 6 is its end.
		assertEquals("Hallo ", text.getText().toString());
		text.setSelection(6);
		editor.findViewById(R.id.smilyButton).performClick();
		shadowOf((GridView) editor.findViewById(R.id.dia_grid)).performItemClick(1);
		assertEquals("Hallo :-( ", text.getText().toString());
		// The dialog counts its own text: "Hallo :-( " is 10 characters, leaving 150 of 160 in one
		// part.
		assertEquals("(1) 150|160", ((TextView) editor.findViewById(R.id.counter_dialog)).getText().toString());

		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// OK puts the editor's text into the field with one more trailing space, and the smiley
		// still has a single image span.
		assertEquals("Hallo :-(  ", message.getText().toString());
		assertTrue(message.getText().getSpans(0, message.length(), ImageSpan.class).length == 1);
	}
}
