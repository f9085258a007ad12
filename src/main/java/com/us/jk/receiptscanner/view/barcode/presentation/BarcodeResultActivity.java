/*
 * Shows one decoded barcode and offers actions on it. start() launches the screen with a QrResult
 * extra. onCreate and onNewIntent both call bindResult, which converts that extra into the
 * ParsedResult held in mParsedResult and shows the open or send button according to its type. The
 * button handlers then read mParsedResult to build a view, SMS, e-mail or share intent, and the
 * view, SMS and e-mail intents go through safeStart. Leaving by back reports RESULT_CANCELED to
 * the caller.
 */
package com.us.jk.receiptscanner.view.barcode.presentation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.view.barcode.model.ParsedResultAdapter;
import com.us.jk.receiptscanner.view.barcode.model.QrResult;

import base.BaseActivity;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;

public class BarcodeResultActivity extends BaseActivity {

    /**
     * Opens an SMS composer addressed to contact. A null or empty body adds no sms_body extra, so
     * TEL results open with a blank message.
     */
    private void launchSms(String contact, String body) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact));
        putIfNotEmpty(sendIntent, "sms_body", body);
        sendIntent.putExtra("compose_mode", true);
        safeStart(sendIntent);
    }

    /**
     * SINGLE_TOP makes a second launch while this screen is on top go to onNewIntent instead of
     * stacking another copy. Request code 1024 lets the caller receive the result in
     * onActivityResult.
     */
    public static void start(FragmentActivity activity, QrResult result) {
        Intent intent = new Intent(activity, BarcodeResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("qr_result", result);
        activity.startActivityIfNeeded(intent, 1024);
    }

    /**
     * Only GEO takes its URI from GeoParsedResult and every other type is cast to URIParsedResult. This holds because the
     * open button is visible only for URI and GEO.
     */
    private Uri buildUri(ParsedResultType resultType) {
        String uri = (resultType != ParsedResultType.GEO)
                ? ((URIParsedResult) mParsedResult).getURI()
                : ((GeoParsedResult) mParsedResult).getGeoURI();
        return Uri.parse(uri);
    }

    /**
     * Reads the result from the current intent, so onNewIntent must call setIntent first. Copy and
     * share stay visible for every type. URI and GEO show only open, TEL, SMS and EMAIL_ADDRESS
     * show only send, and any other type shows neither, which is what the casts in buildUri and
     * sendResult rely on.
     */
    private void bindResult() {
        QrResult qrResult = getIntent().getParcelableExtra("qr_result");
        mParsedResult = ParsedResultAdapter.qrToParsedResult(qrResult);
        switch (mParsedResult.getType()) {
            default:
                btOpen.setVisibility(View.GONE);
                btSend.setVisibility(View.GONE);
                break;

            case URI:
            case GEO:
                btOpen.setVisibility(View.VISIBLE);
                btSend.setVisibility(View.GONE);
                break;

            case TEL:
            case SMS:
            case EMAIL_ADDRESS:
                btOpen.setVisibility(View.GONE);
                btSend.setVisibility(View.VISIBLE);
                break;
        }
        resultText.setText(mParsedResult.toString());
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onOpenClicked(View v) {
        openUri();
    }

    private void onSendClicked(View v) {
        sendResult();
    }

    private void onCopyClicked(View v) {
        copyToClipboard();
    }

    private void onShareClicked(View v) {
        shareResult();
    }

    /**
     * Skips null and empty strings so no blank extra reaches the target app.
     */
    private static void putIfNotEmpty(Intent intent, String key, String value) {
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }

    /**
     * Each address array is added only when it has at least one entry, and subject and body only
     * when non-empty, so the mail app receives no empty fields.
     */
    private void sendEmail(EmailAddressParsedResult result) {
        String[] to = result.getTos();
        String[] cc = result.getCCs();
        String[] bcc = result.getBCCs();
        String subject = result.getSubject();
        String body = result.getBody();

        Intent sendIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        sendIntent.setType("text/plain");

        if (to != null && to.length != 0)
            sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
        if (cc != null && cc.length != 0)
            sendIntent.putExtra(Intent.EXTRA_CC, cc);
        if (bcc != null && bcc.length != 0)
            sendIntent.putExtra(Intent.EXTRA_BCC, bcc);
        putIfNotEmpty(sendIntent, Intent.EXTRA_SUBJECT, subject);
        putIfNotEmpty(sendIntent, Intent.EXTRA_TEXT, body);

        safeStart(sendIntent);
    }

    /**
     * The scanner finishes itself on RESULT_CANCELED, so leaving this screen by back also closes
     * the scanner.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_result);
        btOpen = findViewById(R.id.btOpen);
        btSend = findViewById(R.id.btSend);
        btCopy = findViewById(R.id.btCopy);
        btShare = findViewById(R.id.btShare);
        resultText = findViewById(R.id.tvQrResult);
        findViewById(R.id.btBack).setOnClickListener(v -> onBackClicked(v));
        btOpen.setOnClickListener(v -> onOpenClicked(v));
        btSend.setOnClickListener(v -> onSendClicked(v));
        btCopy.setOnClickListener(v -> onCopyClicked(v));
        btShare.setOnClickListener(v -> onShareClicked(v));
        bindResult();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // bindResult reads getIntent(), so the new intent must replace the old one before
        // rebinding.
        setIntent(intent);
        bindResult();
    }

    /**
     * Does nothing for a null intent. When no app can handle the intent, it shows a dialog whose
     * OK button only dismisses it, instead of letting the exception end the activity.
     */
    public final void safeStart(Intent intent) {
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.txt_msg_intent_failed);
                builder.setPositiveButton(R.string.txt_ok, null);
                builder.show();
            }
        }
    }

    /**
     * If the clipboard service is unavailable, nothing is copied and no toast is shown. The copied
     * text is the same string shown on screen.
     */
    public void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", mParsedResult.toString()));
            Toast.makeText(getApplicationContext(), getString(R.string.txt_copied_clipboard), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A TEL result opens the SMS composer for that number with no body rather than dialing. Types
     * without a case do nothing.
     */
    public void sendResult() {
        switch (mParsedResult.getType()) {
            case SMS:
                SMSParsedResult smsResult = (SMSParsedResult) mParsedResult;
                // Only the first entry of getNumbers() is used as the recipient.
                launchSms(smsResult.getNumbers()[0], smsResult.getBody());
                break;

            case TEL:
                TelParsedResult telResult = (TelParsedResult) mParsedResult;
                launchSms(telResult.getNumber(), "");
                break;

            case EMAIL_ADDRESS:
                EmailAddressParsedResult emailResult = (EmailAddressParsedResult) mParsedResult;
                sendEmail(emailResult);
                break;
        }
    }

    /**
     * Wraps the text in a chooser, so the user picks the target app each time. The subject line is
     * a fixed string resource.
     */
    public void shareResult() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_recognized_qr));
        sendIntent.putExtra(Intent.EXTRA_TEXT, mParsedResult.toString());
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.txt_share)));
    }

    /**
     * ACTION_VIEW lets the system pick a browser, map or other handler for the URI returned by
     * buildUri.
     */
    public void openUri() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, buildUri(mParsedResult.getType()));
        safeStart(sendIntent);
    }

    /**
     * Views / Fields
     */
    private TextView resultText;
    private View btOpen;
    private View btSend;
    private View btCopy;
    private View btShare;

    /**
     * Set by bindResult and read by every action. It is replaced whenever a new intent arrives.
     */
    private ParsedResult mParsedResult;
}
