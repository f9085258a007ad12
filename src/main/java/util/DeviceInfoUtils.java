/*
 * Builds a readable device name from Build fields and passes the app version through.
 */
package util;

import android.content.Context;
import android.os.Build;

import utils.VersionUtils;

/**
 * The device and app details that the feedback mail carries.
 */
public class DeviceInfoUtils {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it. For example, maker "M"
        // with model "M 5" gives "M 5". The check is case-sensitive.
        if (model.startsWith(manufacturer)) return model;
        return manufacturer + " " + model;
    }

    /**
     * The same value that the drawer shows.
     */
    public static String getAppVersion(Context context) {
        return VersionUtils.getVersionName(context);
    }
}
