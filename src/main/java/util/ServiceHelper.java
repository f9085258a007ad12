/*
 * Keeps one process-wide instance bound to the application context, so the static field holds no
 * activity. isServiceRunning scans the services the system reports as running and matches them by
 * class name. startService picks the start call by API level.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts the app's own services and tells whether one of them is running.
 */
public class ServiceHelper {

    private static ServiceHelper instance;
    private final Context context;

    private ServiceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that only one instance is ever created. The context passed on later calls is
     * ignored.
     */
    public static synchronized ServiceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceHelper(context);
        }
        return instance;
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26 this list is limited to the caller's own services. That is enough here,
        // since only the app's own classes are looked up.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * From API 26 a background start must be a foreground start; the service then calls
     * startForeground itself.
     */
    public void startService(Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
