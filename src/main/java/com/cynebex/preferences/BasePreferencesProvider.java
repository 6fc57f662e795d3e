/*
 * Caches one named SharedPreferences file in an in-memory map and offers typed get, set and
 * default-seeding calls over it. The constructor calls reload, which copies every stored entry
 * into mKeyValues, seeds two internal keys, then runs the subclass's loadDefaults. Because this
 * happens in the constructor, subclass fields are not yet initialized when loadDefaults runs.
 * Getters read only the map and fall back when a key is missing or holds another type. Setters
 * write through to SharedPreferences and then update the map. Every public method is synchronized
 * on the instance.
 */
package com.cynebex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.ResourceUtils;
import com.cynebex.utils.helpers.BuildConfigHelper;

import java.util.Map;

public abstract class BasePreferencesProvider {
    /**
     * Preference keys only for internal app usage, not designated for user
     */
    private static final String ADMOB_LAST_SHOWN_TIME_KEY = "admob_last_shown_time";
    /**
     * The key is suffixed with VERSION_CODE, so the flag is tracked separately per build; version
     * 12 gives "admob_dialog_shown12".
     */
    private static final String ADMOB_DIALOG_SHOWN_KEY = "admob_dialog_shown";

    private static final String SERIAL_VERSION = "1.1";

    private String mPrefsName = null;
    /**
     * Holds values as Boolean, Integer, Long, Float or String objects. It is null until load runs,
     * so every accessor depends on reload having completed.
     */
    protected Map<String, Object> mKeyValues;

    public BasePreferencesProvider(String name) {
        mPrefsName = name;
        reload();
    }

    protected synchronized SharedPreferences getPrefs() {
        // MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed
        // it.
        return AwesomeApplication.get().getSharedPreferences(mPrefsName, Context.MODE_MULTI_PROCESS);
    }

    @SuppressWarnings("unchecked")
    private synchronized void load() {
        // getAll returns Map<String, ?>, hence the unchecked cast. Entries keep the type they were
        // stored with.
        mKeyValues = (Map<String, Object>)getPrefs().getAll();

        // Seeds the last-shown time to now only when it is absent, so on first run the time counts
        // as just shown.
        getDefaultLong(ADMOB_LAST_SHOWN_TIME_KEY, System.currentTimeMillis());
        getDefaultBoolean(ADMOB_DIALOG_SHOWN_KEY + BuildConfigHelper.VERSION_CODE, false);
    }

    public synchronized void reload() {
        load();
        // loadDefaults must run after load, because the getDefault* calls it makes read and write
        // mKeyValues.
        loadDefaults();
    }

    /**
     * Necessary to save default preferences
     */
    protected abstract void loadDefaults();

    @SuppressWarnings("unused")
    private synchronized void save() {
        final SharedPreferences.Editor e = getPrefs().edit();
        for (final Map.Entry<String, Object> entry: mKeyValues.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();

            if (value instanceof Boolean) {
                e.putBoolean(key, (Boolean)value);
            } else if (value instanceof Integer) {
                e.putInt(key, (Integer)value);
            } else if (value instanceof String) {
                e.putString(key, (String)value);
            } else if (value instanceof Float) {
                e.putFloat(key, (Float)value);
            } else if (value instanceof Long) {
                e.putLong(key, (Long)value);
            }
        }

        e.apply();
    }

    /**
     * Returns nothing. It writes the default when the key is missing or holds another type; for
     * example, a key stored as Integer 5 is overwritten with the long default.
     */
    public synchronized void getDefaultLong(String key, long defaultValue) {
        if (!mKeyValues.containsKey(key) ||
                !(mKeyValues.get(key) instanceof Long)) {
            setLong(key, defaultValue);
        }
    }

