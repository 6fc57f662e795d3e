/*
 * Base activity that puts fragments in a frame next to a navigation drawer and switches between
 * them from a list whose header holds three expandable switch panels. preCreate inflates the
 * layout and finds the drawer and list. postCreate then builds the header, footer, adapter and
 * toggle, and shows either the initial position or the one saved in onSaveInstanceState. A list
 * click runs the handler for the licenses or unlock entries, or falls through to the subclass's
 * displayView, which calls replaceFragment. replaceFragment removes the current fragment at once
 * and queues the new one until the drawer has closed. toggleDrawerLock, the lock flag and
 * onDrawerSlide together decide what offset the action bar toggle shows.
 */
package com.cynebex.utils.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynebex.reflection.StatusBar;
import com.cynebex.utils.ImageUtils;
import com.cynebex.utils.Log;
import com.cynebex.utils.PlayStoreUtils;
import com.cynebex.utils.R;
import com.cynebex.utils.fragments.AwesomeWebViewFragment;
import com.cynebex.utils.helpers.AdMobHelper;
import com.cynebex.utils.helpers.ServiceHelper;
import com.cynebex.utils.interfaces.FragmentInterface;

import java.util.ArrayList;

import javax.annotation.OverridingMethodsMustInvokeSuper;

public abstract class AwesomeDrawerActivity extends AwesomeActivity {
    /**
     * Keys under which onSaveInstanceState stores the drawer position and entry id, read back in
     * postCreate.
     */
    private static final String STATE_CURRENT_POSITION = "state.CURRENT_POSITION";
    private static final String STATE_CURRENT_POSITION_ID = "state.CURRENT_POSITION_ID";
    private static final String STATE_CURRENT_COLOUR = "state.CURRENT_COLOUR";
    private static final String STATE_FRAGMENT_LIST = "state.FRAGMENT_LIST";

    private static final String FRAGMENT_TAG = "fragment_";

    /**
     * Entry ids for the two built-in drawer entries; the click listener matches on these, so
     * subclass entries must use other ids.
     */
    private static final int DRAWER_LIST_UNLOCK = 500;
    private static final int DRAWER_LIST_LICENSES = 501;

    @StringRes
    private int mDrawerTitle;
    /**
     * Adapter index shown on first creation; set it before postCreate runs.
     */
    private int mInitialDrawerPosition;
    /**
     * Last offset fed to the toggle, between 0 and 1; toggleDrawerLock animates from this value.
     */
    private float mCurrentDrawerPosition = 0f;
    /**
     * When true, onDrawerSlide pins the toggle at offset 1 whatever the drawer reports; separate
     * from the DrawerLayout lock mode.
     */
    private boolean mIsDrawerLocked = false;
    @Nullable
    private ActionBarDrawerToggle mDrawerToggle;

    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    protected NavDrawerAdapter mNavDrawerAdapter;

    /**
     * Adapter index (header excluded) of the shown entry and the entry id it was opened with, both
     * saved across recreation.
     */
    private int mDrawerPosition;
    private int mFragmentId;

    /**
     * Fragment swap waiting for the drawer to close; run and cleared by drawerClosedRunnable.
     */
    private Runnable mDrawerCloseRunnable;
    private View mLogoButton;
    private View mFooterLogoButton;
    private TextView mCopyrightText;
    private TextView mSupportText;
    private TextView appVersion;

    protected TextView mswitchtext;
    protected Button mswitch_pair;
    protected ImageView mswitch_stop_alerm;
    protected ImageView mSwitchicon;
    protected View mswitch_connection_status;

    protected TextView btmSwitchtext;
    protected Button btmSwitch_pair;
    protected ImageView btmSwitch_stop_alerm;
    protected ImageView btmSwitchicon;
    protected View btmSwitch_connection_status;

    protected TextView kidsmSwitchtext;
    protected Button kidsmSwitch_pair;
    protected ImageView kidsmSwitch_stop_alerm;
    protected ImageView kidsmSwitchicon;
    protected View kidsmSwitch_connection_status;

    /**
     * Header expand view
     */
    private LinearLayout header_bar;
    private RelativeLayout toggelContainner;
    private ImageView toggelIcon;
    private LinearLayout len_body;

    /**
     * Group codes (1 to 3) and action codes (1 to 3) handed to clickExpandedViewItem; the two sets
     * overlap in value, so each is read by its argument position.
     */
    protected final int MSWITCH = 1;
    protected final int BTMSWITCH = 2;
    protected final int KIDSMSWITCH = 3;

