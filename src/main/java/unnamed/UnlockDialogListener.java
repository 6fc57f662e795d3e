package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.cynebex.utils.PlayStoreUtils;

/**
 * The unlock button of the unlocker dialog: opens the unlocker's store page.
 */
public class UnlockDialogListener implements DialogInterface.OnClickListener {
    private final Activity mActivity;

    public UnlockDialogListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PlayStoreUtils.launchPlayStoreUnlocker(mActivity);
    }
}
