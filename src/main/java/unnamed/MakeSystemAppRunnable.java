package unnamed;

import com.cynebex.keycut.KeyCutExperimentalSettings;
import com.cynebex.utils.Log;

/**
 * Runs 500 ms after the root copy into the system partition: logs the shell command and its output, refreshes the summaries and shows the link dialog, which tells by the copied file whether it worked.
 */
public class MakeSystemAppRunnable implements Runnable {
    private final KeyCutExperimentalSettings mSettings;
    private final String mCommand;
    private final String mOutput;

    public MakeSystemAppRunnable(KeyCutExperimentalSettings settings, String command, String output) {
        mSettings = settings;
        mCommand = command;
        mOutput = output;
    }

    @Override
    public void run() {
        Log.debug("Command: " + mCommand + ", output: " + mOutput);
        KeyCutExperimentalSettings.refreshSummaries(mSettings);
        KeyCutExperimentalSettings.openLinkDialog(mSettings);
    }
}
