/*
 * Resolves a content Uri to a file path by asking the app-wide ContentResolver for the DATA column
 * of the Uri's first row.
 */
package app.scanner;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.us.jk.receiptscanner.application.App;

public class UriPaths {

    /**
     * The file behind a media-store Uri, or null when the media store has no row for it.
     */
    public static String getPath(Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = App.getInstance().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closing in finally covers both the found and the empty case.
            cursor.close();
        }
    }
}
