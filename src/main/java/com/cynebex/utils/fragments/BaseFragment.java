package com.cynebex.utils.fragments;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.cynebex.utils.helpers.FragmentHelper;
import com.cynebex.utils.interfaces.FragmentInterface;

/**
 * Base support Fragment. FragmentHelper turns resume/pause and show/hide into fragmentResume and
 * fragmentPause, so subclasses see only what the user sees.
 */
public abstract class BaseFragment extends Fragment implements FragmentInterface {

    /** Main-thread handler of this fragment. */
    @NonNull
    private final Handler mHandler = new Handler();

    @NonNull
    public Handler getHandler() {
        return mHandler;
    }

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
}