    protected final int ICON_AND_TEXT_CLICK = 1;
    protected final int PAIR_BUTTON_CLICK = 2;
    protected final int ALERM_CLICK = 3;

    /**
     * Forwards a click on a header switch view to clickExpandedViewItem with the view, group and
     * action fixed when the listener was built.
     */
    private class ExpendedItemClickListener implements View.OnClickListener {

        private View view;
        private int group;
        private int item;

        public ExpendedItemClickListener(View view, int group, int item) {
            this.view = view;
            this.group = group;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            clickExpandedViewItem(this.view, group, item);
        }
    }

    public ListView getDrawerList() {
        return mDrawerList;
    }

    public void setDrawerList(ListView mDrawerList) {
        this.mDrawerList = mDrawerList;
    }

    @Nullable
    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    public void setDrawerToggle(@Nullable ActionBarDrawerToggle mDrawerToggle) {
        this.mDrawerToggle = mDrawerToggle;
    }

    public NavDrawerAdapter getNavDrawerAdapter() {
        return mNavDrawerAdapter;
    }

    public void setNavDrawerAdapter(NavDrawerAdapter mNavDrawerAdapter) {
        this.mNavDrawerAdapter = mNavDrawerAdapter;
    }

    public int getDrawerPosition() {
        return mDrawerPosition;
    }

    public void setDrawerPosition(int mDrawerPosition) {
        this.mDrawerPosition = mDrawerPosition;
    }

    public float getCurrentDrawerPosition() {
        return mCurrentDrawerPosition;
    }

    public boolean isDrawerLocked() {
        return mIsDrawerLocked;
    }

    public void setDrawerLocked(boolean mIsDrawerLocked) {
        this.mIsDrawerLocked = mIsDrawerLocked;
    }

    public int getDrawerTitle() {
        return mDrawerTitle;
    }

    public void setDrawerTitle(int mDrawerTitle) {
        this.mDrawerTitle = mDrawerTitle;
    }

    public int getInitialDrawerPosition() {
        return mInitialDrawerPosition;
    }

    public void setInitialDrawerPosition(int mInitialDrawerPosition) {
        this.mInitialDrawerPosition = mInitialDrawerPosition;
    }

    /**
     * Must run before postCreate, which dereferences the drawer layout and list found here.
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    protected void preCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    protected void postCreate(Bundle savedInstanceState) {
        // Header and footer are added before setupListAdapter sets the adapter, so the header
        // becomes list position 0 and every adapter index is shifted by one in the click listener.
        setupHeader();
        setupFooter();

        setupListAdapter();
        // Fills the adapter from the subclass, then appends the unlock entry if needed.
        mNavDrawerAdapter.setNavDrawerItems(setupItems());
        finaliseNavDrawerItems();
        setDisplayHomeAsUpEnabled(true);
        setHomeButtonEnabled(true);
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        setupDrawerToggle();

        // No saved state means a fresh start, so the initial position is shown; otherwise the
        // saved position and id decide whether licenses or a subclass view is rebuilt.
        if (savedInstanceState == null) {
            Log.debug("First run");
            displayView(mInitialDrawerPosition, false);
        } else {
            mDrawerPosition = savedInstanceState.getInt(STATE_CURRENT_POSITION, 0);
            mFragmentId = savedInstanceState.getInt(STATE_CURRENT_POSITION_ID, 0);

            Log.debug("Restoring state, pos: " + mDrawerPosition + ", posId: " + mFragmentId);

            if (mFragmentId == DRAWER_LIST_LICENSES) {
                showLicenses(mDrawerPosition);
            } else {
                displayView(mDrawerPosition, true);
            }
        }
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after restore makes the toggle icon match whether the drawer is open.
        super.onPostCreate(savedInstanceState);

        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Records position with the licenses id, so a later licenses click only closes the drawer and
     * a restore reopens licenses.
     */
    private void showLicenses(final int position) {
        setTitle(R.string.licenses_title);
        replaceFragment(AwesomeWebViewFragment.LicensesFragment.newInstance(), position, DRAWER_LIST_LICENSES);
    }

    @Nullable
    protected final Object getCurrentFragment() {
        final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (frag != null) {
            return frag;
        }

        final android.app.Fragment frag2 = getFragmentManager().findFragmentById(R.id.frame_container);
        if (frag2 != null) {
            return frag2;
        }

        return null;
    }

