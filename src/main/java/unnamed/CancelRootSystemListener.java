package unnamed;

import android.content.DialogInterface;

import com.cynebex.keycut.KeyCutExperimentalSettings;

/**
 * No on the root-system dialog: closes it and brings the summaries up to date.
 */
public class CancelRootSystemListener implements DialogInterface.OnClickListener {
    private final KeyCutExperimentalSettings mSettings;

    public CancelRootSystemListener(KeyCutExperimentalSettings settings) {
        mSettings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        KeyCutExperimentalSettings.refreshSummaries(mSettings);
    }
}
