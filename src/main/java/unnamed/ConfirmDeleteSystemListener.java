package unnamed;

import android.content.DialogInterface;

import com.cynebex.keycut.KeyCutExperimentalSettings;

/**
 * Yes on the delete-system dialog: removes the system copy of this app.
 */
public class ConfirmDeleteSystemListener implements DialogInterface.OnClickListener {
    private final KeyCutExperimentalSettings mSettings;

    public ConfirmDeleteSystemListener(KeyCutExperimentalSettings settings) {
        mSettings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        KeyCutExperimentalSettings.startRemoveSystemApp(mSettings);
    }
}
