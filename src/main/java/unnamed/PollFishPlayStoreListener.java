package unnamed;

import android.content.DialogInterface;

import com.cynebex.ads.AdsHelper;
import com.cynebex.ads.AdsPreferencesProvider;

/**
 * Play Store button of the dialog shown after a dismissed survey: opens the unlocker and marks the dialog shown for this version.
 */
public class PollFishPlayStoreListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdsPreferencesProvider.setPollFishDialogShown();
        AdsHelper.launchPlayStoreUnlocker();
        dialog.dismiss();
    }
}
