package com.cynebex.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.view.View;
import android.widget.TextView;

import com.cynebex.keycut.FeatureActivity;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;
import com.cynebex.keycut.SosJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: the start screen shows its four choices, and Skip goes on (through the feature screen the first time) to KeyCutActivity. */
@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

	@Test
	public void startScreenShowsItsButtonsAndSkipOpensTheFeatureScreenThenKeyCut() {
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
		assertTrue(activity.isFinishing());
		// the first time, the feature screen with its disclosure comes before the main screen
		assertEquals(FeatureActivity.class.getName(), next.getComponent().getClassName());
		FeatureActivity feature = Robolectric.buildActivity(FeatureActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View disclosure = ((DialogFragment) feature.getSupportFragmentManager().findFragmentByTag("DisclosureFragment")).getView();
		((CheckBox) disclosure.findViewById(R.id.cheboxAccept)).setChecked(true);
		disclosure.findViewById(R.id.btn_continue).performClick();
		feature.findViewById(R.id.nextButton).performClick();
		next = shadowOf(feature).getNextStartedActivity();
		assertEquals(KeyCutActivity.class.getName(), next.getComponent().getClassName());
		KeyCutActivity main = Robolectric.buildActivity(KeyCutActivity.class, next).setup().get();
		assertTrue(main.getWindow().getDecorView().isShown());
		// the drawer lists the M switch items (no short-press row from Android O on)
		String titles = String.join("|", SosJobTest.drawer(main)) + "|";
		assertTrue(titles, titles.startsWith("Long press|SOS|"));
		assertTrue(titles, titles.contains("|Settings|"));
	}

	private static void assertShown(EnterActivity activity, int id, String text) {
		TextView view = (TextView) activity.findViewById(id);
		assertTrue(view.isShown());
		assertEquals(text, view.getText().toString());
	}
}
