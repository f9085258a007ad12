/*
 * Drives the premium screen and the drawer's screens (more apps, rate us, feedback, privacy
 * policy) under Robolectric, checking what each tap shows, toasts or starts. Each test builds its
 * activity through Robolectric's lifecycle and taps through click(), which drains the main looper
 * after every tap. It then reads back what the shadows recorded: started intents, the latest toast
 * and the latest dialog. The tests share no fields; anything that carries between steps lives in
 * the app singleton or in those shadow records.
 */
package com.us.jk.receiptscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.view.main.FeedbackActivity;
import com.us.jk.receiptscanner.view.main.MainActivity;
import com.us.jk.receiptscanner.view.main.MoreAppsActivity;
import com.us.jk.receiptscanner.view.main.PremiumActivity;
import com.us.jk.receiptscanner.view.main.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Premium and the drawer's screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Runs every task already due on the paused main looper without moving its clock, so work
     * posted with a delay stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ButterKnife's debounce turns clicks back on through the main looper, so each click idles it. */
    private static void click(View view) {
        // A false return means no click listener ran, which fails the test at the tap itself
        // instead of later at a missing intent or toast.
        assertTrue(view.performClick());
        idle();
    }

    @Test
    public void upgradeWithoutStoreLeavesTheAppFree() {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the tap.
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();
        click(activity.findViewById(R.id.btUpgrade));
        // With no store connection here, the tap must leave the app free, keep the button usable
        // and start no other screen.
        assertFalse(App.getInstance().isPremium());
        assertTrue(activity.findViewById(R.id.btUpgrade).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreAppsListsNineAndOpensTheStoreLink() {
        // The activity is only created and started, so Glide can be paused before resume binds the
        // rows and asks for their icons.
        ActivityController<MoreAppsActivity> controller = Robolectric.buildActivity(MoreAppsActivity.class).create().start();
        // Calling Glide.with once and idling lets this activity's request manager be set up before
        // the pause below is applied to it.
        Glide.with(controller.get());
        idle();
        // The icons are remote: paused requests keep the test off the network.
        Glide.with(controller.get()).pauseRequests();
        // Resuming and making the activity visible lays out the list, so row 0 has a view holder;
        // its icon load stays queued.
        MoreAppsActivity activity = controller.resume().visible().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The adapter holds a fixed list of nine entries, and the first title checked below is
        // entry 0.
        assertEquals(9, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Let's Read English", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        click(row.findViewById(R.id.btInstall));
        // The shadow only records the install tap's intent, so no store app has to be present.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.magma.englishreader", store.getDataString());
    }

    /**
     * Opens the rate dialog from the drawer, taps the star whose view id is star unless star is 0,
     * then submits. ShadowDialog.getLatestDialog is the dialog just shown, and it is returned so
     * the caller can see whether submitting closed it.
     */
    private static Dialog rate(MainActivity main, int star) {
        click(main.findViewById(R.id.lvSideRateUs));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (star > 0) click(dialog.findViewById(star));
        click(dialog.findViewById(R.id.btSubmit));
        return dialog;
    }

    @Test
    public void rateUsOpensTheStoreOnlyForFiveStars() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowActivity shadow = shadowOf(main);
        // Drops intents started while the screen came up, so the checks below see only what rating
        // starts.
        shadow.clearNextStartedActivities();
        // Submitting with no star picked keeps the dialog open.
        assertTrue(rate(main, 0).isShowing());
        // Four stars closes the dialog but starts nothing, as the null next intent shows.
        assertFalse(rate(main, R.id.rating_star_4).isShowing());
        assertNull(shadow.getNextStartedActivity());
        assertFalse(rate(main, R.id.rating_star_5).isShowing());
        // Five stars closes the dialog and opens the market URI for the app's own package.
        assertEquals("market://details?id=com.us.jk.receiptscanner", shadow.getNextStartedActivity().getDataString());
    }

    /**
     * Each call builds a fresh feedback activity, so no text or image carries over; the text is
     * set before the send tap.
     */
    private static FeedbackActivity send(String text) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtFeedback)).setText(text);
        click(activity.findViewById(R.id.btSend));
        return activity;
    }

    @Test
    public void feedbackRefusesEmptyTextAndGoesToGmail() throws Exception {
        FeedbackActivity activity = send("");
        // Empty text gives a toast and the screen stays open.
        assertEquals(activity.getString(R.string.txt_please_enter_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity = send("Nice app");
        // No activity here handles the mail compose component, so sending toasts instead of
        // starting anything.
        assertEquals(activity.getString(R.string.txt_gmail_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers that compose activity with an ACTION_SEND filter for images, so the package
        // manager resolves it from now on.
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gmail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gmail, filter);
        // A new activity starts with no picked image, unlike the one above.
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 x 8 JPEG is enough for the image view to get a drawable once the pick result
            // returns.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(activity.findViewById(R.id.lvAddImage));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries a file URI to the cached JPEG, and the screen loads it into
        // imgFeedback.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNotNull(((ImageView) activity.findViewById(R.id.imgFeedback)).getDrawable());
        ((EditText) activity.findViewById(R.id.edtFeedback)).setText("Nice app");
        click(activity.findViewById(R.id.btSend));
        // The started intent wraps the mail intent in its EXTRA_INTENT, which is unwrapped here.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        // The body must begin with the typed text and a blank line; what follows is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Nice app\n\n"));
        assertEquals(Uri.fromFile(picture), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void privacyPolicyShowsTheBundledPage() throws Exception {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals(activity.getString(R.string.txt_privacy_policy), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The shadow records the URL the web view was asked to load without rendering it.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // A first byte above zero shows the bundled asset exists and is not empty, since read()
        // returns -1 at end of stream.
        assertTrue(activity.getAssets().open("privacy_policy.html").read() > 0);
        click(activity.findViewById(R.id.btBack));
        // Back finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
