package com.cynebex.utils.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.StringRes;

import com.cynebex.utils.PlayStoreUtils;
import com.cynebex.utils.R;
import com.cynebex.utils.ResourceUtils;

/** Helper class for the app's AlertDialogs */
public final class AlertDialogHelper {

    /**
     * Gives the buttons of a shown dialog the accent colour. Call it after show(), because the
     * buttons exist only then.
     */
    public static void colour(AlertDialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int accent = ResourceUtils.getAccentColor(dialog.getContext());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
                    AlertDialog.BUTTON_NEUTRAL}) {
                if (dialog.getButton(which) != null) {
                    dialog.getButton(which).setTextColor(accent);
                }
            }
        }
    }

    /**
     * Tells the user the action needs the unlocker; the positive button opens its store page.
     */
    public static void unlockerDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.unlocker_title)
                .setMessage(R.string.unlocker_msg)
                .setPositiveButton(R.string.unlocker_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlayStoreUtils.unlockIntent();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        colour(dialog);
    }

    /** A title, a message and an OK button. */
    public static void informationDialog(Activity activity, @StringRes int title, @StringRes int message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        colour(dialog);
    }
}
