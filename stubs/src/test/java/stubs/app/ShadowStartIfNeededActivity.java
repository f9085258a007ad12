/*
 * Stand-in for the system's activity start behind Activity.startActivityIfNeeded, which Robolectric
 * sends to a no-op service: a Robolectric shadow of Activity (named in robolectric.properties) that
 * starts the intent as startActivityForResult does, on the main thread, so that it is recorded
 * (ShadowActivity.getNextStartedActivityForResult) like any other start. All else is ShadowActivity.
 */
package stubs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowStartIfNeededActivity extends ShadowActivity {

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        Runnable start = () -> realActivity.startActivityForResult(intent, requestCode, options);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
        // Always reports a start, whereas Android returns false when the calling activity is
        // already the best match for the intent.
        return true;
    }
}
