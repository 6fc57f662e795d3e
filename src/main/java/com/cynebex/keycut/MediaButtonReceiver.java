package com.cynebex.keycut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.cynebex.utils.Log;

/**
 * Receives the headset key events that KeyService's media session (or the widget) addresses to it
 * and counts them. Presses that follow each other within delayTime() make one press id "1".."9";
 * a press held for delayLongTime() makes "long1".."long3", counting the presses before it. The
 * id's bound action runs through KeyCutApplication.checkSetting. Receiver instances are made per
 * broadcast, so the count is static and kept on the main thread.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
  private static final int MAX_PRESSES = 9;
  private static final int MAX_LONG_PRESSES = 3;
  private static final Handler sHandler = new Handler(Looper.getMainLooper());
  private static int sPresses = 0;
  private static boolean sHeld = false;
  private static boolean sLongDone = false;

  private static final Runnable sPressesDone = new Runnable() {
    @Override
    public void run() {
      String id = String.valueOf(Math.min(sPresses, MAX_PRESSES));
      sPresses = 0;
      runPress(id);
    }
  };

  private static final Runnable sLongPress = new Runnable() {
    @Override
    public void run() {
      longPressReceived();
    }
  };

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
      return;
    }
    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    if (event == null || !isCountedKey(event.getKeyCode())) {
      return;
    }
    if (isOrderedBroadcast()) {
      abortBroadcast();
    }
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      pressed();
    } else if (event.getAction() == KeyEvent.ACTION_UP) {
      released();
    }
  }

  private static boolean isCountedKey(int keyCode) {
    return keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
  }

  private static void pressed() {
    // Repeated down events of a held key are not new presses
    if (sHeld) {
      return;
    }
    sHeld = true;
    sPresses++;
    sHandler.removeCallbacks(sPressesDone);
    sHandler.postDelayed(sLongPress, KeyCutApplication.getPrefs().delayLongTime());
  }

  private static void released() {
    if (!sHeld) {
      return;
    }
    sHeld = false;
    sHandler.removeCallbacks(sLongPress);
    // The hold already ran its long press
    if (sLongDone) {
      sLongDone = false;
      return;
    }
    sHandler.postDelayed(sPressesDone, KeyCutApplication.getPrefs().delayTime());
  }

  /**
   * A long press, from a key held past delayLongTime() or from LongPressActivity (the system's
   * hands-free voice search, which takes the held headset key before it reaches the session). The
   * presses before it pick the id: hold gives "long1", press then hold "long2".
   */
  public static void longPressReceived() {
    sHandler.removeCallbacks(sPressesDone);
    sHandler.removeCallbacks(sLongPress);
    int presses = sHeld ? sPresses : sPresses + 1;
    if (sHeld) {
      sLongDone = true;
    }
    sPresses = 0;
    runPress("long" + Math.min(presses, MAX_LONG_PRESSES));
  }

  /**
   * With pref_ignore_presses set, a press id with no action bound does nothing instead of giving
   * the empty-action warning.
   */
  private static void runPress(String id) {
    Log.debug("Press: " + id);
    KeyCutSettingsProvider prefs = KeyCutApplication.getPrefs();
    if (prefs.ignorePresses() && TextUtils.isEmpty(prefs.getAction(id))) {
      Log.debug("No action for " + id + ", ignored");
      return;
    }
    KeyCutApplication.checkSetting(id);
  }
}
