// Stand-in for Tencent MMKV's MMKV class (com.tencent.mmkv).
// Written for this project from the app's calls (utils/KvHelper.kt: initialize, mmkvWithID,
// MULTI_PROCESS_MODE, encode and decode* for int/String/boolean/long/float/double/Set<String>,
// removeValueForKey); not the original library's code.
// Backed by SharedPreferences: each id is one preferences file named "mmkv_<id>".
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MMKV {

    /** Mode flag accepted by {@link #mmkvWithID}; recorded only (see there). */
    public static final int MULTI_PROCESS_MODE = 2;

    private static final String FILE_PREFIX = "mmkv_";

    private static volatile Context sContext;

    private final SharedPreferences mPrefs;

    private MMKV(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /** Must run before {@link #mmkvWithID}; keeps the application context. */
    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /**
     * Opens the store named {@code mmapID}. SharedPreferences are per process and unencrypted:
     * {@code mode} and {@code cryptKey} are accepted but change nothing.
     *
     * @throws IllegalStateException if {@link #initialize} has not run
     */
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        Context ctx = sContext;
        if (ctx == null) {
            throw new IllegalStateException("MMKV.initialize(context) must be called first");
        }
        return new MMKV(ctx.getSharedPreferences(FILE_PREFIX + mmapID, Context.MODE_PRIVATE));
    }

    // encode: each write is applied at once in memory and saved to disk asynchronously.

    public boolean encode(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
        return true;
    }

    public boolean encode(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
        return true;
    }

    public boolean encode(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
        return true;
    }

    public boolean encode(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
        return true;
    }

    /** SharedPreferences has no double: stored as the long with the same bits. */
    public boolean encode(String key, double value) {
        mPrefs.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
        return true;
    }

    /** A null value removes the key. */
    public boolean encode(String key, String value) {
        if (value == null) {
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putString(key, value).apply();
        }
        return true;
    }

    /** A null value removes the key. The set is copied. */
    public boolean encode(String key, Set<String> value) {
        if (value == null) {
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putStringSet(key, new HashSet<>(value)).apply();
        }
        return true;
    }

    // decode*: the default is returned when the key is missing or holds another type.

    public boolean decodeBool(String key, boolean defaultValue) {
        try {
            return mPrefs.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int decodeInt(String key, int defaultValue) {
        try {
            return mPrefs.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public long decodeLong(String key, long defaultValue) {
        try {
            return mPrefs.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public float decodeFloat(String key, float defaultValue) {
        try {
            return mPrefs.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public double decodeDouble(String key, double defaultValue) {
        if (!mPrefs.contains(key)) {
            return defaultValue;
        }
        try {
            return Double.longBitsToDouble(mPrefs.getLong(key, 0L));
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public String decodeString(String key, String defaultValue) {
        try {
            return mPrefs.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /** Returns a copy the caller may change. */
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        try {
            Set<String> stored = mPrefs.getStringSet(key, null);
            return stored != null ? new HashSet<>(stored) : defaultValue;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void removeValueForKey(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
