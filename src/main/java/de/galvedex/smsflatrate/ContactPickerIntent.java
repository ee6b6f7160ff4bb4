/*
 * Hosts the contact picker as an activity with two action-bar tabs, each showing a
 * ContactListFragment attached by a FragmentTabListener under its own tag. A boolean "theme" extra
 * switches the activity to a dialog theme before the layout is inflated. The index of the selected
 * tab is saved in onSaveInstanceState and selected again when the activity is recreated.
 */
package de.galvedex.smsflatrate;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ContactPickerIntent
        extends SherlockFragmentActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        final ActionBar actionbar = getSupportActionBar();

        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // setTheme has to run before setContentView for the inflated views to use it.
        if (getIntent().getBooleanExtra("theme", false)) {
            setTheme(R.style.Theme_Sherlock_Dialog);
        }

        setContentView(R.layout.contact_intent);
        // Tabs are added in order, so index 0 is phone contacts and index 1 is groups.
        Tab tab = actionbar.newTab().setText(R.string.PhoneContacts)
                .setTabListener(new FragmentTabListener(this, "PhoneContacts",
                        ContactListFragment.class));

        getSupportActionBar().addTab(tab);
        getSupportActionBar().addTab(
                actionbar.newTab()
                        .setText(R.string.smsflatrateGroups)
                        .setTabListener(new FragmentTabListener(this, "smsflatrategroups",
                                ContactListFragment.class)));

        if (state != null) {
            // Index stored by onSaveInstanceState; 0 selects the phone-contacts tab.
            int tabn = state.getInt("tab", 0);
            getSupportActionBar().getTabAt(tabn).select();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", getSupportActionBar().getSelectedTab().getPosition());
        super.onSaveInstanceState(outState);
    }
}
