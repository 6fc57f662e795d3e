package unnamed;

import android.content.DialogInterface;

import com.cynebex.keycut.KeyCutExperimentalSettings;

/**
 * Yes on the root-system dialog: copies this app into the system partition.
 */
public class ConfirmRootSystemListener implements DialogInterface.OnClickListener {
    private final KeyCutExperimentalSettings mSettings;

    public ConfirmRootSystemListener(KeyCutExperimentalSettings settings) {
        mSettings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        KeyCutExperimentalSettings.startMakeSystemApp(mSettings);
    }
}
