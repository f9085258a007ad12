/*
 * Exercises the main screen against real files in ReceiptFiles.getScanDir(): listing, search, the
 * viewer, rename, delete, share, multi-select and the camera permission. Each test first writes
 * its scans with scan(), then calls open() to build a fresh MainActivity, so the list reflects the
 * folder at that moment. list() idles the looper and forces a layout before any row is read, and
 * item(), name() and selected() build on it. The main field always holds the activity from the
 * latest open(). setUp runs before every test, so FileProvider cannot serve a stale root and
 * storage writing is granted before any screen checks it.
 */
package com.us.jk.receiptscanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.us.jk.receiptscanner.view.barcode.presentation.BarcodeScannerActivity;
import com.us.jk.receiptscanner.view.main.EditImageActivity;
import com.us.jk.receiptscanner.view.main.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.scanner.ReceiptFiles;

/** The main screen's list, search, viewer, rename, delete, share and multi-select. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by open(). Every helper that reads views uses whichever activity the last open() built.
     */
    private MainActivity main;

    /** FileProvider keeps the roots of an earlier test's external storage folder: forget them. */
    @Before
    public void setUp() throws Exception {
        // The private static cache is reached by name through reflection. If that field is absent,
        // getDeclaredField throws NoSuchFieldException and every test fails in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granted before any activity is built, so screens that check this permission find it
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets ButterKnife's click debouncing re-enable before the next test. */
    @After
    public void tearDown() {
        idle();
    }

    /**
     * Writes a 30 x 20 image compressed as JPEG whatever the name's extension, so a .png name
     * still holds JPEG bytes. The modified time, in milliseconds, is what the list orders by, and
     * the file is returned for later existence and length checks.
     */
    private static File scan(String name, long modified) throws Exception {
        File file = new File(ReceiptFiles.getScanDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    private void open() {
        // Each call builds a new activity, so files written since the previous open() are listed.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private static void idle() {
        // Moves the paused looper's clock one second ahead and runs everything due, which also
        // covers work posted with delays under a second.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private RecyclerView list() {
        idle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // RecyclerView only creates view holders during layout; measuring and laying it out at
        // 1000 x 2000 px gives each row a holder, so findViewHolderForAdapterPosition does not
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private View item(int position) {
        // Position 0 is the top row, the newest scan. A position with no laid-out row gives a null
        // holder and a NullPointerException here.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String name(int position) {
        return text(item(position), R.id.tvName);
    }

    private String selected() {
        ViewGroup bar = main.findViewById(R.id.lvSelectAll);
        // The count label is taken to be the bar's last child, and it reads like "2 selected".
        return ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString();
    }

    private static void click(View view) {
        // The click's return value is not checked here; the looper then runs a second ahead.
        view.performClick();
        idle();
    }

    private void click(int id) {
        click(main.findViewById(id));
    }

    private static void answer(int button) {
        // Taps BUTTON_POSITIVE or BUTTON_NEGATIVE of the most recent dialog. The cast fails if
        // that dialog is not an AlertDialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    private static Uri sharedUri(Intent chooser) {
        // Sharing goes through a chooser whose EXTRA_INTENT is the ACTION_SEND. Its stream must be
        // a content URI under the app's FileProvider authority, not a file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.us.jk.receiptscanner.provider", uri.getAuthority());
        return uri;
    }

    @Test
    public void listsScansNewestFirstElseTheBlankView() throws Exception {
        open();
        // With an empty folder, the blank view shows and the list has no rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvBlankView).getVisibility());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals("1.0", text(main.findViewById(R.id.drawerLayout), R.id.tvAppVersion));
        // With nothing to search, tapping search leaves the search bar hidden.
        click(R.id.btSearch);
        assertEquals(View.GONE, main.findViewById(R.id.lvSearchView).getVisibility());

        scan("OLD.jpg", 1_600_000_000_000L);
        File newest = scan("NEW.png", 1_699_963_200_000L); // 14 Nov 2023, noon UTC
        // A non-image file in the folder is not listed, which is why the count below stays at two.
        new File(ReceiptFiles.getScanDir(), "notes.txt").createNewFile();
        // A second open() is needed because the first activity read the folder while it was empty.
        open();
        assertEquals(View.GONE, main.findViewById(R.id.lvBlankView).getVisibility());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("NEW.png", name(0));
        assertEquals("OLD.jpg", name(1));
        // The label is the day, short month name and year of the file's modified time. A stamp at
        // noon UTC keeps the same calendar day in zones from UTC-11 to UTC+11.
        assertEquals("14 Nov 2023", text(item(0), R.id.tvTime));
        // For a file this small, the size is the raw byte count with a " B" suffix.
        assertEquals(newest.length() + " B", text(item(0), R.id.tvSize));
    }

    @Test
    public void searchFiltersByNameAndVoiceAnswerBecomesTheQuery() throws Exception {
        // Registers a resolvable recognizer, so the ACTION_RECOGNIZE_SPEECH request made by the
        // voice button has a handler.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.app";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        scan("FOOD_1.jpg", 1000);
        scan("TRAVEL_2.jpg", 2000);
        scan("food_3.jpg", 3000);
        open();
        click(R.id.btSearch);
        // Search mode hides the bottom buttons.
        assertEquals(View.GONE, main.findViewById(R.id.lvBottomButton).getVisibility());
        EditText field = main.findViewById(R.id.etSearch);
        field.setText("Food");
        // Matching ignores case: "Food" finds FOOD_1 and food_3, and food_3 (time 3000) is listed
        // first as the newer one.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("food_3.jpg", name(0));
        field.setText("");
        // An empty query brings back all three scans.
        assertEquals(3, list().getAdapter().getItemCount());

        click(R.id.btVoice);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The screen's request code for recognition; the result must come back under it.
        assertEquals(9999, asked.requestCode);
        // The first recognized phrase goes into the search field and filters the list as if typed.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("travel"))));
        assertEquals("travel", field.getText().toString());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("TRAVEL_2.jpg", name(0));

        click(R.id.btSearchBack);
        // Leaving search restores the bottom buttons and the full list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvBottomButton).getVisibility());
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void tapOpensTheViewerWhoseShareSendsTheFile() throws Exception {
        File file = scan("ETC_20240101_101010.jpg", 1000);
        open();
        item(0).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is built from the recorded intent, because Robolectric does not launch
        // started activities on its own.
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, viewer).setup().get();
        // The viewer's title is the full file name, extension included.
        assertEquals(file.getName(), text(edit.getWindow().getDecorView(), R.id.tvTitle));

        click(edit.findViewById(R.id.btToolbarShare));
        ShadowActivity.IntentForResult share = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(1010, share.requestCode);
        // Reading the shared content URI back through the resolver and getting the file's exact
        // length shows that the provider maps it to the scan file.
        try (InputStream in = edit.getContentResolver().openInputStream(sharedUri(share.intent))) {
            assertEquals(file.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void renameRefusesAnEmptyNameThenRenamesTheFile() throws Exception {
        File file = scan("ETC_1.jpg", 1000);
        // ETC_1 (time 1000) is newer than Dinner (500), so it sits in row 0.
        File other = scan("Dinner.jpg", 500);
        open();
        item(0).findViewById(R.id.btRename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.tvName);
        // The field starts with the current name without its extension.
        assertEquals("ETC_1", field.getText().toString());
        field.setText("");
        click(dialog.findViewById(R.id.btSave));
        assertEquals(main.getString(R.string.txt_please_enter_correct_name), ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog stays open for another try.
        assertTrue(dialog.isShowing());

        // Another scan's name is refused, and both scans stay as they were.
        field.setText("Dinner");
        click(dialog.findViewById(R.id.btSave));
        assertEquals(main.getString(R.string.txt_alert_sorry), ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists() && other.exists());
        // The list still shows the old name at the top.
        assertEquals("ETC_1.jpg", name(0));

        item(0).findViewById(R.id.btRename).performClick();
        dialog = ShadowDialog.getLatestDialog();
        field = dialog.findViewById(R.id.tvName);
        field.setText("Lunch");
        click(dialog.findViewById(R.id.btSave));
        // A valid new name closes the dialog.
        assertFalse(dialog.isShowing());
        // The extension is kept and the folder stays the same: "Lunch" becomes Lunch.jpg.
        File renamed = new File(ReceiptFiles.getScanDir(), "Lunch.jpg");
        assertFalse(file.exists());
        assertTrue(renamed.exists());
        assertEquals("Lunch.jpg", name(0));
        item(0).performClick();
        // The viewer's file_model extra holds the new path, so the row's data was updated and not
        // only its label.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("file_model").contains(renamed.getPath()));
    }

    /**
     * Reads the _data column, the file path MediaStore keeps for a row; once the row is deleted,
     * moveToFirst fails and null is returned.
     */
    private static String mediaPath(Uri uri) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Test
    public void deleteAsksFirstThenRemovesFileAndMediaRow() throws Exception {
        // Inserting a MediaStore row first lets the store pick the file path. The scan is then
        // written under the name taken from that path, so the file and the row belong together.
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/ReceiptScanner/CheckbookPro");
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "ETC_1.jpg");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // With time 2000 this scan is newer than ETC_2, so it is row 0, the one deleted below.
        File file = scan(new File(mediaPath(uri)).getName(), 2000);
        scan("ETC_2.jpg", 1000);
        open();

        item(0).findViewById(R.id.btDelete).performClick();
        // Cancelling the confirmation keeps the file.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        item(0).findViewById(R.id.btDelete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals(1, list().getAdapter().getItemCount());
        // Confirming also removes the matching MediaStore row.
        assertNull(mediaPath(uri));
        click(R.id.btSearch);
        ((EditText) main.findViewById(R.id.etSearch)).setText("ETC");
        assertEquals(1, list().getAdapter().getItemCount()); // search no longer finds the deleted scan
    }

    @Test
    public void shareSendsAContentUriAndItsAnswerClearsTheShareFolder() throws Exception {
        File file = scan("ETC_1.jpg", 1000);
        // SHARE is a folder inside the scan folder.
        File shareDir = new File(ReceiptFiles.getScanDir(), "SHARE");
        // The app's start clears SHARE on its own thread; that ends before the folder is seeded.
        for (int i = 0; i < 200 && shareDir.exists(); i++) Thread.sleep(10);
        shareDir.mkdirs();
        new File(shareDir, "old.jpg").createNewFile();
        open();
        item(0).findViewById(R.id.btShare).performClick();
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1010, share.requestCode);
        assertTrue(sharedUri(share.intent).getPath().endsWith(file.getName()));
        // Starting a share leaves older SHARE contents in place.
        assertTrue(new File(shareDir, "old.jpg").exists());
        // The returned result makes the screen delete SHARE off the main thread, so the loop below
        // polls up to about 2 s for it to go.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null);
        for (int i = 0; i < 200 && shareDir.exists(); i++) Thread.sleep(10);
        assertFalse(shareDir.exists());
    }

    @Test
    public void multiSelectCountsDeletesAndRefusesAnEmptySelection() throws Exception {
        File a = scan("A.jpg", 3000);
        File b = scan("B.jpg", 2000);
        File c = scan("C.jpg", 1000);
        open();
        // A long press enters multi-select with that row already picked.
        item(0).performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvBottomMultiSelect).getVisibility());
        assertEquals("1 selected", selected());
        // In multi-select a tap toggles the row instead of opening the viewer, as the null started
        // activity below confirms.
        item(1).performClick();
        assertEquals("2 selected", selected());
        item(1).performClick();
        assertEquals("1 selected", selected());
        assertNull(shadowOf(main).getNextStartedActivity());
        click(R.id.chkSelectAll);
        assertEquals("3 selected", selected());
        // A second tap on select-all clears every pick, going from 3 to 0.
        click(R.id.chkSelectAll);
        assertEquals("0 selected", selected());

        // An empty selection gives a toast and no confirmation dialog.
        click(R.id.btMultiDelete);
        assertEquals(main.getString(R.string.txt_please_select_at_least_1_item), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Rows 0 and 2 are A and C, newest first.
        item(0).performClick();
        item(2).performClick();
        click(R.id.btMultiShare);
        Intent send = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Both picked files travel in the EXTRA_STREAM list of the wrapped send intent.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        click(R.id.btMultiDelete);
        // Confirming deletes only the picked files, and B stays.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertEquals(1, list().getAdapter().getItemCount());

        // Multi-select is entered again only so its back button can be checked.
        item(0).performLongClick();
        click(R.id.btMultiBack);
        assertEquals(View.GONE, main.findViewById(R.id.toolbarMultiSelect).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvBottomButton).getVisibility());
    }

    @Test
    public void cameraPermissionIsAskedThenTheGrantRunsTheAction() throws Exception {
        open();
        click(R.id.btQr);
        // Robolectric records a runtime permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The permission is granted before the callback is delivered, so a check inside it finds
        // the permission held; 0 in grantResults is PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        // After the grant, the action the QR button asked for runs and starts the scanner.
        assertEquals(BarcodeScannerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
