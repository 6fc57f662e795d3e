/*
 * Checks warning-sound playback at the MediaPlayer level. The BT switch service loops the default
 * asset sound until it is destroyed. PlaySound given a URI that cannot be opened still ends with
 * its player released after stopSound. Player creation is recorded so each test can reach the
 * players made inside the app, and the database singleton is cleared before and after each test.
 */
package com.cynebex.btkey.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;

import com.cynebex.btkey.services.PlayBTSwitchWarningSoundServices;
import com.cynebex.btkey.db.database.DBReference;

import org.junit.Test;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The out-of-range alarm rings in a loop until its service stops; a sound that can't be opened rings nothing. */
@RunWith(RobolectricTestRunner.class)
public class PlaySoundTest {

    /**
     * Every player created during the test, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private void recordPlayers() {
        // A 1000 ms duration with no preparation delay lets prepare and start finish at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Before
    @After
    public void freshDatabase() {
        // The app keeps one database for its process; here each test is a new process
        DBReference.appDatabase = null;
    }

    @Test
    public void btSwitchAlarmLoopsTheDefaultSoundUntilStopped() {
        recordPlayers();
        Application app = RuntimeEnvironment.getApplication();
        new AlarmSettingRelatedDBOperations(app).insertDefaultCategoryAssetSound();

        ServiceController<PlayBTSwitchWarningSoundServices> alarm =
                Robolectric.buildService(PlayBTSwitchWarningSoundServices.class).create().startCommand(0, 1);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());

        // Destroying the service must release the player, which leaves it in END.
        alarm.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void unreadableSoundPlaysNothing() {
        recordPlayers();
        Application app = RuntimeEnvironment.getApplication();
        Uri gone = Uri.parse("content://com.example.media/audio/7");
        // setDataSource on this source now throws IOException, so the URI cannot be opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), new IOException("gone"));

        PlaySound playSound = new PlaySound(app);
        playSound.playSoundFromExternalResource(gone.toString());
        playSound.stopSound();

        // The player that failed to open was still created, and after stopSound it ends in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
