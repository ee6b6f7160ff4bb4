/*
 * Action bar tab listener that lazily creates one retained fragment per tab and swaps it in and
 * out of the activity's content area. On first selection it instantiates the class by name, gives
 * it a "cursor" argument and replaces the content with it. Later selections reattach the same
 * instance. Unselecting stores the list's first visible position as "listPosition" in the
 * fragment's arguments, then detaches it. The class must therefore be a ListFragment.
 */
package de.galvedex.smsflatrate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

public class FragmentTabListener implements TabListener {

	private final Activity activity;
	private final Class fragmentClass;
	private Fragment fragment;
	private final String tag;

	public FragmentTabListener(Activity activity, String tag,
			Class fragmentClass) {
		this.activity = activity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction transaction) {

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction transaction) {
		if (this.fragment == null) {
			this.fragment = Fragment.instantiate(this.activity,
					fragmentClass.getName());
			this.fragment.setRetainInstance(true);

			// The "PhoneContacts" tab gets cursor 1, and every other tag gets 2.
			if (tag.equals("PhoneContacts")) {
				Bundle args = new Bundle();
				args.putInt("cursor", 1);
				this.fragment.setArguments(args);
			} else {
				Bundle args = new Bundle();
				args.putInt("cursor", 2);
				this.fragment.setArguments(args);
			}

			transaction.replace(android.R.id.content, this.fragment, this.tag);
		} else {
			transaction.attach(this.fragment);
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction transaction) {
		if (this.fragment != null) {
			int position = ((ListFragment) fragment).getListView()
					.getFirstVisiblePosition();
			this.fragment.getArguments().putInt("listPosition", position);
			transaction.detach(this.fragment);
		}
	}
}
