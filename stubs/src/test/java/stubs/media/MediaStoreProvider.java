/*
 * Stand-in for the device's media store (authority "media"), which saves go through on SDK 29 and
 * later: a provider over files in external storage. An insert makes the file RELATIVE_PATH/DISPLAY_NAME
 * and a row whose _data is its path; rows (found by the Uri's id or a "column=?" selection) can be
 * read, opened and deleted, deleting removes the file too. ShadowMediaStoreResolver installs it.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File dir = new File(Environment.getExternalStorageDirectory(), folder == null ? Environment.DIRECTORY_PICTURES : folder);
        dir.mkdirs();
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        // Two inserts with the same DISPLAY_NAME share one path here; the real media store renames
        // the second.
        row.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    private synchronized List<ContentValues> find(Uri uri, String selection, String[] args) {
        List<ContentValues> found = new ArrayList<>();
        String id = uri.getLastPathSegment();
        boolean byId = id != null && id.matches("\\d+");
        // Only a "column=?" selection with its value in args[0] is understood; the real provider
        // takes any SQL WHERE clause.
        String column = selection == null ? null : selection.replaceAll("\\s*=\\s*\\?", "").trim();
        for (ContentValues row : rows.values()) {
            if ((!byId || id.equals(row.getAsString(MediaStore.MediaColumns._ID)))
                    && (column == null || args[0].equals(row.getAsString(column)))) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * sortOrder is ignored, unlike in the real provider: rows come back in insertion order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = find(uri, selection, args);
        if (projection == null) {
            projection = found.isEmpty() ? new String[]{MediaStore.MediaColumns._ID}
                    : found.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = find(uri, null, null);
        if (found.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(found.get(0).getAsString(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> found = find(uri, selection, args);
        for (ContentValues row : found) {
            rows.remove(row.getAsLong(MediaStore.MediaColumns._ID));
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        }
        return found.size();
    }

    /**
     * Changes nothing and returns 0; the real media store updates matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> found = find(uri, null, null);
        return found.isEmpty() ? null : found.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }
}
