package com.cynebex.actions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cynebex.keycut.R;

/**
 * Hosts the action list dialog and hands the chosen action back to the caller through setResult.
 * pendingResult is true while another picker is open, so closing the dialog does not end the
 * activity early.
 */
public class ActionPicker extends Activity {
    boolean hideHotwords;
    boolean hideToolbox;
    boolean pendingResult;
    private final Handler handler = new Handler();
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        hideHotwords = getIntent().getBooleanExtra(
            "com.cynebex.actions.keycut.extra.HIDE_HOTWORDS", false);
        hideToolbox = getIntent().getBooleanExtra(
            "com.cynebex.actions.keycut.extra.HIDE_TOOLBOX", false);
        
        // Dialog id 1 is the only one this activity builds, and finishWithResult dismisses it by
        // the same id.
        showDialog(1);
    }
    
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = new ActionPicker$CreateAction(this).createDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    protected void onPrepareDialog(int id, final Dialog dialog) {
    }
    
    /**
     * Codes 414 and 417 pass the picked intent back unchanged. Code 488 returns a
     * shortcut-creation intent, which is started in turn under 678. Code 311 is the device admin
     * prompt. Any failed step finishes without setting a result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 414 || requestCode == 417) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                pendingResult = false;
                setResult(RESULT_OK, data);
            }
            this.finish();
        } else if (requestCode == 488) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                startActivityForResult(data, 678);
            } else {
                this.finish();
            }
        } else if (requestCode == 678) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                pendingResult = false;
                // If the shortcut has no launch intent, no result is set. The label copied from
                // EXTRA_SHORTCUT_NAME may be null.
                Intent actionIntent = (Intent) data.getParcelableExtra(
                    Intent.EXTRA_SHORTCUT_INTENT);
                if (actionIntent != null) {
                    actionIntent.putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL",
                        data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                    setResult(RESULT_OK, actionIntent);
                }
            }
            this.finish();
        } else if (requestCode == 311) {
            // Only the admin grant is checked here, not data. Success returns the same power key
            // result as an admin that was already active.
            if (resultCode == Activity.RESULT_OK) {
                pendingResult = false;
                finishWithResult("com.cynebex.actions.keycut.POWER_KEY", 
                    getString(R.string.power_key));
            } else {
                this.finish();
            }
        }
    }
    
    /**
     * Does nothing while pendingResult is true. A null action finishes without a result. If
     * dismissDialog throws, the result is skipped and the activity still finishes.
     */
    final void finishWithResult(final String action, final String label) {
        if (!pendingResult) {
            if (action != null) {
                try {
                    dismissDialog(1);
                    Intent result = new Intent();
                    result.putExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT", action);
                    result.putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL", label);
                    setResult(RESULT_OK, result);
                } catch (Exception e) {
                    // ignore
                }
            }
            finish();
        }
    }
}
