/*
 * Runs a full-screen camera scanner, hands each decoded frame to QrResultHandler, then opens
 * BarcodeResultActivity with the outcome. The scanner view is built in code, started in onResume
 * and stopped in onPause. handleResult allows only one decode at a time through pendingDecode. A
 * failed decode resumes the preview for another try, and when the result screen returns
 * RESULT_CANCELED this screen finishes too.
 */
package com.us.jk.receiptscanner.view.barcode.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.scanner.ViewIds;

import com.google.zxing.Result;

import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.view.barcode.model.QrResult;
import com.us.jk.receiptscanner.view.barcode.model.QrResultHandler;

import base.BaseActivity;

import io.reactivex.disposables.Disposable;

import me.dm7.barcodescanner.core.CameraUtils;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import scanner.ZxingCameraPreview;

public class BarcodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Frames that arrive while a decode is still pending are dropped. A finished or disposed
     * subscription lets the next frame start a new decode and show the loading indicator.
     */
    @Override
    public void handleResult(Result frame) {
        if (pendingDecode == null || pendingDecode.isDisposed()) {
            showLoading(getString(R.string.txt_loading_and_process_image));
            pendingDecode = resultHandler.handleResult(frame)
                    .subscribe(this::onDecodeSuccess, this::onDecodeError);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The error is not shown to the user. Hiding the loader and resuming the preview lets the
     * scanner deliver its next frame.
     */
    public void onDecodeError(Throwable error) {
        hideLoading();
        scannerView.resumeCameraPreview(this);
    }

    /**
     * The preview is not resumed here. The camera restarts through onResume if this screen comes
     * back to the front.
     */
    public void onDecodeSuccess(QrResult result) {
        hideLoading();
        BarcodeResultActivity.start(this, result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature comes before setContentView, as the framework requires.
        // setupScanner runs only after root is found because it attaches the scanner view to root.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_qr_scan);
        root = findViewById(R.id.root);
        ImageView backButton = findViewById(R.id.btBack);
        ImageView flashButton = findViewById(R.id.btnFlash);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });
        resultHandler = new QrResultHandler();
        setupScanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraId = CameraUtils.getDefaultCameraId();
        // The handler is set before startCamera(cameraId) on every resume. The camera id is re-read each
        // time.
        scannerView.setResultHandler(this);
        scannerView.startCamera(cameraId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Counterpart of the startCamera(cameraId) call in onResume.
        scannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        // A decode still pending when the screen goes opens no result screen.
        if (pendingDecode != null) {
            pendingDecode.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a cancelled result from any child activity finishes
        // the scanner.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    private void setupScanner() {
        // Overriding createViewFinderView replaces the library's default overlay with
        // ZxingCameraPreview.
        scannerView = new ZXingScannerView(this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new ZxingCameraPreview(context);
            }
        };

        // ConstraintSet refers to views by id, so the scanner view created in code needs a
        // generated id before the constraints below.
        scannerView.setId(ViewIds.generateId());
        scannerView.setAspectTolerance(0.2f);
        root.addView(scannerView);

        // place the scanner below the app bar and stretch it to the remaining edges
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(root);
        constraints.connect(scannerView.getId(), ConstraintSet.TOP, R.id.appbar, ConstraintSet.BOTTOM, 0);
        constraints.connect(scannerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraints.connect(scannerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraints.connect(scannerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraints.applyTo(root);
    }

    /**
     * Reads the current flash state from the view and sets the opposite.
     */
    public void toggleFlash() {
        scannerView.setFlash(!scannerView.getFlash());
    }

    /**
     * Private members
     */
    private ConstraintLayout root;
    private int cameraId;
    private ZXingScannerView scannerView;

    private QrResultHandler resultHandler;
    /**
     * Subscription of the decode in progress. It is null before the first frame and disposed in
     * onDestroy.
     */
    private Disposable pendingDecode;
}
