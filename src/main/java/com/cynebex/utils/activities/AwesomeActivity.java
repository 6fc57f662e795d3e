/*
 * Base activity that fixes the setup order for its subclasses and adds toolbar, touch-blocking and
 * shared-preference support. onCreate is final: it calls preCreate, where the subclass must set
 * content holding a Toolbar with id toolbar, installs that Toolbar as the support action bar,
 * caches it, and only then calls postCreate. Preference lookups through this activity use the file
 * named by the preferences key. While that key is non-empty, the activity listens for changes
 * between onResume and onPause and forwards each one to sharedPreferencesChanged. The action bar
 * helpers do nothing while no action bar is cached.
 */
package com.cynebex.utils.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.cynebex.utils.Log;
import com.cynebex.utils.R;

import javax.annotation.OverridingMethodsMustInvokeSuper;

public abstract class AwesomeActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @NonNull
    private final Handler mHandler = new Handler();
    @Nullable
    private ActionBar mAwesomeActionBar;
    @Nullable
    private String mPreferencesKey;
    /**
     * When true, dispatchTouchEvent swallows each touch event before any view receives it.
     */
    private boolean mIgnoreTouch;

    @Nullable
    public ActionBar getAwesomeActionBar() {
        return mAwesomeActionBar;
    }

    public void setAwesomeActionBar(@Nullable final ActionBar awesomeActionBar) {
        mAwesomeActionBar = awesomeActionBar;
    }

    protected abstract void preCreate(Bundle savedInstanceState);

    protected abstract void postCreate(Bundle savedInstanceState);

    public boolean isIgnoreTouch() {
        return mIgnoreTouch;
    }

    public void setIgnoreTouch(final boolean presenting) {
        mIgnoreTouch = presenting;
    }

    @Nullable
    public String getPreferencesKey() {
        return mPreferencesKey;
    }

    public void setPreferencesKey(@Nullable final String preferencesKey) {
        mPreferencesKey = preferencesKey;
    }

    @NonNull
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preCreate(savedInstanceState);

        // From API 21 the content is laid out behind the status bar, and LAYOUT_STABLE keeps the
        // insets fixed as system bars show or hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow()
                    .getDecorView()
                    .getRootView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Looked up only after preCreate, which must already have set the content view; if it has
        // not, the lookup returns null and the exception below is thrown.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar == null) {
            throw new RuntimeException(
                    "Your content must have a Toolbar whose id attribute is 'R.id.toolbar'");
        } else {
            setSupportActionBar(toolbar);
        }

        // Cached so the helper setters below can reach the action bar without calling
        // getSupportActionBar again.
        mAwesomeActionBar = getSupportActionBar();

        postCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull final MotionEvent ev) {
        // Returning true consumes the event, and the short-circuit skips super, so no view sees
        // touches while they are ignored.
        return mIgnoreTouch || super.dispatchTouchEvent(ev);
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    protected void onResume() {
        super.onResume();
        // A null or empty key means no listener is registered; onPause tests the same condition so
        // it only unregisters what was registered.
        if (!TextUtils.isEmpty(mPreferencesKey)) {
            getPrefs().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(mPreferencesKey)) {
            // Any failure while unregistering is logged so that pausing still completes.
            try {
                getPrefs().unregisterOnSharedPreferenceChangeListener(this);
            } catch (Exception ex) {
                Log.error(this, ex);
            }
        }
    }

    public final SharedPreferences getPrefs() {
        return getSharedPreferences(mPreferencesKey, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Both arguments are ignored. Every call, including calls from other code that holds this
     * activity as its Context, returns the file named by the preferences key in multi-process
     * mode.
     */
    @Override
    public final SharedPreferences getSharedPreferences(final String name, final int mode) {
        return super.getSharedPreferences(mPreferencesKey, Context.MODE_MULTI_PROCESS);
    }

    @SuppressWarnings("UnusedParameters")
    protected void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {}

    /**
     * Final so the listener registered in onResume always reaches the overridable hook
     * sharedPreferencesChanged.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        sharedPreferencesChanged(sharedPreferences, key);
    }

    protected void setDisplayHomeAsUpEnabled(boolean setHomeAsUpEnabled) {
        if (mAwesomeActionBar != null) {
            mAwesomeActionBar.setDisplayHomeAsUpEnabled(setHomeAsUpEnabled);
        }
    }

    protected void setHomeButtonEnabled(boolean setHomeButtonEnabled) {
        if (mAwesomeActionBar != null) {
            mAwesomeActionBar.setHomeButtonEnabled(setHomeButtonEnabled);
        }
    }

    protected void setActionBarBackgroundDrawable(@Nullable Drawable drawable) {
        if (mAwesomeActionBar != null) {
            mAwesomeActionBar.setBackgroundDrawable(drawable);
        }
    }

    protected void setActionBarBackgroundColor(@ColorInt int color) {
        if (mAwesomeActionBar != null) {
            mAwesomeActionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    protected void setActionBarTitle(@Nullable CharSequence title) {
        if (mAwesomeActionBar != null) {
            mAwesomeActionBar.setTitle(title);
        }
    }
}
