/*
 * Wraps one startActivity call so it can be posted and run later, and turns a missing target or a
 * refused launch into a short toast instead of an exception.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.cynebex.actions.LaunchActivity;
import com.cynebex.keycut.R;

/**
 * LaunchActivity's delayed launch of the parsed intent; the activity closes whatever the outcome.
 */
public class DelayedLaunchRunnable implements Runnable {
    private final LaunchActivity mActivity;
    private final Intent mIntent;

    public DelayedLaunchRunnable(LaunchActivity activity, Intent intent) {
        mActivity = activity;
        mIntent = intent;
    }

    @Override
    public void run() {
        try {
            mActivity.startActivity(mIntent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // The toast takes the activity as its context, so it is shown before finish() runs in
            // the finally block.
            Toast.makeText(mActivity, R.string.unable_to_launch_activity, Toast.LENGTH_SHORT).show();
        } finally {
            mActivity.finish();
        }
    }
}
