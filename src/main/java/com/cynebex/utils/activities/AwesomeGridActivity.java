/*
 * Base activity that shows a grid and reports item clicks to the abstract itemClick. preCreate
 * sets the grid layout, and setting content makes the framework call onContentChanged. That method
 * finds the grid, attaches the empty view and click listener, and posts a focus request. The
 * adapter is kept in mGridAdapter so that a later content change can reattach it to the newly
 * found grid.
 */
package com.cynebex.utils.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.cynebex.utils.R;
import com.cynebex.utils.ViewUtils;
import com.cynebex.utils.widgets.AwesomeGridView;

public abstract class AwesomeGridActivity extends AwesomeActivity {

    protected BaseAdapter mGridAdapter;
    /**
     * False until the first onContentChanged finishes, so the first pass does not reattach an
     * adapter that has not been set yet.
     */
    private boolean mFinishedStart = false;
    private ProgressBar mProgressBar;
    private AwesomeGridView mGridView;
    /**
     * Posted through the handler so focus is offered after the current layout pass; onDestroy
     * removes it so it cannot run on a destroyed activity.
     */
    private Runnable mRequestFocus = new Runnable() {
        public void run() {
            mGridView.focusableViewAvailable(mGridView);
        }
    };
    private AdapterView.OnItemClickListener mOnClickListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    itemClick((GridView) parent, v, position, id);
                }
            };

    public BaseAdapter getMGridAdapter() {
        return mGridAdapter;
    }

    public AwesomeGridView getMGridView() {
        return mGridView;
    }

    public ProgressBar getMProgressBar() {
        return mProgressBar;
    }

    @Override
    protected void preCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_grid);
        // Looked up after setContentView returns, by which time onContentChanged has already run
        // against the same layout.
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onDestroy() {
        getHandler().removeCallbacks(mRequestFocus);
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = findViewById(android.R.id.empty);
        mGridView = (AwesomeGridView) findViewById(android.R.id.list);
        if (mGridView == null) {
            throw new RuntimeException(
                    "Your content must have a GridView whose id attribute is " +
                            "'android.R.id.list'");
        }
        if (emptyView != null) {
            mGridView.setEmptyView(emptyView);
        }
        mGridView.setOnItemClickListener(mOnClickListener);
        // On each later content change, the previously set adapter is moved onto the newly found
        // grid.
        if (mFinishedStart) {
            setGridAdapter(mGridAdapter);
        }
        getHandler().post(mRequestFocus);
        mFinishedStart = true;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void setGridAdapter(BaseAdapter adapter) {
        // Holds the activity's lock so the stored adapter and the grid's adapter are assigned
        // together.
        synchronized (AwesomeGridActivity.this) {
            mGridAdapter = adapter;
            mGridView.setAdapter(adapter);
        }
    }

    /**
     * These delegates need onContentChanged to have run first, because mGridView is null before
     * then.
     */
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

    /**
     * The progress helpers do nothing when the layout has no progressBar view.
     */
    protected void setProgressBarVisibility(int visibility) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
    }

    protected void fadeOutProgressBar() {
        if (mProgressBar != null) {
            ViewUtils.fadeOutView(mProgressBar);
        }
    }

    protected abstract void itemClick(final GridView parent, final View v, final int position,
                                      final long id);

}
