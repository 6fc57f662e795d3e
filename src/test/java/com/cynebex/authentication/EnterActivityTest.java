package com.cynebex.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: the start screen shows its four choices, and Skip goes on to KeyCutActivity. */
@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

	@Test
	public void startScreenShowsItsButtonsAndSkipOpensKeyCut() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cynebex.keycut");
		assertEquals(EnterActivity.class.getName(), launch.getComponent().getClassName());
		// an installed app is signed; the host's package record has no signature (printHashKey reads it)
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.cynebex.keycut").signatures = new Signature[] {new Signature("cafe")};
		EnterActivity activity = Robolectric.buildActivity(EnterActivity.class, launch).setup().get();

		assertShown(activity, R.id.btn_start_facebook, "Continue with Facebook");
		assertShown(activity, R.id.btn_signin, "Sign in");
		assertShown(activity, R.id.txtv_signup, "Sign up");
		assertShown(activity, R.id.btn_start_skip, "Skip");

		activity.findViewById(R.id.btn_start_skip).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(KeyCutActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(Robolectric.buildActivity(KeyCutActivity.class, next).setup().get().getWindow().getDecorView().isShown());
	}

	private static void assertShown(EnterActivity activity, int id, String text) {
		TextView view = (TextView) activity.findViewById(id);
		assertTrue(view.isShown());
		assertEquals(text, view.getText().toString());
	}
}
