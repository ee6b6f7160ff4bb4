/*
 * Builds a new message's recipients through the compose screen given by ComposeTestBase. Typing
 * into contactsInput fills a ListPopupWindow of suggestions, typed numbers turn into chips in
 * ContactManager, and ContactPickerIntent returns the checked rows. chips renders the gallery as
 * 'number=label;', with groups marked, and that string is what the assertions compare. suggest and
 * typeNumber end in settle before the next step reads the screen.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.database.Cursor;
import android.view.Menu;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import de.galvedex.smsflatrate.adapter.PhoneEntry;
import de.galvedex.smsflatrate.view.ContactManager;

/** Recipients of a new message: suggestions, chips and the contact picker. */
public class RecipientsTest extends ComposeTestBase {

	private static String chips(ContactManager chips) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < chips.getCount(); i++) {
			// Items are PhoneEntry objects. TYPE_DRAFT entries get the ' (group)' mark.
			PhoneEntry entry = (PhoneEntry) chips.getAdapter().getItem(i);
			text.append(entry.getNumber()).append('=').append(entry.getLabel())
					.append(entry.getType() == PhoneEntry.TYPE_DRAFT ? " (group);" : ";");
		}
		return text.toString();
	}

	/** Types into the recipients field; the drop-down list of the suggestions. */
	private ListView suggest(AutoCompleteTextView field, String typed) {
		field.requestFocus();
		field.setText(typed);
		settle();
		field.showDropDown(); // what the finished filter does in the focused window
		settle();
		// The suggestions are read from the latest popup Robolectric saw.
		return ShadowListPopupWindow.getLatestListPopupWindow().getListView();
	}

	private static String names(ListView suggestions) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < suggestions.getCount(); i++)
			text.append(((Cursor) suggestions.getItemAtPosition(i)).getString(1)).append(';');
		return text.toString();
	}

	/** A tap on a chip, as the chip gallery hands it on. */
	private static void tapChip(ContactManager chips, int position) {
		// The chip is found as the gallery's child at that index.
		chips.performItemClick(chips.getChildAt(position), position, position);
	}

	/** Types a number into the recipients field and moves on to the message. */
	private void typeNumber(ConversationListFragment screen, String number) {
		screen.contactsInput.requestFocus();
		screen.contactsInput.setText(number);
		// After the move of focus to the message field, the typed number appears as a chip.
		ConversationListFragment.messageInput.requestFocus();
		settle();
	}

	@Test
	public void suggestionsTypedNumbersAndTapsMakeTheChips() {
		addContact("Jan Berg", "01711111111");
		addContact("Eva Lang", "01722222222");
		addGroup("Wanderberg", 3);
		ConversationListFragment screen = newMessage();

		ListView suggestions = suggest(screen.contactsInput, "berg");
		// 'berg' matches Jan Berg by name and the group Wanderberg, in that order.
		assertEquals("Jan Berg;Wanderberg;", names(suggestions));
		shadowOf(suggestions).performItemClick(0);
		typeNumber(screen, "+491761234567");
		// The tapped suggestion shows its contact's number, and the typed number becomes its own
		// label.
		assertEquals("Jan Berg=01711111111;+491761234567=+491761234567;", chips(screen.contactManager));

		tapChip(screen.contactManager, 0);
		// Tapping the first chip removes it and leaves the rest.
		assertEquals("+491761234567=+491761234567;", chips(screen.contactManager));
	}

	@Test
	public void groupsAndNumbersDoNotMixAndTheSendModeAsksForPrefixes() {
		addGroup("Wanderberg", 3);
		ConversationListFragment screen = newMessage();

		shadowOf(suggest(screen.contactsInput, "berg")).performItemClick(0);
		assertEquals("Wanderberg=Wanderberg (group);", chips(screen.contactManager));
		typeNumber(screen, "01761234567");
		// With a group chip present, a number is refused with the nurGruppeoderNummer toast, and
		// the chips stay as they were.
		assertEquals(app.getString(R.string.nurGruppeoderNummer), ShadowToast.getTextOfLatestToast());
		assertEquals("Wanderberg=Wanderberg (group);", chips(screen.contactManager));

		screen.contactsInput.setText(""); // the refused number is deleted, the group chip tapped away
		tapChip(screen.contactManager, 0);
		menu(activity, R.id.smstype2);
		typeNumber(screen, "1761234567");
		// In send mode smstype2, 1761234567 is refused with the internationaleBitte toast, and no
		// chip is made.
		assertEquals(app.getString(R.string.internationaleBitte), ShadowToast.getTextOfLatestToast());
		assertEquals("", chips(screen.contactManager));
	}

	@Test
	public void thePickerReturnsTheCheckedRowsOrNone() throws Exception {
		long anna = addContact("Anna Berger", "01701234567");
		addGroup("Wanderberg", 3);
		ConversationListFragment screen = newMessage();
		AutoCompleteTextView field = screen.contactsInput;

		tap(field, field.getWidth() - 2, 10); // the picker icon at the right end of the field
		Intent started = startedForResult(ContactPickerIntent.class);
		ContactPickerIntent picker = Robolectric.buildActivity(ContactPickerIntent.class, started).create().start().get();
		picker.findViewById(R.id.contactlistok).performClick(); // before the list is loaded: nothing chosen
		// With nothing chosen, the picker ends with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

		tap(field, field.getWidth() - 2, 10);
		started = startedForResult(ContactPickerIntent.class);
		picker = Robolectric.buildActivity(ContactPickerIntent.class, started).setup().get();
		settle();
		ListFragment contacts = (ListFragment) picker.getSupportFragmentManager().findFragmentByTag("PhoneContacts");
		// Only Anna is listed among the contacts.
		assertEquals(1, contacts.getListAdapter().getCount());
		shadowOf(contacts.getListView()).performItemClick(0);
		picker.findViewById(R.id.contactlistok).performClick();
		// Hands the picker's result back to the compose screen, which turns Anna into a chip.
		returnResult(started, picker);
		assertEquals("Anna Berger=01701234567;", chips(screen.contactManager));

		tap(field, field.getWidth() - 2, 10);
		started = startedForResult(ContactPickerIntent.class);
		picker = Robolectric.buildActivity(ContactPickerIntent.class, started).setup().get();
		// Tab 1 of the picker shows the groups. Wanderberg is checked and the groups are updated,
		// but cancel adds no chip.
		picker.getSupportActionBar().getTabAt(1).select();
		settle();
		ListFragment groups = (ListFragment) picker.getSupportFragmentManager().findFragmentByTag("smsflatrategroups");
		assertEquals(1, groups.getListAdapter().getCount());
		shadowOf(groups.getListView()).performItemClick(0);
		Menu menu = new RoboMenu(picker); // the options menu, as the window asks the activity for it
		picker.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNotNull(menu.findItem(R.id.updateGroups));
		menu(picker, R.id.updateGroups);
		waitFor(() -> app.getString(R.string.GroupsAktualisiert).equals(ShadowToast.getTextOfLatestToast()));
		picker.findViewById(R.id.contactlistcancel).performClick();
		returnResult(started, picker);
		assertEquals("Anna Berger=01701234567;", chips(screen.contactManager));
	}
}
