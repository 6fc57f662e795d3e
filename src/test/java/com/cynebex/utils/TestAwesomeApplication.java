package com.cynebex.utils;

import com.cynebex.preferences.BasePreferencesProvider;

/**
 * Test-only application for tests of the utils library while KeyCutApplication is not in the
 * build: an AwesomeApplication whose preferences provider registers no defaults.
 */
public class TestAwesomeApplication extends AwesomeApplication {

    @Override
    public BasePreferencesProvider getSettingsProvider() {
        return new BasePreferencesProvider("keycut_preferences") {
            @Override
            protected void loadDefaults() {
            }
        };
    }
}
