/*
 * Builds share intents for one image file, several image files or a store link to the app, and
 * sends each through a chooser titled with the main_share_via string. File paths become content
 * URIs through the FileProvider under AUTHORITY, so the receiving app reads them through a granted
 * permission rather than by path. Every public method ends in start, which picks the launch style
 * from the kind of context it is given.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.us.jk.receiptscanner.R;

import java.io.File;
import java.util.ArrayList;

public class ShareUtils {

    /**
     * Must match the authority the manifest declares for the FileProvider; getUriForFile throws
     * IllegalArgumentException for a file outside the provider's configured roots.
     */
    public static final String AUTHORITY = "com.us.jk.receiptscanner.provider";
    public static final int REQUEST_SHARE = 1010;

    private static Uri toUri(Context context, String path) {
        return FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    }

    /**
     * An activity gets the answer as request 1010; any other context starts the chooser in a new task.
     */
    private static void start(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.main_share_via));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(chooser, REQUEST_SHARE);
        } else {
            // A context that is not an activity has no task of its own, so starting an activity
            // from it without this flag fails on Android.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    public static void shareFile(Context context, String path, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_STREAM, toUri(context, path));
        // Lets the chosen app open the content URI; without the grant the receiver cannot read the
        // stream.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /**
     * Every path is converted before the intent is built, so one path outside the provider's roots
     * stops the whole share with an exception.
     */
    public static void shareFiles(Context context, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(toUri(context, path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        start(context, intent);
    }
}
