package com.cynebex.keycut;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H4ScratchSmokeTest {
    static void dump(View v, String ind) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(ind + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    void run(Class<? extends Activity> c) {
        System.out.println("=== " + c.getSimpleName());
        try {
            Activity a = Robolectric.buildActivity(c, new Intent()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            dump(a.getWindow().getDecorView(), "");
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
    @Test public void smoke() {
        run(FeatureActivity.class); run(KeyCutActivity.class); run(BlankContainner.class); run(BlankContainnerWalkWithMe.class);
        run(AddCardActivity.class); run(CardDetailsActivity.class); run(KeyCutSettings.class); run(KeyCutExperimentalSettings.class);
    }
}
