/*
 * Sends a big-image push with n_type "1" through the receiver and runs the notification service on
 * the intent it started. It then checks the notification, the saved xref_code, and the next queued
 * service start, which must be TTSServices. Finally it makes the speech engine report ready and
 * reads what was spoken. The large_image URL points at the test server's port.
 */
package com.cynebex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.cynebex.keycut.ServicesJobTest;
import com.cynebex.keycut.services.TTSServices;
import com.cynebex.server.KeyCutServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** Push: a big-image push of n_type "1" is shown with its picture, keeps its payment code and is read aloud. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void bigImagePushOfType1IsShownAndSpoken() {
        KeyCutServer server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("data", "{\"title\":\"City cab\",\"content_text\":\"Pay for your ride\",\"sub_text\":\"Your cab is here\","
                        + "\"large_image\":\"http://127.0.0.1:" + server.port() + "/img/3.png\",\"n_type\":\"1\",\"data\":{\"xref_code\":\"PAY42\"}}");
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        // handleIntent runs the service's work on the test thread, so all of its effects are in
        // place before the assertions.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("City cab", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // EXTRA_PICTURE is present only if the image was loaded and set as the notification's big
        // picture.
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));
        // The nested data.xref_code is stored in the app's shared preferences.
        assertEquals("PAY42", app.getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE).getString("xref_code", null));

        // The queue holds starts in order. After the notification service was taken, the next
        // start is the one the push made for speech.
        Intent speak = shadowOf(app).getNextStartedService();
        assertEquals(TTSServices.class.getName(), speak.getComponent().getClassName());
        // Marks the default locale as available, so setting the speech language does not fail.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        Robolectric.buildService(TTSServices.class, speak).create().startCommand(0, 1);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
        // What is spoken is the push's sub_text, not its title or content_text.
        assertEquals("Your cab is here", tts.getLastSpokenText());
    }
}
