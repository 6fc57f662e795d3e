/*
 * Fragment that shows a grid. onCreateView inflates the grid layout, finds the grid, the empty
 * view and the progress bar, and makes this fragment the grid's click listener, so subclasses
 * handle clicks in onItemClick. The adapter is held in mGridAdapter and reattached whenever the
 * view is created again.
 */
package com.cynebex.utils.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.cynebex.utils.R;
import com.cynebex.utils.helpers.FragmentHelper;
import com.cynebex.utils.widgets.AwesomeGridView;

public abstract class AwesomeGridFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    protected BaseAdapter mGridAdapter;
    /**
     * Set after the first view is built, so later calls to onCreateView move the stored adapter
     * onto the newly inflated grid.
     */
    private boolean mFinishedStart = false;
    private AwesomeGridView mGridView;
    private ProgressBar mProgressBar;
    /**
     * Posted rather than run directly so the grid offers focus only after it has been attached and
     * laid out.
     */
    private Runnable mRequestFocus = new Runnable() {
        public void run() {
            mGridView.focusableViewAvailable(mGridView);
        }
    };

    public BaseAdapter getGridAdapter() {
        return mGridAdapter;
    }

    public AwesomeGridView getGridView() {
        return mGridView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHelper.onCreate(this, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        FragmentHelper.onCreateView(this, inflater, container, savedInstanceState);
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View root = inflater.inflate(R.layout.fragment_grid, container, false);
        View emptyView = root.findViewById(android.R.id.empty);
        mGridView = (AwesomeGridView) root.findViewById(android.R.id.list);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        // Only the grid is required; a missing empty view or progress bar is tolerated and leaves
        // that field or listener unset.
        if (mGridView == null) {
            throw new RuntimeException(
                    "Your content must have a GridView whose id attribute is " +
                            "'android.R.id.list'");
        }
        if (emptyView != null) {
            mGridView.setEmptyView(emptyView);
        }
        mGridView.setOnItemClickListener(this);
        if (mFinishedStart) {
            setGridAdapter(mGridAdapter);
        }
        getHandler().post(mRequestFocus);
        mFinishedStart = true;
        return root;
    }

    /**
     * Requires onCreateView to have run, because the grid view is used directly.
     */
    public void setGridAdapter(BaseAdapter adapter) {
        synchronized (AwesomeGridFragment.this) {
            mGridAdapter = adapter;
            mGridView.setAdapter(adapter);
        }
    }

    public void setNumColumns(int numColumns) {
        mGridView.setNumColumns(numColumns);
    }

    public void setSelection(int position) {
        mGridView.setSelection(position);
    }

    public int getSelectedItemPosition() {
        return mGridView.getSelectedItemPosition();
    }

    public long getSelectedItemId() {
        return mGridView.getSelectedItemId();
    }

}
