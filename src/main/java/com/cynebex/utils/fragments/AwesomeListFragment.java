/*
 * Base list fragment that reloads its items each time fragmentResume is called. Resuming starts a
 * RefreshListTask, which calls getItems off the main thread. Back on the main thread, the task
 * hands the result to setItems, fades out the progress bar and switches between the list and the
 * empty view. fragmentPause cancels the task, and onDestroyView clears the view fields so that a
 * task finishing afterwards finds them null and stops. Subclasses supply the empty text and the
 * item loading, and set their adapter through setListAdapter.
 */
package com.cynebex.utils.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynebex.utils.R;
import com.cynebex.utils.ResourceUtils;
import com.cynebex.utils.ViewUtils;
import com.cynebex.utils.helpers.FragmentHelper;
import com.cynebex.utils.helpers.ToastHelper;
import com.cynebex.utils.widgets.AwesomeListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.OverridingMethodsMustInvokeSuper;

public abstract class AwesomeListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Posted in onViewCreated and removed in onDestroyView, so a pending request is dropped before
     * the list view is cleared.
     */
    private final Runnable mRequestFocus = new Runnable() {
        public void run() {
            mListView.focusableViewAvailable(mListView);
        }
    };
    /**
     * Only the most recent task is held, and pausing cancels it.
     */
    private RefreshListTask mRefreshListTask;
    private AwesomeListView mListView;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;

    @Nullable
    public AwesomeListView getListView() {
        return mListView;
    }

    @Nullable
    public TextView getEmptyView() {
        return mEmptyView;
    }

    @Nullable
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    protected abstract String getEmptyText();

    @NonNull
    protected abstract List<Object> getItems();

    protected abstract void setItems(@NonNull final List<Object> items);

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                                   @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState) {
        FragmentHelper.onCreateView(this, inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        // These ids must exist in fragment_list; the check below rejects a layout that lacks any
        // of the three views.
        mEmptyView = (TextView) v.findViewById(R.id.emptyView);
        mEmptyView.setText(getEmptyText());

        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mListView = (AwesomeListView) v.findViewById(R.id.listView);

        if (mEmptyView == null || mListView == null || mProgressBar == null) {
            throw new IllegalStateException(
                    "Views missing, make sure to use correct view id's when overriding.");
        }

        mListView.setOnItemClickListener(this);
        return v;
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getHandler().post(mRequestFocus);
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    public void fragmentResume() {
        // A new task is created on every resume because each AsyncTask instance can be executed
        // only once.
        this.mRefreshListTask = new RefreshListTask(this);
        this.mRefreshListTask.execute();
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    public void fragmentPause() {
        if (mRefreshListTask != null) {
            // Cancelling with interruption can stop a blocked getItems, and the task's own
            // isCancelled checks discard any result.
            mRefreshListTask.cancel(true);
            mRefreshListTask = null;
        }
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    public final void onDestroyView() {
        getHandler().removeCallbacks(mRequestFocus);
        // Cleared after the focus request is removed, so later null-checking callers such as
        // setListAdapter and the task's completion leave the views alone.
        mListView = null;
        mEmptyView = null;
        mProgressBar = null;
        super.onDestroyView();
    }

    public final void setListAdapter(@Nullable final ListAdapter adapter) {
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    public final void setSelection(int position) {
        mListView.setSelection(position);
    }

    public final int getCount() {
        return mListView.getCount();
    }

    public final int getSelectedItemPosition() {
        return mListView.getSelectedItemPosition();
    }

    public final long getSelectedItemId() {
        return mListView.getSelectedItemId();
    }

    public final void setEmptyText(@StringRes int emptyText) {
        setEmptyText(ResourceUtils.getString(emptyText));
    }

    public final void setEmptyText(CharSequence emptyText) {
        mEmptyView.setText(emptyText);
    }

    @Override
    public void animateMenu(float percent) {}

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {}

    /**
     * Static, with a weak reference, so a running load does not keep a destroyed fragment in
     * memory.
     */
    private static final class RefreshListTask extends AsyncTask<Void, Void, List<Object>> {

        @NonNull
        private final WeakReference<AwesomeListFragment> mFragment;

        RefreshListTask(@NonNull final AwesomeListFragment list) {
            mFragment = new WeakReference<>(list);
        }

        @NonNull
        @Override
        protected List<Object> doInBackground(Void... p) {
            AwesomeListFragment fragment = mFragment.get();
            // A collected fragment or a cancelled task yields an empty list without loading
            // anything.
            if (fragment == null || isCancelled()) {
                return new ArrayList<>();
            } else {
                // Runs on a background thread, so the subclass's getItems must not touch views.
                return fragment.getItems();
            }
        }

        @Override
        protected void onPostExecute(@NonNull final List<Object> l) {
            AwesomeListFragment fragment = mFragment.get();
            // A result that arrives after cancellation, or after the fragment has been collected,
            // is dropped.
            if (fragment == null || isCancelled()) {
                return;
            }

            ToastHelper.debugToast("List updated");
            fragment.setItems(l);
            ProgressBar progressBar = fragment.getProgressBar();
            if (progressBar != null) {
                ViewUtils.fadeOutView(progressBar);
            }
            AwesomeListView awesomeListView = fragment.getListView();
            TextView emptyView = fragment.getEmptyView();
            // The views are null once onDestroyView has run; in that case the items are still
            // stored but the display is left unchanged.
            if (awesomeListView == null || emptyView == null) {
                return;
            }

            // A size of 0 passes the list first and the empty view second; any other size passes
            // them in the reverse order.
            if (l.size() <= 0) {
                ViewUtils.switchViews(awesomeListView, emptyView);
            } else {
                ViewUtils.switchViews(emptyView, awesomeListView);
            }
        }
    }
}
