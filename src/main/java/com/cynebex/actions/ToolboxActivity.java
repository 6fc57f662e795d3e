/*
 * Shows a six-slot toolbox dialog where each slot runs an action stored in the app's preferences.
 * A tap runs the slot's saved action through KeyCutApplication, or opens ActionPickerTabs when
 * nothing is saved yet. A long press always opens the picker. The picker's result is written to
 * "keycut_preferences" under keys built from the slot name, then the prefs are reloaded and every
 * slot is redrawn. The static sCurrentKey and mWaitingForResult carry the chosen slot across the
 * picker round trip, and onPause closes the dialog unless that round trip is in progress.
 */
package com.cynebex.actions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.R;
import com.cynebex.utils.Log;

import java.io.File;

public class ToolboxActivity extends Activity implements View.OnLongClickListener, View.OnClickListener {
    private final Handler mHandler = new Handler();
    private SharedPreferences mSettings;

    public void onClick(View v) {
        // Cleared before dispatch so that only a picker launched by checkSetting sets a slot
        // again; a stale key could otherwise send a later result to the wrong slot.
        sCurrentKey = "";
        switch (v.getId()) {
            case R.id.toolbox1:
                checkSetting("toolbox_1");
                break;
            case R.id.toolbox2:
                checkSetting("toolbox_2");
                break;
            case R.id.toolbox3:
                checkSetting("toolbox_3");
                break;
            case R.id.toolbox4:
                checkSetting("toolbox_4");
                break;
            case R.id.toolbox5:
                checkSetting("toolbox_5");
                break;
            case R.id.toolbox6:
                checkSetting("toolbox_6");
                break;
        }
    }

    /**
     * Unlike a tap, this skips any saved action and always reassigns the slot. Returning true
     * consumes the event, so onClick does not also fire for the same press.
     */
    public boolean onLongClick(View v) {
        String key = "";
        switch(v.getId()) {
            case R.id.toolbox1:
                key = "toolbox_1";
                break;
            case R.id.toolbox2:
                key = "toolbox_2";
                break;
            case R.id.toolbox3:
                key = "toolbox_3";
                break;
            case R.id.toolbox4:
                key = "toolbox_4";
                break;
            case R.id.toolbox5:
                key = "toolbox_5";
                break;
            case R.id.toolbox6:
                key = "toolbox_6";
                break;
        }
        // An id outside the six slots leaves key empty, so no picker is started.
        if (!key.equals("")) {
            getNewSetting(key);
        }
        return true;
    }

    private TextView mText1, mText2, mText3, mText4, mText5, mText6;

    /**
     * True while ActionPickerTabs is in front, which stops onPause from closing this activity
     * during the result round trip.
     */
    private boolean mWaitingForResult = false;
    /**
     * Static, so the slot being edited survives if the activity instance is recreated before
     * onActivityResult arrives.
     */
    private static String sCurrentKey = "";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Fades the dialog in; exit applies the matching fade out.
        overridePendingTransition(com.cynebex.utils.R.anim.fade_in, com.cynebex.utils.R.anim.nothing);
        setContentView(R.layout.toolbox_dialog);

        mText1 = (TextView) findViewById(R.id.toolbox1);
        mText1.setOnClickListener(this);
        mText1.setOnLongClickListener(this);

        mText2 = (TextView) findViewById(R.id.toolbox2);
        mText2.setOnClickListener(this);
        mText2.setOnLongClickListener(this);

        mText3 = (TextView) findViewById(R.id.toolbox3);
        mText3.setOnClickListener(this);
        mText3.setOnLongClickListener(this);

        mText4 = (TextView) findViewById(R.id.toolbox4);
        mText4.setOnClickListener(this);
        mText4.setOnLongClickListener(this);

        mText5 = (TextView) findViewById(R.id.toolbox5);
        mText5.setOnClickListener(this);
        mText5.setOnLongClickListener(this);

