package unnamed;

import android.content.DialogInterface;

import com.cynebex.keycut.KeyCutExperimentalSettings;

/**
 * OK on the dialog that reports the removal of the system copy: closes it and brings the summaries up to date.
 */
public class MissingApkOkListener implements DialogInterface.OnClickListener {
    private final KeyCutExperimentalSettings mSettings;

    public MissingApkOkListener(KeyCutExperimentalSettings settings) {
        mSettings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        KeyCutExperimentalSettings.refreshSummaries(mSettings);
    }
}
