package unnamed;

import com.cynebex.keycut.KeyCutExperimentalSettings;
import com.cynebex.utils.Log;

/**
 * Runs 500 ms after the system copy was removed: logs the shell command and its output, refreshes the summaries and shows the missing-APK dialog, which tells by the file whether it is gone.
 */
public class RemoveSystemAppRunnable implements Runnable {
    private final KeyCutExperimentalSettings mSettings;
    private final String mCommand;
    private final String mOutput;

    public RemoveSystemAppRunnable(KeyCutExperimentalSettings settings, String command, String output) {
        mSettings = settings;
        mCommand = command;
        mOutput = output;
    }

    @Override
    public void run() {
        Log.debug("Command: " + mCommand + ", output: " + mOutput);
        KeyCutExperimentalSettings.refreshSummaries(mSettings);
        KeyCutExperimentalSettings.openMissingApkDialog(mSettings);
    }
}
