/*
 * Stand-in for the device's media store, part two: a Robolectric shadow of ContentResolver (named in
 * robolectric.properties, so it applies to every run) that installs MediaStoreProvider for the
 * authority "media", in place of Robolectric's FakeMediaProvider (which refuses the app's "image/jpg"),
 * before the app inserts, queries or deletes there. All else is Robolectric's own ShadowContentResolver.
 */
package stubs.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class ShadowMediaStoreResolver extends ShadowContentResolver {

    /**
     * Only insert, query and delete put MediaStoreProvider in place; other calls on the media
     * store reach it only after one of these.
     */
    private static void installMediaStore(Uri uri) {
        if (uri != null && MediaStore.AUTHORITY.equals(uri.getAuthority()) && !(getProvider(uri) instanceof MediaStoreProvider)) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }
    }

    @Implementation
    @Override
    protected Uri insert(Uri uri, ContentValues values) {
        installMediaStore(uri);
        return super.insert(uri, values);
    }

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        installMediaStore(uri);
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Implementation
    @Override
    protected int delete(Uri uri, String selection, String[] selectionArgs) {
        installMediaStore(uri);
        return super.delete(uri, selection, selectionArgs);
    }
}
