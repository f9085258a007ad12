/*
 * Lets the user type feedback, optionally attach an image picked from the device, and hand both to
 * one mail app through a send intent. onCreate binds the views and sets the title. The add-image
 * row starts a picker, and onActivityResult stores the returned URI in imageUri and shows a
 * preview. sendFeedback later reads imageUri as the attachment. After any send attempt the
 * activity finishes, whether or not a mail app was found.
 */
package com.us.jk.receiptscanner.view.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.us.jk.receiptscanner.R;

import base.BaseActivity;

import util.DeviceInfoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.btBack)
    ImageView btBack;
    @BindView(R.id.imgFeedback)
    ImageView imgFeedback;
    @BindView(R.id.btSend)
    TextView btSend;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.lvAddImage)
    LinearLayout lvAddImage;
    @BindView(R.id.edtFeedback)
    EditText edtFeedback;
    /**
     * Stays null until a picked image comes back with RESULT_OK; sendFeedback puts it in the
     * intent as the attachment either way.
     */
    private Uri imageUri;


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_feedback);
        // Binding must follow setContentView so the bound views exist, and showTitle must follow
        // binding because it uses tvTitle.
        ButterKnife.bind(this);
        showTitle();
    }

    @OnClick(R.id.btBack)
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.lvAddImage)
    public void onClickAddImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // onActivityResult never compares request codes, so it treats any result returned to this
        // activity as this pick.
        startActivityIfNeeded(photoPickerIntent, 10001);
    }

    @OnClick(R.id.btSend)
    public void onClickSend(){
        sendFeedback();
    }

    private void showTitle(){
        tvTitle.setText(getString(R.string.txt_feedback));
    }



    private void sendFeedback(){
        // isEmpty only tests for zero length, so text made only of spaces is sent.
        if(TextUtils.isEmpty(edtFeedback.getText().toString())){
            Toast.makeText(this, getResources().getString(R.string.txt_please_enter_feedback), Toast.LENGTH_SHORT).show();
        }else{
            // For text "Thanks" this builds "Thanks", a blank line, then the system info label
            // followed by "(device, OS release, app version, language, time zone id)". Locale.US
            // keeps the formatting the same on every device locale.
            String message = String.format(Locale.US, "%s\n\n%s",
                    edtFeedback.getText().toString(),
                    String.format(Locale.US, "%s(%s, %s, %s, %s, %s)",
                            getResources().getString(R.string.txt_system_info),
                            DeviceInfoUtils.getDeviceName(),
                            Build.VERSION.RELEASE,
                            DeviceInfoUtils.getAppVersion(this),
                            Locale.getDefault().getDisplayLanguage(),
                            TimeZone.getDefault().getID()));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_feedback));
            emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The type is image/jpeg even when imageUri is null and nothing is attached.
            emailIntent.setType("image/jpeg");
            // Lets the receiving app read the content URI of the picked image.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setPackage("com.google.android.gm");
            // resolveActivity returns null when no activity in the fixed package can handle the
            // intent, and a toast is shown instead of the chooser.
            if (emailIntent.resolveActivity(getPackageManager()) != null)
                startActivity(Intent.createChooser(emailIntent, getString(R.string.txt_send_feedback)));
            else Toast.makeText(this, getResources().getString(R.string.txt_gmail_not_installed), Toast.LENGTH_SHORT).show();
            // Runs in both branches, so the screen closes even when no mail app was found.
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled picker, shows the not-picked
        // toast.
        if (resultCode == RESULT_OK) {
            try {
                imageUri = data.getData();
                // A missing file throws FileNotFoundException, which is an IOException, so it
                // reaches the toast below. decodeStream returns null for data it cannot decode,
                // and the preview is then cleared.
                InputStream in = getContentResolver().openInputStream(imageUri);
                Bitmap selectedImage = BitmapFactory.decodeStream(in);
                in.close();
                imgFeedback.setImageBitmap(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
            }
        } else Toast.makeText(this, getResources().getString(R.string.txt_you_have_not_picked_image), Toast.LENGTH_SHORT).show();
    }
}