    @Nullable
    protected final FragmentInterface getCurrentFragmentInterface() {
        final Object frag = getCurrentFragment();
        return frag instanceof FragmentInterface
                ? (FragmentInterface) frag
                : null;
    }


    @Nullable
    protected final Object findFragmentByPosition(final int position) {
        return findFragmentByTag(FRAGMENT_TAG + position);
    }

    @Nullable
    protected final Object findFragmentByTag(@NonNull final String tag) {
        final Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
        if (frag != null) {
            return frag;
        }

        final android.app.Fragment frag2 = getFragmentManager().findFragmentByTag(tag);
        if (frag2 != null) {
            return frag2;
        }

        return null;
    }


    /**
     * Upon selecting item from slide menu, set fragment based on position
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        /**
         * List position 0 is the header, so valid entries are 1 to getCount() and the adapter
         * index is position minus 1; the footer, at getCount() plus 1, is rejected as invalid.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0 && position <= mNavDrawerAdapter.getCount()) {
                if (mNavDrawerAdapter.getId(position - 1) == DRAWER_LIST_LICENSES) {
                    Log.debug("Licenses: " + position);
                    if (mFragmentId != DRAWER_LIST_LICENSES) {
                        showLicenses(position - 1);
                    } else {
                        mDrawerLayout.closeDrawers();
                    }
                } else if (mNavDrawerAdapter.getId(position - 1) == DRAWER_LIST_UNLOCK) {
                    Log.debug("Unlock: " + position);
                    // No fragment is shown for unlock, so the check mark is put back on the
                    // current entry, again shifted by one for the header.
                    PlayStoreUtils.unlockIntent();
                    mDrawerList.setItemChecked(mDrawerPosition + 1, true);
                } else {
                    Log.debug("Unhandled: " + position);
                    onListItemClick(view, position - 1, id);
                }
            } else {
                Log.debug("Invalid: " + position);
            }
        }
    }

    /**
     * With a non-null fragment the current one is removed at once, the position and id are
     * recorded and the swap is queued; with null nothing new is queued. Either way the queued work
     * runs right away if the drawer is closed, or from onDrawerClosed after the drawer finishes
     * closing, so the swap does not happen during the slide.
     */
    protected final void replaceFragment(@Nullable final Object fragment, final int position, final int id) {
        if (fragment != null) {
            final Object currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                removeFragment(currentFragment);
            }

            mDrawerPosition = position;
            mFragmentId = id;

            mDrawerCloseRunnable = new Runnable() {
                @Override
                public void run() {
                    replaceFragment(fragment);
                }
            };
        }

        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            // Touches are ignored while the drawer closes; onDrawerClosed turns them back on.
            setIgnoreTouch(true);
            mDrawerLayout.closeDrawers();
        } else {
            drawerClosedRunnable();
        }
    }

    /**
     * Removal skips detached fragments and uses no animation; any object that is neither fragment
     * type is rejected with an exception.
     */
    private void removeFragment(@NonNull final Object fragment) {
        if (fragment instanceof Fragment) {
            final Fragment frag = (Fragment) fragment;

            if (!frag.isDetached()) {
                final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.setCustomAnimations(0, 0);
                trans.remove(frag).commit();
            }
        } else if (fragment instanceof android.app.Fragment) {
            final android.app.Fragment frag = (android.app.Fragment) fragment;

            if (!frag.isDetached()) {
                final android.app.FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.setCustomAnimations(0, 0);
                trans.remove(frag).commit();
            }
        } else {
            throw new IllegalStateException("Object must be either android.app.Fragment or android.support.v4.app.Fragment");
        }
    }

    /**
     * Puts the fragment into the frame container with no animation, using whichever fragment
     * manager matches its type.
     */
    private void replaceFragment(@NonNull final Object fragment) {
        if (fragment instanceof Fragment) {
            final Fragment frag = (Fragment) fragment;

            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.setCustomAnimations(0, 0);
            trans.replace(R.id.frame_container, frag).commit();
        } else if (fragment instanceof android.app.Fragment) {
            final android.app.Fragment frag = (android.app.Fragment) fragment;

            final android.app.FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.setCustomAnimations(0, 0);
            trans.replace(R.id.frame_container, frag).commit();
        } else {
            throw new IllegalStateException("Object must be either android.app.Fragment or android.support.v4.app.Fragment");
        }
    }

    /**
     * Clearing after the run means later close events do not commit the same swap again.
     */
    private void drawerClosedRunnable() {
        if (mDrawerCloseRunnable != null) {
            mDrawerCloseRunnable.run();
            mDrawerCloseRunnable = null;
        }
    }

    protected final void setupDrawerToggle() {
        // The drawer title resource serves as both the open and close description of the toggle.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mDrawerTitle, mDrawerTitle) {
            public void onDrawerClosed(@Nullable final View view) {
                // Touches are turned back on and any queued fragment swap runs before the subclass
                // hears of the close.
                setIgnoreTouch(false);

                drawerClosedRunnable();
                invalidateOptionsMenu();
                // DRAWER_CLOSE passes 1 and DRAWER_OPEN passes 0 to the subclass listener.
                drawerStateListner(DrawerState.DRAWER_CLOSE.getVal());
            }

            public void onDrawerOpened(@Nullable final View view) {
                invalidateOptionsMenu();
                drawerStateListner(DrawerState.DRAWER_OPEN.getVal());
            }

            @Override
            public void onDrawerSlide(@Nullable final View drawerView, final float physicalOffset) {
                if ((mIsDrawerLocked)) {
                    super.onDrawerSlide(drawerView, 1);
                    mCurrentDrawerPosition = 1;
                } else if (drawerView != null) {
                    super.onDrawerSlide(drawerView, 0);
                    mCurrentDrawerPosition = 0;
                } else {
                    Log.debug("Animating " + physicalOffset);
                    super.onDrawerSlide(null, physicalOffset);
                    mCurrentDrawerPosition = physicalOffset;
                }

                FragmentInterface frag = getCurrentFragmentInterface();
                if (frag != null) {
                    frag.animateMenu(physicalOffset);
                }
            }
        };


        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    protected final void closeDrawer() {
        // Closes only the list drawer; onDrawerClosed then runs any queued swap.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Drives the toggle as if the drawer moved; with a null view onDrawerSlide takes the
     * pass-through branch unless locked.
     */
    protected final void slideDrawer(@Nullable final View drawer, final float value) {
        if (mDrawerToggle != null) {
            mDrawerToggle.onDrawerSlide(drawer, value);
        }
    }

    protected final int getDrawerLockMode() {
        return mDrawerLayout.getDrawerLockMode(mDrawerList);
    }

    protected final void setDrawerLockMode(final int lockMode) {
        // Applies the mode to every drawer of the layout, while getDrawerLockMode reads it for the
        // list drawer only.
        mDrawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * toggle true locks the drawer closed and moves the toggle to offset 1; false unlocks it and
     * moves to 0. The call does nothing when the list drawer already has the requested mode.
     */
    public final void toggleDrawerLock(final boolean toggle, final boolean animate) {
        Log.trace(this);

        if ((toggle
                ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED) == getDrawerLockMode()) {
            return;
        }

        final float toPosition = toggle
                ? 1
                : 0;

        if (animate) {
            // Runs for 350 ms from the current offset to the target, for example 0 to 1 when
            // locking, and feeds each value through slideDrawer with a null view.
            final ValueAnimator animation = ValueAnimator.ofFloat(getCurrentDrawerPosition(), toPosition);
            animation.setDuration(350);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final Float value = (Float) valueAnimator.getAnimatedValue();
                    slideDrawer(null, value);
                }
            });

            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The flag is cleared at the start so onDrawerSlide passes the animated values
                    // through instead of pinning at 1. The lock mode is set here so the user
                    // cannot pull the drawer during the animation.
                    setDrawerLocked(false);
                    setDrawerLockMode(toggle
                            ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                            : DrawerLayout.LOCK_MODE_UNLOCKED
                    );
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Only at the end does the flag take the requested value, which then pins the
                    // toggle at 1 when locking.
                    setDrawerLocked(toggle);
                    setDrawerLockMode(toggle
                            ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                            : DrawerLayout.LOCK_MODE_UNLOCKED
                    );
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animation.start();
        } else {
            // The flag is set before sliding: when locking, onDrawerSlide pins to 1 anyway; when
            // unlocking it is false, so the offset of 0 passes through.
            setDrawerLocked(toggle);
            slideDrawer(null, toPosition);
            setDrawerLockMode(toggle
                    ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                    : DrawerLayout.LOCK_MODE_UNLOCKED
            );
        }
    }

    /**
     * Subclass supplies the entries; it is called in postCreate and again on each resume.
     */
    protected abstract ArrayList<Item> setupItems();

    protected abstract void drawerStateListner(int state);

    /**
     * Receives the stored view, a group code and an action code from the header switch panels.
     */
    protected abstract void clickExpandedViewItem(View v, int group, int item);

    /**
     * Slide menu item click listener
     */
    protected final void onListItemClick(View v, int position, long id) {
        displayView(position);
    }

    /**
     * Subclass shows the entry at an adapter index; fromRestore is true only when rebuilding after
     * recreation.
     */
    protected abstract void displayView(int position, boolean fromRestore);

    /**
     * Appends the unlock entry when AdMobHelper reports the app as not unlocked, then refreshes
     * the list.
     */
    protected void finaliseNavDrawerItems() {
        // unlock item, if required
        if (!AdMobHelper.get().isUnlocked()) {
            mNavDrawerAdapter.addItem(new Item(getString(R.string.unlock_title), R.drawable.ic_drawer_lock, DRAWER_LIST_UNLOCK));
        }

        mNavDrawerAdapter.notifyDataSetChanged();
    }

    protected ArrayList<Item> getNavDrawerItems() {
        return mNavDrawerAdapter.getNavDrawerItems();
    }

    protected final void setupListAdapter() {
        mNavDrawerAdapter = new NavDrawerAdapter();
        mDrawerList.setAdapter(mNavDrawerAdapter);
    }

    protected void displayView(final int position) {
        displayView(position, false);
    }


    private boolean checkDrawerOption(MenuItem item) {
        return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (mDrawerLayout.getDrawerLockMode(mDrawerList) == DrawerLayout.LOCK_MODE_UNLOCKED && checkDrawerOption(item)) {
            Log.debug("wasDrawerOption");
            return true;
        }

        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            Log.debug("Ignoring click when drawer is open");
            return true;
        } else {
            return onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
        }
    }

    protected abstract boolean optionsItemSelected(int id);

    /**
     * Home acts as back; every other id goes to the subclass, and if that returns false the
     * framework handler is tried.
     */
    public boolean onOptionsItemSelected(final int id) {
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return optionsItemSelected(id);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Rebuilds the entries on each resume so changes such as the unlock state show.
        // setNavDrawerItems replaces the list before the unlock entry is appended to it.
        super.onResume();

        mNavDrawerAdapter.setNavDrawerItems(setupItems());
        finaliseNavDrawerItems();
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawers();
        } else if (!getSupportFragmentManager().popBackStackImmediate()) { // search for back stack
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the header listeners set up in setupHeader.
        mLogoButton.setOnClickListener(null);
        mSupportText.setOnClickListener(null);
    }

    /**
     * The superclass call comes after the two values are stored; postCreate reads them back with 0
     * as default.
     */
    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        outState.putInt(STATE_CURRENT_POSITION, mDrawerPosition);
        outState.putInt(STATE_CURRENT_POSITION_ID, mFragmentId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTitle(CharSequence title) {
        setActionBarTitle(title);
    }

    /**
     * Blends the two colours by ratio for the action bar. On Lollipop and later the task
     * description takes the same colour and the title of the entry at mDrawerPosition, so that
     * position must be a valid adapter index.
     */
    protected void setBarColours(final int newColour, final int oldColour, final float ratio) {
        final int blended = ImageUtils.blendColors(newColour, oldColour, ratio);
        setActionBarBackgroundColor(blended);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(mNavDrawerAdapter.getTitle(mDrawerPosition), null, blended));
        }
    }

    public void setupHeader() {
        View header = View.inflate(this, R.layout.drawer_header, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // draw behind the status bar and pad the header below it
            // The layout flags let the window draw under the status bar, so the header is padded
            // by the status bar height to keep its content below it.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            header.setPadding(0, StatusBar.getStatusBarHeight(), 0, 0);
        }

        mLogoButton = header.findViewById(R.id.logo);
        mLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreUtils.aboutIntent();
            }
        });

        mSupportText = (TextView) header.findViewById(R.id.copyrightText);
        mSupportText.setText(getString(R.string.about_copyright, "Example Studio"));
        mSupportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreUtils.aboutIntent();
            }
        });


        // Must happen before setupListAdapter so the header takes list position 0.
        mDrawerList.addHeaderView(header);
        operationOnExpandView(header);
    }

    /**
     * Finds the collapsible body and its three togglers, and the views of three switch groups.
     * Icon and text clicks report ICON_AND_TEXT_CLICK for their group. Pair buttons and alarm
     * images report their own actions; for the MSWITCH group those two views are found here but
     * given no listener.
     */
    private void operationOnExpandView(View view) {
        header_bar = (LinearLayout) view.findViewById(R.id.lin_header_bar);
        toggelContainner = (RelativeLayout) view.findViewById(R.id.rel_toggelContainner);
        toggelIcon = (ImageView) view.findViewById(R.id.imgv_toggelIcon);
        len_body = (LinearLayout) view.findViewById(R.id.len_body);

        mswitch_connection_status = view.findViewById(R.id.v_mswitch_connection_status); // mSwitch connection status view
        mSwitchicon = (ImageView) view.findViewById(R.id.mSwitchicon);
        mSwitchicon.setOnClickListener(new ExpendedItemClickListener(mSwitchicon, MSWITCH, ICON_AND_TEXT_CLICK));
        mswitchtext = (TextView) view.findViewById(R.id.txtv_mswitchtext);
        mswitchtext.setOnClickListener(new ExpendedItemClickListener(mswitchtext, MSWITCH, ICON_AND_TEXT_CLICK));
        mswitch_pair = (Button) view.findViewById(R.id.btn_mswitch_pair);
        mswitch_stop_alerm = (ImageView) view.findViewById(R.id.imgv_mswitch_stop_alerm);




        btmSwitch_connection_status = view.findViewById(R.id.v_btmSwitch_connection_status); // btmSwitch connection status view
        btmSwitchicon = (ImageView) view.findViewById(R.id.btmSwitchicon);
        btmSwitchicon.setOnClickListener(new ExpendedItemClickListener(btmSwitchicon, BTMSWITCH, ICON_AND_TEXT_CLICK));
        btmSwitchtext = (TextView) view.findViewById(R.id.txtv_btmSwitchtext);
        btmSwitchtext.setOnClickListener(new ExpendedItemClickListener(btmSwitchtext, BTMSWITCH, ICON_AND_TEXT_CLICK));

        btmSwitch_pair = (Button) view.findViewById(R.id.btn_btmSwitch_pair);
        btmSwitch_pair.setOnClickListener(new ExpendedItemClickListener(btmSwitch_pair, BTMSWITCH, PAIR_BUTTON_CLICK));

        btmSwitch_stop_alerm = (ImageView) view.findViewById(R.id.imgv_btmSwitch_stop_alerm);
        btmSwitch_stop_alerm.setOnClickListener(new ExpendedItemClickListener(btmSwitch_stop_alerm, BTMSWITCH, ALERM_CLICK));


        // The BTMSWITCH and KIDSMSWITCH groups start dimmed through both icon and text alpha.
        btmSwitchicon.setImageAlpha(85); // dimmed, about a third opaque
        btmSwitchtext.setAlpha((float) 0.3);


        kidsmSwitch_connection_status = view.findViewById(R.id.v_kidsmSwitch_connection_status); // kidsmSwitch connection status view
        kidsmSwitchicon = (ImageView) view.findViewById(R.id.kidsmSwitchicon);
        kidsmSwitchicon.setOnClickListener(new ExpendedItemClickListener(kidsmSwitchicon, KIDSMSWITCH, ICON_AND_TEXT_CLICK));
        kidsmSwitchtext = (TextView) view.findViewById(R.id.txtv_kidsmSwitchtext);
        kidsmSwitchtext.setOnClickListener(new ExpendedItemClickListener(kidsmSwitchtext, KIDSMSWITCH, ICON_AND_TEXT_CLICK));

        kidsmSwitch_pair = (Button) view.findViewById(R.id.btn_kidsmSwitch_pair);
        kidsmSwitch_pair.setOnClickListener(new ExpendedItemClickListener(kidsmSwitch_pair, KIDSMSWITCH, PAIR_BUTTON_CLICK));

        kidsmSwitch_stop_alerm = (ImageView) view.findViewById(R.id.imgv_kidsmSwitch_stop_alerm);
        kidsmSwitch_stop_alerm.setOnClickListener(new ExpendedItemClickListener(kidsmSwitch_stop_alerm, KIDSMSWITCH, ALERM_CLICK));

        kidsmSwitchicon.setImageAlpha(85); // dimmed, about a third opaque
        kidsmSwitchtext.setAlpha((float) 0.3);


        // The bar, container and icon all toggle the same body, so a tap anywhere on the header
        // bar expands or collapses it.
        header_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggelView();
            }
        });

        toggelContainner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggelView();
            }
        });

        toggelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggelView();
            }
        });


    }


    /**
     * Switches the body between visible and gone and shows a down arrow when collapsed and an up
     * arrow when expanded.
     */
    private void toggelView() {
        if (len_body.getVisibility() == View.VISIBLE) {
            len_body.setVisibility(View.GONE);
            toggelIcon.setImageResource(R.drawable.down_arrow);
        } else {
            len_body.setVisibility(View.VISIBLE);
            toggelIcon.setImageResource(R.drawable.up_arrow);
        }
    }

    private void setupFooter() {
        View footer = View.inflate(this, R.layout.drawer_footer, null);
        mFooterLogoButton = footer.findViewById(R.id.logo);
        mFooterLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreUtils.aboutIntent();
            }
        });

        mCopyrightText = (TextView) footer.findViewById(R.id.copyrightText);
        mCopyrightText.setText(getString(R.string.copyright));
        mCopyrightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreUtils.aboutIntent();
            }
        });

        mDrawerList.addFooterView(footer);
        mDrawerList.setFooterDividersEnabled(false);
        appVersion = (TextView) footer.findViewById(R.id.appVersion);
        // A missing version name shows as empty, so the label reads just "Version ".
        String versionName = getVersionName() == null ? "" : getVersionName();
        appVersion.setText("Version " + versionName);
    }

    /**
     * Reads the versionName of this app's own package; returns null if the package manager cannot
     * find it.
     */
    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    public void sharedPreferencesChanged(SharedPreferences sp, String key) {
        final FragmentInterface frag = getCurrentFragmentInterface();
        if (frag != null) {
            frag.sharedPreferencesChanged(sp, key);
        }
    }

    /**
     * Open and close states passed to drawerStateListner as 0 and 1.
     */
    public enum DrawerState {
        DRAWER_OPEN(0),
        DRAWER_CLOSE(1);

        private int val = 0;

        DrawerState(int value) {
            this.val = value;
        }

        public int getVal() {
            return val;
        }

        public void setVal(int val) {
            this.val = val;
        }
    }

    /**
     * One drawer entry: title text, drawable resource for the icon, and an id that the click
     * listener matches against the unlock and licenses ids.
     */
    public static class Item {
        private String title = null;
        private int icon = 0;
        private int id = 0;

        public Item(final String title, final int icon, final int id) {
            this.title = title;
            this.icon = icon;
            this.id = id;
        }

        public String getTitle() {
            return this.title;
        }

        public int getIcon() {
            return this.icon;
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        public void setIcon(final int icon) {
            this.icon = icon;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * List adapter over the entries, indexed without the header. getItemId returns the index, so
     * entry ids are read through getId instead.
     */
    public static class NavDrawerAdapter extends BaseAdapter {
        private ArrayList<Item> mNavDrawerItems;

        protected NavDrawerAdapter() {
            super();
            this.mNavDrawerItems = new ArrayList<>();
        }

        public ArrayList<Item> getNavDrawerItems() {
            return mNavDrawerItems;
        }

        /**
         * Replaces the backing list rather than copying into it, so later addItem calls append to
         * the list passed in.
         */
        public void setNavDrawerItems(ArrayList<Item> mNavDrawerItems) {
            this.mNavDrawerItems = mNavDrawerItems;
        }

        public void addItem(final Item item) {
            mNavDrawerItems.add(item);
        }

        @Override
        public int getCount() {
            return mNavDrawerItems.size();
        }

        @Override
        public Object getItem(final int position) {
            return mNavDrawerItems.get(position);
        }

        public int getId(final int position) {
            return mNavDrawerItems.get(position).getId();
        }

        public String getTitle(final int position) {
            return mNavDrawerItems.get(position).getTitle();
        }

        public int size() {
            return mNavDrawerItems.size();
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = ServiceHelper.getGlobalLayoutInflater().inflate(R.layout.drawer_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.icon.setImageResource(this.mNavDrawerItems.get(position).getIcon());
            holder.title.setText(this.mNavDrawerItems.get(position).getTitle());

            return convertView;
        }

        private static class ViewHolder {
            TextView title;
            ImageView icon;
        }
    }

}
