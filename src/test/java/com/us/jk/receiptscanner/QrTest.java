/*
 * Checks the QR flow: a synthetic camera frame decoded by the scanner, the result screen it
 * starts, and how that screen's buttons act on the kind of text decoded (web URI, geo, tel, SMS,
 * mail or plain text). The scanner test feeds a frame through the stubbed camera and reads the
 * started intent. The other tests build the result screen straight from a QrResult extra through
 * result(), with no camera involved. Each tap's effect is read back from Robolectric's record of
 * started intents, toasts and dialogs.
 */
package com.us.jk.receiptscanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.us.jk.receiptscanner.view.barcode.model.QrResult;
import com.us.jk.receiptscanner.view.barcode.presentation.BarcodeResultActivity;
import com.us.jk.receiptscanner.view.barcode.presentation.BarcodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.ShadowCameraDevice;

@RunWith(RobolectricTestRunner.class)
public class QrTest {

    /** One NV21 camera frame of 320 x 240 showing the QR code of text. */
    private static void feed(String text) throws Exception {
        // An NV21 frame is a full Y plane of w*h bytes followed by interleaved V/U at quarter
        // resolution (w*h/2 bytes), so 320 x 240 needs 115200 bytes.
        int w = 320, h = 240;
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so the U/V part stays grey and only the luma plane carries the
        // picture.
        java.util.Arrays.fill(nv21, (byte) 128);
        // The encoder scales the code to fill w x h, so m has one cell per frame pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                nv21[y * w + x] = m.get(x, y) ? 0 : (byte) 255;
        // The stub reports whether the frame was delivered, so a false return fails here rather
        // than at a missing result.
        assertTrue(ShadowCameraDevice.feedPreviewFrame(nv21, w, h));
        // Idling runs whatever the decode posted to the main thread, including the start of the
        // result screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BarcodeResultActivity result(String text) {
        // Wraps the text in a zxing Result with no raw bytes or points, the same shape the scanner
        // hands over.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeResultActivity.class)
                .putExtra("qr_result", new QrResult(new Result(text, null, null, BarcodeFormat.QR_CODE)));
        return Robolectric.buildActivity(BarcodeResultActivity.class, intent).setup().get();
    }

    /** The word shown over an image button. */
    private static String word(Activity activity, int id) {
        // Takes the label as the second child of the button's parent, so the word must come right
        // after the image in that layout.
        return ((TextView) ((ViewGroup) activity.findViewById(id).getParent()).getChildAt(1)).getText().toString();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void codeInFrameOpensResultAndBackClosesBoth() throws Exception {
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(scanner);
        assertEquals("Back Flash", word(scanner, R.id.btBack) + " " + word(scanner, R.id.btnFlash));
        // a decoded code without text fails and scanning goes on
        scanner.handleResult(new Result("", null, null, BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        // Empty text starts no result screen.
        assertNull(shadow.getNextStartedActivityForResult());

        feed("https://example.com/a");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The scanner's request code for the result screen.
        assertEquals(1024, started.requestCode);
        BarcodeResultActivity result = Robolectric.buildActivity(BarcodeResultActivity.class, started.intent).setup().get();
        assertEquals("https://example.com/a", ((TextView) result.findViewById(R.id.tvQrResult)).getText().toString());
        assertEquals("Back", word(result, R.id.btBack));

        result.findViewById(R.id.btBack).performClick();
        assertTrue(result.isFinishing());
        // Back finishes the result screen with RESULT_CANCELED; handing that result to the scanner
        // makes it finish as well.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void openForUriAndGeo() {
        BarcodeResultActivity uri = result("https://example.com");
        // A web URI gets Open but no Send.
        assertEquals(View.GONE, uri.findViewById(R.id.btSend).getVisibility());
        Intent open = click(uri, R.id.btOpen);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com", open.getDataString());

        open = click(result("geo:48.85,2.35"), R.id.btOpen);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A geo: text also opens through ACTION_VIEW, and its scheme stays geo.
        assertEquals("geo", open.getData().getScheme());
    }

    @Test
    public void sendForTelSmsAndEmail() {
        BarcodeResultActivity tel = result("tel:5551234");
        assertEquals(View.GONE, tel.findViewById(R.id.btOpen).getVisibility());
        Intent send = click(tel, R.id.btSend);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        // A tel: number is offered as an SMS to the same number, with no body.
        assertEquals("smsto:5551234", send.getDataString());
        assertFalse(send.hasExtra("sms_body"));

        // SMSTO:number:message is split into an smsto URI and an sms_body extra.
        send = click(result("SMSTO:5551234:hello"), R.id.btSend);
        assertEquals("smsto:5551234", send.getDataString());
        assertEquals("hello", send.getStringExtra("sms_body"));

        // The mailto address goes into EXTRA_EMAIL, while the query's subject and body go into
        // EXTRA_SUBJECT and EXTRA_TEXT; with no cc in the query, no EXTRA_CC is set.
        send = click(result("mailto:a@example.com?subject=Hi&body=Text"), R.id.btSend);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"a@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(send.hasExtra(Intent.EXTRA_CC));
    }

    @Test
    public void textOffersCopyAndShareOnly() {
        BarcodeResultActivity text = result("just text");
        // Plain text hides Open and Send, leaving copy and share.
        assertEquals(View.GONE, text.findViewById(R.id.btOpen).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.btSend).getVisibility());
        text.findViewById(R.id.btCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) text.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("just text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text.getString(R.string.txt_copied_clipboard), ShadowToast.getTextOfLatestToast());
        Intent share = click(text, R.id.btShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("just text", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noAppForIntentShowsMessage() {
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so Open takes its failure path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        BarcodeResultActivity uri = result("https://example.com");
        // Nothing is recorded as started, and the failure shows as a dialog instead.
        assertNull(click(uri, R.id.btOpen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(uri.getString(R.string.txt_msg_intent_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
