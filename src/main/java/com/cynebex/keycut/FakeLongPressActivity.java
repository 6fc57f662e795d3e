/*
 * Finishes as soon as it is created, so launching it shows nothing.
 */
package com.cynebex.keycut;

import android.app.Activity;
import android.os.Bundle;

public class FakeLongPressActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
