/*
 * Holds the content Uri of one picked image and never changes it.
 */
package picker;

import android.net.Uri;

/**
 * One image picked in the system's picker.
 */
public class PickedImage {

    private final Uri uri;

    public PickedImage(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
