/*
 * Hosts the camera fragment under a title taken from the app's current category. onCreate adds
 * CameraFragment to fragment_container. Back presses go to that fragment when it implements
 * BackPressHandler. returnResult packs the captured files as JSON for the caller before finishing.
 */
package com.us.jk.receiptscanner.view.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.model.types.CameraScanMode;
import com.us.jk.receiptscanner.view.main.CategoryActivity;

import base.BaseActivity;

import navigation.BackPressHandler;

import java.io.File;
import java.util.List;

public class CameraOpenActivity extends BaseActivity {

    @BindView(R.id.btBack)
    ImageView btBack;

    @BindView(R.id.btCategory)
    ImageView btCategory;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * A null or empty category leaves whatever title is already shown. onResume calls this again,
     * so a category picked in CategoryActivity appears on return.
     */
    private void updateTitle() {
        String curCat = App.getInstance().getCategory();
        if (!TextUtils.isEmpty(curCat)) {
            tvTitle.setText(curCat);
        }
    }

    public void showErrorAndFinish() {
        Toast.makeText(this, getString(R.string.txt_alert_sorry), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * hideLoading runs on the calling thread, while the toast and finish are posted to the UI
     * thread, so this can be called from a background error callback.
     */
    public void onError(Throwable throwable) {
        hideLoading();
        runOnUiThread(new Runnable() {
            public void run() {
                showErrorAndFinish();
            }
        });
    }

    /**
     * The scan mode's value travels as the intent flags and the file list as a JSON string under
     * DocumentArray. When this activity is hosted inside a parent activity, the result is set on
     * the parent so it reaches that parent's caller.
     */
    public void returnResult(CameraScanMode mode, List<File> documentArray) {
        Intent intent = new Intent();
        intent.setFlags(mode.value());
        intent.putExtra("DocumentArray", new Gson().toJson(documentArray));

        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @OnClick(R.id.btBack)
    public void onBackPress() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A fragment that implements BackPressHandler takes over back completely. The activity
        // handles back itself only when the fragment does not implement it.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (frag instanceof BackPressHandler) {
            ((BackPressHandler) frag).handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.btCategory)
    public void onClickCategory() {
        Intent intent = new Intent(this, CategoryActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);
        updateTitle();

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CameraFragment.newInstance(), CameraFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    // true while the activity is started
    static boolean isActive = false;
}
