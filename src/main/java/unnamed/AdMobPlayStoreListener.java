package unnamed;

import android.content.DialogInterface;

import com.cynebex.ads.AdsHelper;
import com.cynebex.ads.AdsPreferencesProvider;

/**
 * Play Store button of the dialog shown after an interstitial: opens the unlocker and marks the dialog shown for this version.
 */
public class AdMobPlayStoreListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdsPreferencesProvider.setAdMobDialogShown();
        AdsHelper.launchPlayStoreUnlocker();
        dialog.dismiss();
    }
}
