package com.cynebex.actions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cynebex.keycut.R;
import com.cynebex.utils.ResourceUtils;

/**
 * The adapter for the Action Picker tab pages.
 */
public class ActionPickerAdapter extends FragmentStatePagerAdapter {

	/** The accent colours for each fragment in the tabs. */
	public static final int[] FRAGMENT_COLOURS = new int[]{
			R.color.accent_colour_apps,
			R.color.accent_colour_personal,
			R.color.accent_colour_toggle,
			R.color.accent_colour_button,
			R.color.accent_colour_system,
			R.color.accent_colour_services
	};

	/** The titles for each fragment in the tabs. */
	private static final int[] FRAGMENT_TITLES = new int[]{
			R.string.apps_category,
			R.string.personal_category,
			R.string.toggles_category,
			R.string.buttons_category,
			R.string.system_category,
			R.string.services_category
	};

	/** Whether or not the hotwords and toolbox actions are hidden. */
	private boolean mHideHotwords, mHideToolbox;
	private boolean mIsLongPress;

	private int tabCount = 0;

	/**
	 * Constructor.
	 */
	public ActionPickerAdapter(FragmentManager fm, boolean hideHotwords, boolean hideToolbox, boolean isLong, int count) {
		// Only the support FragmentManager is accepted, so the host must be a support-library
		// activity.
		super(fm);
		mHideHotwords = hideHotwords;
		mHideToolbox = hideToolbox;
		mIsLongPress = isLong;
		tabCount = count;
	}

	/**
	 * Returns the fragment for the position of the ViewPager.
	 */
	@Override
	public Fragment getItem(int position) {
		// A new fragment is built per page; position doubles as the category index that selects
		// the page's title, colour and contents.
		return ActionPickerFragment.newInstance(position, mHideHotwords, mHideToolbox, mIsLongPress);
	}

	/**
	 * Returns the page title for the position of the viewpager.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// Position must be within FRAGMENT_TITLES, whose order must match FRAGMENT_COLOURS.
		return ResourceUtils.get().getString(FRAGMENT_TITLES[position]);
	}

	@Override
	public int getCount() {
		// The count the constructor receives: 6 shows the services page (index 5) as well.
		return tabCount;
	}
}
