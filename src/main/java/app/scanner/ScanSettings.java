/*
 * Static reads and one write over the default SharedPreferences; every read supplies a default, so
 * an unset key yields that default.
 */
package app.scanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.us.jk.receiptscanner.model.types.CropMode;
import com.us.jk.receiptscanner.model.types.Resolution;

/**
 * The scan pipeline's settings, kept in the default preferences.
 */
public class ScanSettings {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * ScanProcessor's filter: 1 original, 2 binary, 3 threshold, 4 color, 5 unfiltered crop; 0
     * (auto) and any other value the default filter.
     */
    public static int getFilterType(Context context) {
        return prefs(context).getInt("filter_type", 0);
    }

    /**
     * The name of a CropMode constant; smart crop when unset.
     */
    public static String getCropMode(Context context) {
        // Returned as text; callers turn it into a CropMode themselves.
        return prefs(context).getString("crop_mode", CropMode.SMART_CROP.name());
    }

    public static Resolution getResolution(Context context) {
        // Stored as the constant's name; Enum.valueOf throws IllegalArgumentException if the
        // stored text matches no constant.
        return Resolution.valueOf(prefs(context).getString("resolution", Resolution.HIGH.name()));
    }

    /**
     * The crop screen's hint stage, 0 when unset.
     */
    public static int getMode(Context context) {
        return prefs(context).getInt("mode", 0);
    }

    public static void setMode(Context context, int mode) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getMode already sees the new value.
        prefs(context).edit().putInt("mode", mode).apply();
    }
}
