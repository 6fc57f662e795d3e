/*
 * Holds the activity and intent until a handler runs it, then makes one startActivity attempt and
 * reports a missing target with a short toast.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.cynebex.actions.LaunchAction;
import com.cynebex.keycut.R;

/**
 * LaunchAction's delayed launch: starts the intent, then closes the activity even when the launch
 * fails.
 */
public class StartIntentDelayedRunnable implements Runnable {
    private final LaunchAction mActivity;
    private final Intent mIntent;

    public StartIntentDelayedRunnable(LaunchAction activity, Intent intent) {
        mActivity = activity;
        mIntent = intent;
    }

    @Override
    public void run() {
        try {
            mActivity.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is handled here; any other exception still passes
            // through finally, so finish() runs before it propagates.
            Toast.makeText(mActivity, R.string.unable_to_launch_activity, Toast.LENGTH_SHORT).show();
        } finally {
            mActivity.finish();
        }
    }
}
