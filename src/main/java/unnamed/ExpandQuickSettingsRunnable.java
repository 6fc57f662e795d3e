package unnamed;

import android.os.Build;

import com.cynebex.actions.LaunchAction;
import com.cynebex.reflection.StatusBar;

/**
 * LaunchAction's EXPAND_QUICKSETTINGS step. On API 21+ the status bar is expanded first and quick
 * settings 700 ms later, through the activity's handler, which still delivers after finish().
 */
public class ExpandQuickSettingsRunnable implements Runnable {
    private final LaunchAction mActivity;

    public ExpandQuickSettingsRunnable(LaunchAction activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBar.expandStatusBar(mActivity, false);
            LaunchAction.getHandler(mActivity).postDelayed(new Runnable() {
                @Override
                public void run() {
                    StatusBar.expandStatusBar(mActivity, true);
                }
            }, 700);
        } else {
            StatusBar.expandStatusBar(mActivity, true);
        }
        mActivity.finish();
    }
}
