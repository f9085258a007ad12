/*
 * Launches a GET_CONTENT request for images with multiple selection allowed, then turns the
 * returned intent into PickedImage objects. start and getResults work as a pair: the caller's
 * onActivityResult passes its arguments to getResults, which recognizes its own answer by
 * REQUEST_CODE.
 */
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Asks the system's picker for one or several images and reads its answer.
 */
public class ImagePicker {

    public static final int REQUEST_CODE = 1004;

    public static void start(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is only a request. A picker that ignores it returns one Uri in
        // getData, which getResults also handles.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The picked images of this picker's own request, or null for any other request, a cancel or
     * no data. Several images come as ClipData, a single one as the data Uri.
     */
    public static ArrayList<PickedImage> getResults(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ArrayList<PickedImage> images = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                images.add(new PickedImage(clipData.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            images.add(new PickedImage(data.getData()));
        }
        return images;
    }
}
