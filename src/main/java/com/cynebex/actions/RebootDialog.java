/*
 * Shows a dialog listing reboot, recovery, bootloader and shutdown that cannot be cancelled. On
 * yes it either reboots through android.os.PowerManager with the matching reason or shuts down
 * through the app's reflection PowerManager helper. The selected list position is kept in
 * mRebootMethod and read when yes is pressed.
 */
package com.cynebex.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.ContextThemeWrapper;

import com.cynebex.keycut.R;
import com.cynebex.utils.helpers.AlertDialogHelper;

public class RebootDialog extends Activity {

    /**
     * Each code is the position of its label in ITEMS, and so of its row in the choice list.
     */
    private static final int REASON_REBOOT = 0;
    private static final int REASON_RECOVERY = 1;
    private static final int REASON_BOOTLOADER = 2;
    private static final int REASON_SHUTDOWN = 3;
    private static final int[] ITEMS = new int[] {
            R.string.power_item_reboot,
            R.string.power_item_recovery,
            R.string.power_item_bootloader,
            R.string.power_item_shutdown };
    /**
     * Index of the selected row; 0 preselects plain reboot, and it changes only when a row is
     * tapped.
     */
    private int mRebootMethod = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the label resources into strings, in ITEMS order, for the choice list.
        String[] items = new String[ITEMS.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = getString(ITEMS[i]);
        }

        // Setup reboot confirm dialog
        AlertDialog d = new AlertDialog.Builder(new ContextThemeWrapper(
                this, com.cynebex.utils.R.style.Theme_Custom_AlertDialog_Light))
                .setPositiveButton(android.R.string.yes, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String reason = null;
                                boolean reboot = true;
                                // Reboot keeps a null reason, which is a plain restart; recovery
                                // and bootloader pass those names as the reboot reason; shutdown
                                // clears the reboot flag instead.
                                switch (mRebootMethod) {
                                    case REASON_REBOOT:
                                        reason = null;
                                        break;
                                    case REASON_RECOVERY:
                                        reason = "recovery";
                                        break;
                                    case REASON_BOOTLOADER:
                                        reason = "bootloader";
                                        break;
                                    case REASON_SHUTDOWN:
                                        reboot = false;
                                        break;
                                }
                                shutdown(reboot, reason);
                        }})
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                RebootDialog.this.finish();
                        }})
                .setSingleChoiceItems(items, mRebootMethod,
                        new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRebootMethod =  which;
                        }})
                .setCancelable(false)
                .create();
        // The dialog is not cancelable, so only yes or no close it; no also finishes the activity.
        d.show();
        AlertDialogHelper.colour(d);
    }

    private void shutdown(boolean reboot, String reason) {
        if (reboot) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // PowerManager.reboot requires the REBOOT permission; a null reason gives a normal
            // restart.
            pm.reboot(reason);
        } else {
            // Shutdown goes through the app's reflection helper, not android.os.PowerManager, with
            // false as its second argument.
            com.cynebex.reflection.PowerManager.shutdown(this, false);
        }
    }

}
