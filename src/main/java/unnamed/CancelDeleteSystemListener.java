package unnamed;

import android.content.DialogInterface;

import com.cynebex.keycut.KeyCutExperimentalSettings;

/**
 * No on the delete-system dialog: closes it and brings the summaries up to date.
 */
public class CancelDeleteSystemListener implements DialogInterface.OnClickListener {
    private final KeyCutExperimentalSettings mSettings;

    public CancelDeleteSystemListener(KeyCutExperimentalSettings settings) {
        mSettings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        KeyCutExperimentalSettings.refreshSummaries(mSettings);
    }
}
