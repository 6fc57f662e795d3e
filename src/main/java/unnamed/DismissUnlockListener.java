package unnamed;

import android.content.DialogInterface;

/**
 * Cancel on the unlocker dialog: just closes it.
 */
public class DismissUnlockListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
