/*
 * Robolectric tests of the app's entry points: the launcher intent through the splash delay into
 * the main screen, the application's onCreate removing a file under the scan directory's SHARE
 * folder while a connection is reported, and the main screen's chain of back-key steps. Each test
 * builds its activities with Robolectric and advances the main looper by hand, so timed and posted
 * work runs only when a test idles it.
 */
package com.us.jk.receiptscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.us.jk.receiptscanner.view.main.MainActivity;
import com.us.jk.receiptscanner.view.main.SplashActivity;
import com.us.jk.receiptscanner.view.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.scanner.ReceiptFiles;
import helper.ConnectionUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the back key on the main screen. With -Dscreenshot=FILE the start
 * test also saves the screen that opens as a PNG: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSplashThenMainAfterThreeSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idling just short of three seconds must start nothing; the next 200 ms crosses the
        // delay, which pins the splash timer between 2.9 and 3.1 seconds.
        shadowOf(splash.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // Unlike the peek above, getNextStartedActivity consumes the intent, and that same intent
        // then builds the main activity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            // Flushes posted layout and drawing work so the decor view has its size before it is
            // drawn.
            shadowOf(main.getMainLooper()).idle();
            View root = main.getWindow().getDecorView();
            // Math.max keeps each side at least 1, because createBitmap rejects a zero width or
            // height if the view was never measured.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void startClearsTheTemporaryFilesWhileOnline() throws Exception {
        // A file planted in the SHARE folder under the scan directory; the test then waits for
        // start-up to remove it.
        File shared = new File(ReceiptFiles.getScanDir(), "SHARE/old.jpg");
        shared.getParentFile().mkdirs();
        assertTrue(shared.createNewFile());
        // The removal is expected only while online, so the test first checks that the connection
        // helper reports online here.
        assertTrue(ConnectionUtils.isOnline(RuntimeEnvironment.getApplication()));
        // Calls onCreate again on the already created application so its start-up work runs a
        // second time inside the test.
        RuntimeEnvironment.getApplication().onCreate();
        // The removal happens off the test thread, so this polls up to 100 times at 20 ms, about
        // two seconds, before asserting.
        for (int i = 0; i < 100 && shared.exists(); i++) Thread.sleep(20);
        assertFalse(shared.exists());
    }

    /** The drawer slides only as it is drawn: draw the screen frame by frame until it settles. */
    private static void settle(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // This uses the root size directly, unlike the screenshot code, so the activity must
        // already be visible and laid out with a nonzero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty rounds of 20 ms give the drawer about 1.2 seconds of looper time, each followed by
        // a draw that moves its slide on.
        for (int i = 0; i < 60; i++) {
            shadowOf(main.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    @Test
    public void backClosesDrawerThenSearchThenSelectionThenAsks() throws Exception {
        // One scan file in the scan directory gives the list a first row to long-press for
        // selection.
        File scan = new File(ReceiptFiles.getScanDir(), "ETC_20240101_101010.jpg");
        try (FileOutputStream out = new FileOutputStream(scan)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        main.findViewById(R.id.btMenu).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(8388611));
        // Each back press undoes only the topmost state, in the order drawer, search, selection;
        // only a press with nothing left open shows the exit dialog.
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(8388611));

        MaterialSearchView search = main.findViewById(R.id.lvSearchView);
        main.findViewById(R.id.btSearch).performClick();
        shadowOf(main.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(search.isSearchOpen());
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(search.isSearchOpen());

        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Measuring and laying out the list by hand binds a holder for position 0; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbarMultiSelect).getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.toolbarMultiSelect).getVisibility());
        // No dialog has appeared during the earlier presses, which shows that each of them stopped
        // at its own state.
        assertEquals(null, ShadowDialog.getLatestDialog());

        main.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog asks instead of closing, so the activity is still alive.
        assertFalse(main.isFinishing());
    }
}
