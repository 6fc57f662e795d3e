/*
 * Checks KeyCutSettingsProvider against the shared preferences file named by SETTINGS_KEY. A
 * missing key reads as its default, and that default is written to the file. A key without a
 * default reads as the empty or false value of its type. A stored value of the wrong type is
 * replaced by the default.
 */
package com.cynebex.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynebex.keycut.KeyCutSettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasePreferencesProviderTest {

    /**
     * Opens the provider's file directly, so values can be seeded before the provider reads them
     * and its writes can be checked afterwards.
     */
    private SharedPreferences file() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                KeyCutSettingsProvider.SETTINGS_KEY, Context.MODE_PRIVATE);
    }

    @Test
    public void missingKeysTakeTheResourceDefaultAndAreSaved() {
        KeyCutSettingsProvider prefs = new KeyCutSettingsProvider();

        assertTrue(prefs.enableService());
        assertEquals(500, prefs.delayTime());
        assertEquals(-1, prefs.getHeadsetDialogAnswer());
        assertEquals("No app selected", prefs.getMediaAppLabel());
        assertEquals("", prefs.getAction("long1"));
        // Reading delayTime wrote the default back, so the file now holds 500 rather than the
        // fallback 0 passed here.
        assertEquals(500, file().getInt(KeyCutSettingsProvider.PREF_DELAY_TIME, 0));
        // Keys without a registered default fall back by type.
        assertEquals("", prefs.getBTAction("1"));
        assertFalse(prefs.isBTBroadcast("1"));
    }

    @Test
    public void storedValuesStayAndValuesOfTheWrongTypeAreReplaced() {
        // commit is synchronous, so both values are in the file before the provider is built.
        file().edit()
                .putBoolean(KeyCutSettingsProvider.PREF_ENABLE_SERVICE, false)
                .putString(KeyCutSettingsProvider.PREF_DELAY_TIME, "fast")
                .commit();

        KeyCutSettingsProvider prefs = new KeyCutSettingsProvider();

        assertFalse(prefs.enableService());
        // The string "fast" cannot be read as the delay, so 500 comes back. The next line shows
        // that 500 also replaced "fast" in the file.
        assertEquals(500, prefs.delayTime());
        assertEquals(500, file().getInt(KeyCutSettingsProvider.PREF_DELAY_TIME, 0));
    }
}
