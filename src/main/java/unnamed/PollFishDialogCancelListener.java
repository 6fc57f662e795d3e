package unnamed;

import android.content.DialogInterface;

import com.cynebex.ads.AdsPreferencesProvider;

/**
 * Cancel on the dialog shown after a dismissed survey: marks it shown for this version.
 */
public class PollFishDialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdsPreferencesProvider.setPollFishDialogShown();
        dialog.dismiss();
    }
}
