package unnamed;

import com.cynebex.keycut.KeyCutSettings;
import com.cynebex.utils.PackageUtils;

/**
 * Posted by KeyCutSettings once its device admin is removed: asks to uninstall this app.
 */
public class UninstallAfterAdminRunnable implements Runnable {
    private final KeyCutSettings mSettings;

    public UninstallAfterAdminRunnable(KeyCutSettings settings) {
        mSettings = settings;
    }

    @Override
    public void run() {
        PackageUtils.uninstallMe(mSettings);
    }
}
