/*
 * Presents a five-star rating dialog. Tapping a star repaints the stars and the header image and
 * stores the chosen count in rating; Submit then acts on that count. A rating of five tries the
 * store app listing and falls back to the web listing, ratings one to four simply dismiss, and
 * Cancel and Close dismiss at any time. Views are looked up in initViews from onCreate, so click
 * handling only works once the dialog is shown.
 */
package com.us.jk.receiptscanner.view.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.us.jk.receiptscanner.R;

public class RateUsDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView closeButton;
    private TextView submitButton;
    private TextView cancelButton;
    private ImageView headerImage;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    /**
     * Zero means no star has been picked yet; onClick sets it to a value from 1 to 5, and each
     * later tap overwrites it.
     */
    private int rating = 0;

    public RateUsDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Transparent window background, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The lookups must follow setContentView, which onCreate calls first. All five stars and
     * Submit share this dialog's onClick, which tells them apart by view id.
     */
    private void initViews() {
        cancelButton = findViewById(R.id.btCancel);
        closeButton = findViewById(R.id.btClose);
        submitButton = findViewById(R.id.btSubmit);
        headerImage = findViewById(R.id.imgHeader);
        star1 = findViewById(R.id.rating_star_1);
        star2 = findViewById(R.id.rating_star_2);
        star3 = findViewById(R.id.rating_star_3);
        star4 = findViewById(R.id.rating_star_4);
        star5 = findViewById(R.id.rating_star_5);

        cancelButton.setOnClickListener(view -> onCancelClicked(view));
        closeButton.setOnClickListener(view -> onCloseClicked(view));
        submitButton.setOnClickListener(this);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    public void submitRating() {
        // Only a five-star rating opens the store listing; no rating keeps the dialog open.
        if (rating == 5) {
            // The listing is keyed by this app's own package name.
            String appPackageName = context.getPackageName();
            try {
                // The market scheme opens the store app. If no activity handles it,
                // ActivityNotFoundException sends the user to the same listing in the browser.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (rating <= 0)
            return;
        // Reached for ratings 1 to 5: after the store launch for five, and directly for one to
        // four.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Each star case sets the header art for its level, marks stars 1..n active and the rest
        // inactive, then stores n. For example, tapping star 3 after star 5 turns stars 4 and 5
        // back to inactive and sets rating to 3.
        switch (view.getId()) {
            case R.id.rating_star_1:
                headerImage.setImageResource(R.drawable.ic_rate_us_header_1);
                star1.setImageResource(R.drawable.ic_star_active);
                star2.setImageResource(R.drawable.ic_star_inactive);
                star3.setImageResource(R.drawable.ic_star_inactive);
                star4.setImageResource(R.drawable.ic_star_inactive);
                star5.setImageResource(R.drawable.ic_star_inactive);
                rating = 1;
                break;
            case R.id.rating_star_2:
                headerImage.setImageResource(R.drawable.ic_rate_us_header_2);
                star1.setImageResource(R.drawable.ic_star_active);
                star2.setImageResource(R.drawable.ic_star_active);
                star3.setImageResource(R.drawable.ic_star_inactive);
                star4.setImageResource(R.drawable.ic_star_inactive);
                star5.setImageResource(R.drawable.ic_star_inactive);
                rating = 2;
                break;
            case R.id.rating_star_3:
                headerImage.setImageResource(R.drawable.ic_rate_us_header_3);
                star1.setImageResource(R.drawable.ic_star_active);
                star2.setImageResource(R.drawable.ic_star_active);
                star3.setImageResource(R.drawable.ic_star_active);
                star4.setImageResource(R.drawable.ic_star_inactive);
                star5.setImageResource(R.drawable.ic_star_inactive);
                rating = 3;
                break;
            case R.id.rating_star_4:
                headerImage.setImageResource(R.drawable.ic_rate_us_header_4);
                star1.setImageResource(R.drawable.ic_star_active);
                star2.setImageResource(R.drawable.ic_star_active);
                star3.setImageResource(R.drawable.ic_star_active);
                star4.setImageResource(R.drawable.ic_star_active);
                star5.setImageResource(R.drawable.ic_star_inactive);
                rating = 4;
                break;
            case R.id.rating_star_5:
                headerImage.setImageResource(R.drawable.ic_rate_us_header_5);
                star1.setImageResource(R.drawable.ic_star_active);
                star2.setImageResource(R.drawable.ic_star_active);
                star3.setImageResource(R.drawable.ic_star_active);
                star4.setImageResource(R.drawable.ic_star_active);
                star5.setImageResource(R.drawable.ic_star_active);
                rating = 5;
                break;
            // Submit is the last case, so it needs no break.
            case R.id.btSubmit:
                submitRating();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_us);
        initViews();
    }
}
