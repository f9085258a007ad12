/*
 * Stand-in for the phone's storage layout: as on a phone, the public folders (DCIM, Pictures, ...)
 * lie inside external storage, where FileProvider's external-path root and the media store find
 * them. A Robolectric shadow of android.os.Environment, named in robolectric.properties so that it
 * applies to every run; all else is Robolectric's own ShadowEnvironment.
 */
package stubs.storage;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@Implements(Environment.class)
public class ShadowPhoneStorage extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(getExternalStorageDirectory(), type);
    }
}
