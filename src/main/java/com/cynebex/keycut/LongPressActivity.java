package com.cynebex.keycut;

import android.app.Activity;
import android.os.Bundle;

import com.cynebex.utils.Log;

/**
 * Small activity without a layout that forwards a long press to
 * MediaButtonReceiver and finishes immediately.
 */
public class LongPressActivity extends Activity {
  public static final String EXTRA_SETUP_DEFAULT = "com.cynebex.keycut.extra.SETUP_DEFAULT";
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // During setup nothing is forwarded. The activity finishes in both cases.
    if( getIntent().getBooleanExtra(EXTRA_SETUP_DEFAULT,false) ){
      Log.debug("Don't do anything, just in setup phase");
    } else {
      Log.debug("Long press received from search activity");
      MediaButtonReceiver.longPressReceived();
    }
    finish();
  }

}
