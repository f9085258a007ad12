/*
 * A one-method callback receiving each imported bitmap beside its saved file path.
 */
package app.scanner;

import android.graphics.Bitmap;

/**
 * Told by ScanProcessor.importImage of each imported image and the path of its saved copy.
 */
public interface ScanListener {
    void onImageImported(Bitmap bitmap, String path);
}
