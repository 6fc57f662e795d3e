package unnamed;

import com.cynebex.actions.LaunchAction;
import com.cynebex.reflection.StatusBar;

/**
 * LaunchAction's RECENT_APPS step: toggles the recent apps screen, then closes the activity.
 */
public class RecentAppsRunnable implements Runnable {
    private final LaunchAction mActivity;

    public RecentAppsRunnable(LaunchAction activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        StatusBar.toggleRecentApps();
        mActivity.finish();
    }
}
