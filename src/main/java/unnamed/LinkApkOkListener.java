package unnamed;

import android.content.DialogInterface;

import com.cynebex.keycut.KeyCutExperimentalSettings;

/**
 * OK on the dialog that reports the copy into the system partition: closes it and brings the summaries up to date.
 */
public class LinkApkOkListener implements DialogInterface.OnClickListener {
    private final KeyCutExperimentalSettings mSettings;

    public LinkApkOkListener(KeyCutExperimentalSettings settings) {
        mSettings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        KeyCutExperimentalSettings.refreshSummaries(mSettings);
    }
}