    public synchronized long getLong(String key, long defaultValue) {
        return mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof Long) ?
                        (Long)mKeyValues.get(key) : defaultValue;
    }

    /**
     * Returns -1 when the key is missing or not a Long, so a stored -1 cannot be told apart from
     * absence.
     */
    public synchronized long getLong(String key) {
        return  mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof Long) ?
                        (Long)mKeyValues.get(key) : -1;
    }
    
    public synchronized void getDefaultFloat(String key, float defaultValue) {
        if (!mKeyValues.containsKey(key) ||
                !(mKeyValues.get(key) instanceof Float)) {
            setFloat(key, defaultValue);
        }
    }

    public synchronized float getFloat(String key, float defaultValue) {
        return  mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof Float) ?
                        (Float)mKeyValues.get(key) : defaultValue;
    }

    public synchronized float getFloat(String key) {
        return  mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof Float) ?
                        (Float)mKeyValues.get(key) : -1f;
    }

    /**
     * The resource is resolved through ResourceUtils only when seeding is actually needed.
     */
    public synchronized void getDefaultBoolean(String key, int defaultResId) {
        if (!mKeyValues.containsKey(key) ||
                !(mKeyValues.get(key) instanceof Boolean)) {
            setBoolean(key, ResourceUtils.get().getBoolean(defaultResId));
        }
    }

    public synchronized void getDefaultBoolean(String key, boolean defaultValue) {
        if (!mKeyValues.containsKey(key) ||
                !(mKeyValues.get(key) instanceof Boolean)) {
            setBoolean(key, defaultValue);
        }
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        return  mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof Boolean) ?
                        (Boolean)mKeyValues.get(key) : defaultValue;
    }

    public synchronized boolean getBoolean(String key) {
        return  mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof Boolean) ?
                        (Boolean)mKeyValues.get(key) : false;
    }

    public synchronized void getDefaultInt(String key, int defaultResId) {
        if (!mKeyValues.containsKey(key) ||
                !(mKeyValues.get(key) instanceof Integer)) {
            setInt(key, ResourceUtils.get().getInteger(defaultResId));
        }
    }

    /**
     * Same check as getDefaultInt, but takes the literal value instead of a resource id.
     */
    public synchronized void getDefaultRawInt(String key, int value) {
        if (!mKeyValues.containsKey(key) ||
                !(mKeyValues.get(key) instanceof Integer)) {
            setInt(key, value);
        }
    }

    public synchronized int getInt(String key, int defaultValue) {
        return  mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof Integer) ?
                        (Integer)mKeyValues.get(key) : defaultValue;
    }

    public synchronized int getInt(String key) {
        return  mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof Integer) ?
                        (Integer)mKeyValues.get(key) : -1;
    }

    public synchronized void getDefaultString(String key, int defaultResId) {
        if (!mKeyValues.containsKey(key) ||
                !(mKeyValues.get(key) instanceof String)) {
            setString(key, ResourceUtils.get().getString(defaultResId));
        }
    }

    public synchronized String getString(String key, String defaultValue) {
        return  mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof String) ?
                        (String)mKeyValues.get(key) : defaultValue;
    }

    /**
     * Falls back to the empty string rather than null.
     */
    public synchronized String getString(String key) {
        return  mKeyValues.containsKey(key) &&
                (mKeyValues.get(key) instanceof String) ?
                        (String)mKeyValues.get(key) : "";
    }

    /**
     * apply writes to disk asynchronously. The map is updated right away, so reads through this
     * object see the new value at once.
     */
    public synchronized void setLong(String key, long value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();

        mKeyValues.put(key, value);
    }

    public synchronized void setFloat(String key, float value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat(key, value);
        editor.apply();

        mKeyValues.put(key, value);
    }
    
    public synchronized void setBoolean(String key, boolean value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();

        mKeyValues.put(key, value);
    }

    public synchronized void setInt(String key, int value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.apply();

        mKeyValues.put(key, value);
    }

    public synchronized void setString(String key, String value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();

        // For a null value the editor receives null, while the map stores the text "null", so
        // getString then returns "null".
        mKeyValues.put(key, String.valueOf(value));
    }

    /**
     * Returns defaultValue for null or non-numeric text: "42" gives 42, while "4x" or "" gives
     * defaultValue.
     */
    public synchronized int parseIntSafely(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            return defaultValue;
        }
    }

    public synchronized long getAdMobTime() {
        // The 0 fallback applies only if the key is missing, since load seeds it with the current
        // time.
        return getLong(ADMOB_LAST_SHOWN_TIME_KEY, 0);
    }

    /**
     * Stamps the current wall-clock time in milliseconds.
     */
    public synchronized void setAdMobTime() {
        setLong(ADMOB_LAST_SHOWN_TIME_KEY, System.currentTimeMillis());
    }

    public synchronized boolean getAdMobDialogShown() {
        return getBoolean(ADMOB_DIALOG_SHOWN_KEY + BuildConfigHelper.VERSION_CODE, false);
    }

    public synchronized void setAdMobDialogShown() {
        setBoolean(ADMOB_DIALOG_SHOWN_KEY + BuildConfigHelper.VERSION_CODE, true);
    }
}