        mText6 = (TextView) findViewById(R.id.toolbox6);
        mText6.setOnClickListener(this);
        mText6.setOnLongClickListener(this);
    }

    private void refreshItems() {
        refreshItem(mText1, "toolbox_1");
        refreshItem(mText2, "toolbox_2");
        refreshItem(mText3, "toolbox_3");
        refreshItem(mText4, "toolbox_4");
        refreshItem(mText5, "toolbox_5");
        refreshItem(mText6, "toolbox_6");
    }

    /**
     * An empty or missing label marks the slot as unset. A set slot takes its icon from the app
     * files directory, for example files/toolbox_3.png for "toolbox_3", and falls back to ic_none
     * when that file is absent.
     */
    private void refreshItem(TextView textView, String gesture) {
        String label = KeyCutApplication.getPrefs().getLabel(gesture);
        if (label == null || label.equals("")) {
            setNoneDrawable(textView);
            textView.setText(R.string.no_value_set);
        } else {
            String filePath = this.getFilesDir().getAbsolutePath()+"/"+gesture+".png";
            File iconFile = new File(filePath);
            if(iconFile.exists()){
                Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
                Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(filePath));
                // setCompoundDrawables does not size the drawable itself, so the bounds are set to
                // the bitmap's pixel size.
                drawable.setBounds(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }else {
                setNoneDrawable(textView);
            }
            textView.setText(label);
        }
    }

    private void setNoneDrawable(TextView textView) {
        // Context.getDrawable(int) needs API 21, so older devices go through Resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_none), null, null, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_none), null, null, null);
        }
    }

    private void checkSetting(String key) {
        String action = KeyCutApplication.getPrefs().getAction(key);
        final boolean isBroadcast = KeyCutApplication.getPrefs().isBroadcast(key);

        if (action == null || action.equals("")) {
            getNewSetting(key);
        } else {
            final String broadcastAction = action;
            boolean delayAndClose = false;
            // These four actions are delayed and close the toolbox. Any non-broadcast action does
            // too (see below). Other broadcasts run at once and leave the toolbox open. Example: a
            // broadcast BACK_KEY runs after 350 ms with the dialog closed, while any other
            // broadcast runs after 0 ms with the dialog still shown.
            switch (action) {
                case "com.cynebex.actions.keycut.BACK_KEY":
                case "com.cynebex.actions.keycut.SCREENSHOT":
                case "com.cynebex.actions.keycut.MENU_KEY":
                case "com.cynebex.actions.keycut.SHUTTER":
                    delayAndClose = true;
                    break;
            }
            // Non-broadcast actions also run delayed and close the toolbox.
            if (!isBroadcast) {
                delayAndClose = true;
            }
            // The runnable stays queued on the handler after exit() finishes the activity, so the
            // action fires about 350 ms after the toolbox has started closing.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyCutApplication.checkSetting(broadcastAction, isBroadcast, false);
                }
            }, delayAndClose ? 350 : 0);
            if (delayAndClose) {
                exit();
            }
        }
    }

    private void exit() {
        finish();
        // Called after finish() so that the fade-out replaces the default closing animation.
        overridePendingTransition(com.cynebex.utils.R.anim.nothing, com.cynebex.utils.R.anim.fade_out);
    }

    private void getNewSetting(String key) {
        // The slot is recorded in the static field and also passed as CORE_KEY. onActivityResult
        // relies on the static value and on request code 691.
        sCurrentKey = key;
        mWaitingForResult = true;
        Intent i = new Intent(this, ActionPickerTabs.class);
        i.putExtra("com.cynebex.actions.keycut.extra.HIDE_HOTWORDS", true);
        i.putExtra("com.cynebex.actions.keycut.extra.HIDE_TOOLBOX", true);
        i.putExtra("com.cynebex.actions.keycut.extra.CORE_KEY", sCurrentKey);
        startActivityForResult(i, 691);
    }

    private SharedPreferences getPrefs() {
        if (mSettings == null) {
            // Opened lazily once and cached. MODE_MULTI_PROCESS asks the system to reload the file
            // when it has been changed by another process.
            mSettings = getSharedPreferences("keycut_preferences",
                    Context.MODE_MULTI_PROCESS);
        }
        return mSettings;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug("Key: " + sCurrentKey + ", Request: " + requestCode + ", Result: " +resultCode);
        // Only a successful 691 result with data and a remembered slot is saved. A cancel still
        // falls through to clear the state and redraw.
        if (requestCode == 691 &&
                data != null && resultCode == Activity.RESULT_OK && !sCurrentKey.equals("")) {
            String result = data.getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT");
            // A broadcast pick arrives as the action string in an extra. Any other pick is stored
            // as the returned intent serialized with toUri(0), with the broadcast flag false.
            boolean isBroadcast = (result != null);
            if (!isBroadcast) {
                result = data.toUri(0);
            }
            String label = data.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL");
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("pref_" + sCurrentKey + "_press", result);
            editor.putBoolean("pref_" + sCurrentKey + "_press_broadcast", isBroadcast);
            // Without a new label the previous one is kept rather than removed.
            if (label != null) {
                editor.putString("pref_" + sCurrentKey + "_press_label", label);
            }
            // commit writes synchronously, so reloadPrefs reads the new values.
            editor.commit();
            KeyCutApplication.reloadPrefs();
        }
        sCurrentKey = "";
        mWaitingForResult = false;
        refreshItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the toolbox closes it, except when the pause comes from launching the picker.
        if (!mWaitingForResult) {
            exit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
