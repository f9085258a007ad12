/*
 * One static helper working through the context's ContentResolver on the external images
 * collection only; other media tables are not touched.
 */
package app.scanner;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaIndex {

    /**
     * Removes the media store's rows for a file that was deleted from disk: the rows whose path is
     * the file's are looked up, then each is deleted by its id.
     */
    public static void onFileDeleted(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = resolver.query(images, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            // A null cursor ends the loop at once, and try-with-resources skips close for null and
            // closes the cursor otherwise; several rows with the same path are all deleted.
            while (cursor != null && cursor.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(images, cursor.getLong(0)), null, null);
            }
        }
    }
}
