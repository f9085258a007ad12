/*
 * Stores scans as JPEG files in a scan folder under the public DCIM directory, and deletes scans
 * and temporary subfolders. A save builds a name from the app's current category and a timestamp,
 * makes it unique within the folder, then writes the bitmap. On Android Q and later the image is
 * written through the media store and then moved into the scan folder; on older systems it is
 * written there directly. The folder getters create missing directories on each call, so callers
 * never create them first.
 */
package app.scanner;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.us.jk.receiptscanner.application.App;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReceiptFiles {

    /**
     * Returns at once; each folder is removed on its own thread, so the deletions may still be
     * running or overlap when this returns.
     */
    public static void clearTempFiles() {
        clearShareDir();
        deleteInBackground(getTutorDir());
        deleteInBackground(getOcrDir());
    }

    /**
     * Any exception thrown during deletion is printed on the worker thread and never reaches the
     * caller.
     */
    private static void deleteInBackground(final File f) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    deleteRecursively(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void clearShareDir() {
        deleteInBackground(getShareDir());
    }

    /**
     * Called from finally blocks on streams that may already be closed, or still null when opening
     * failed.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * The result of mkdirs is not checked, so the returned folder can still be missing.
     */
    public static File getScanDir() {
        File scanDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "ReceiptScanner/CheckbookPro");

        if (!scanDir.exists()) {
            scanDir.mkdirs();
        }
        return scanDir;
    }

    /**
     * Subfolders live inside the scan folder and are created on demand, the same way.
     */
    private static File getSubDir(String name) {
        File subdir = new File(getScanDir(), name);
        if (!subdir.exists()) {
            subdir.mkdirs();
        }
        return subdir;
    }

    private static File getOcrDir() {
        return getSubDir("OCR");
    }

    private static File getShareDir() {
        return getSubDir("SHARE");
    }

    /**
     * Gives one-second resolution, e.g. "20201028_130905"; freeName keeps saves in the same second
     * apart.
     */
    private static String timestamp() {
        // Same monitor as the static synchronized save methods, which call this while already
        // holding it.
        synchronized (ReceiptFiles.class) {
            return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        }
    }

    private static File getTutorDir() {
        return getSubDir("TUTOR");
    }

    /**
     * The media index is told only when the file was actually deleted; a null or empty path does
     * nothing.
     */
    public static void deleteFile(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.delete()) {
                MediaIndex.onFileDeleted(context, path);
            }
        }
    }

    /**
     * Deletes each path in order through deleteFile.
     */
    public static void deleteFiles(Context context, ArrayList<String> paths, boolean idxUpd) {
        for (String path : paths) {
            deleteFile(context, path);
        }
    }

    /**
     * Children are deleted first, because a directory can only be removed once it is empty.
     */
    private static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }

    /**
     * Creates the destination folder if needed, copies the file, then deletes the source. On an
     * exception the source stays where it was and false is returned.
     */
    private static boolean moveFile(String source, String filename, String destinationFolder) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File newFolder = new File(destinationFolder);
            if (!newFolder.exists()) {
                newFolder.mkdirs();
            }

            in = new FileInputStream(source);
            out = new FileOutputStream(destinationFolder + File.separator + filename);

            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Both streams are closed before the source is deleted; the finally block covers the
            // paths where an exception skipped these closes.
            in.close();

            out.flush();
            out.close();

            new File(source).delete();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Returns the absolute path of the saved JPEG. The path stays empty if an exception is thrown
     * before it is set, or if the media-store copy cannot be moved into the scan folder.
     */
    private static String saveBitmap(final String complete_path, final Bitmap bitmap, final String filename) {
        String res = "";
        OutputStream out = null;
        try {
            Uri uri = null;
            // Here the media store chooses the real location of the file; the row is placed under
            // DCIM, and res stays empty until the later move succeeds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = App.getInstance().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues);
                out = contentResolver.openOutputStream(uri);
            } else {
                // On older systems the file goes straight into the target folder, and res is set
                // before anything is written.
                File file = new File(complete_path, filename + ".jpg");
                out = new FileOutputStream(file);
                res = file.getAbsolutePath();
            }
            // Quality 100 keeps the scan at full JPEG quality. The image is written and its stream
            // closed before the media-store copy is moved.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // On newer systems the image is written through the media store, then moved into the scan folder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null
                    && moveFile(UriPaths.getPath(uri), filename + ".jpg", complete_path)) {
                res = complete_path + File.separator + filename + ".jpg";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        return res;
    }

    /**
     * A name that a scan in the folder has already gets the first free suffix, e.g.
     * "<category>_20201028_130905_1".
     */
    private static String freeName(String folder, String name) {
        String free = name;
        // Tries "name", then "name_1", "name_2" and so on; e.g. if name.jpg and name_1.jpg exist,
        // it returns "name_2". Only .jpg names are checked.
        for (int i = 1; new File(folder, free + ".jpg").exists(); i++) {
            free = name + "_" + i;
        }
        return free;
    }

    /**
     * The class lock keeps the free-name check and the file write together, so two saves in the
     * same second from this process get different names. Returns the saved path, or "" when saving
     * failed.
     */
    public static synchronized String saveScan(final Bitmap bitmap) {
        final String scanDir = getScanDir().getPath();
        final String category = App.getInstance().getCategory();
        final String filename = freeName(scanDir, category + "_" + timestamp());
        return saveBitmap(scanDir, bitmap, filename);
    }

    /**
     * Builds the name and saves the bitmap with the same steps as saveScan, under the same class
     * lock.
     */
    public static synchronized String saveScanWithContext(final Bitmap bitmap, Context context) {
        final String scanDir = getScanDir().getPath();
        final String category = App.getInstance().getCategory();
        final String filename = freeName(scanDir, category + "_" + timestamp());
        return saveBitmap(scanDir, bitmap, filename);
    }
}
