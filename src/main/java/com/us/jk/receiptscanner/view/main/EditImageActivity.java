/*
 * Shows one saved image full size in a zoomable PhotoView, with its name as the title, and lets
 * the user share it or go back. The image is described by a FileModel sent as JSON in the
 * file_model intent extra. It is parsed once in onCreate, after the views are bound.
 */
package com.us.jk.receiptscanner.view.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.model.FileModel;

import base.BaseActivity;

import app.scanner.GsonHolder;
import utils.ShareUtils;

public class EditImageActivity extends BaseActivity {

    @BindView(R.id.btBack)
    ImageView btBack;
    @BindView(R.id.btToolbarShare)
    ImageView btToolbarShare;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.lvTouchImageView)
    PhotoView lvTouchImageView;
    @BindView(R.id.btCrop)
    View btCrop;
    @BindView(R.id.btDelete)
    View btDelete;
    @BindView(R.id.btShare)
    View btShare;
    @BindView(R.id.btRename)
    View btRename;
    private FileModel file;

    private void loadFileModel() {
        String json = getIntent().getStringExtra("file_model");
        // With no extra, or an empty one, file stays null: the title and image keep what the
        // layout gives them, and Share does nothing.
        if (!TextUtils.isEmpty(json)) {
            file = GsonHolder.getGson().fromJson(json, FileModel.class);
        }
        if (file != null) {
            tvTitle.setText(file.getName());
            // Glide loads the stored path off the main thread and puts the result into the view
            // once it is ready.
            Glide.with(this).load(file.getPath()).into(lvTouchImageView);
        }
    }

    @OnClick(R.id.btBack)
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.btToolbarShare)
    public void onClickShare() {
        if (file != null) {
            ShareUtils.shareFile(EditImageActivity.this, file.getPath(), file.getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        ButterKnife.bind(this);
        loadFileModel();
    }
}
