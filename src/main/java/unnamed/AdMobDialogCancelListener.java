package unnamed;

import android.content.DialogInterface;

import com.cynebex.ads.AdsPreferencesProvider;

/**
 * Cancel on the dialog shown after an interstitial: marks it shown for this version.
 */
public class AdMobDialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdsPreferencesProvider.setAdMobDialogShown();
        dialog.dismiss();
    }
}
