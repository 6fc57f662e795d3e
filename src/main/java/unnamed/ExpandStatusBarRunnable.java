package unnamed;

import com.cynebex.actions.LaunchAction;
import com.cynebex.reflection.StatusBar;

/**
 * LaunchAction's EXPAND_STATUSBAR step: expands the status bar, then closes the activity.
 */
public class ExpandStatusBarRunnable implements Runnable {
    private final LaunchAction mActivity;

    public ExpandStatusBarRunnable(LaunchAction activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        StatusBar.expandStatusBar(mActivity, false);
        mActivity.finish();
    }
}
