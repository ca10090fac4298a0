/*
 * Wraps the private "MKSLASER" SharedPreferences with typed string and boolean getters and
 * setters. Writes go through apply, so the value is visible in memory at once and reaches disk
 * later.
 */
package evbenor.com.mkslaser.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import evbenor.com.mkslaser.AppContext;

/**
 * The app's settings, kept in the "MKSLASER" SharedPreferences.
 */
public class PrefUtil {

    private final SharedPreferences preferences;

    private PrefUtil(Context context) {
        preferences = context.getSharedPreferences("MKSLASER", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but every wrapper reads and writes the same preferences
     * file.
     */
    public static PrefUtil getInstance() {
        return new PrefUtil(AppContext.getInstance());
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
