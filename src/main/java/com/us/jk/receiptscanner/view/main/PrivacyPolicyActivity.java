/*
 * Opens a screen with a title bar and a WebView and loads a local HTML page from the app's assets
 * into it. The back button only finishes the activity.
 */
package com.us.jk.receiptscanner.view.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.us.jk.receiptscanner.R;

import base.BaseActivity;

/**
 * Shows the privacy policy page bundled in the app's assets.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @BindView(R.id.btBack)
    ImageView btBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // Binding must come after setContentView, because the fields are looked up in the inflated
        // layout and would stay null before it.
        ButterKnife.bind(this);
        tvTitle.setText(getString(R.string.txt_privacy_policy));
        btBack.setOnClickListener(v -> finish());
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
