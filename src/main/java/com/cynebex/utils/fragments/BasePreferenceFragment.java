package com.cynebex.utils.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

import com.cynebex.utils.helpers.FragmentHelper;
import com.cynebex.utils.interfaces.FragmentInterface;

/**
 * Base framework PreferenceFragment, with the same visible-state callbacks as BaseFragment.
 * Its preferences are read through the hosting activity, so an AwesomeActivity host makes them
 * live in that activity's preferences file.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment implements FragmentInterface {

    @Override
    public void onResume() {
        super.onResume();
        FragmentHelper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentHelper.onPause(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentHelper.onHiddenChanged(this, hidden);
    }

    @Override
    public void fragmentResume() {}

    @Override
    public void fragmentPause() {}

    @Override
    public void animateMenu(float percent) {}

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {}
}
