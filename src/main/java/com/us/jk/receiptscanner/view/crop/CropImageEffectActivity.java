/*
 * Builds the final cropped receipt from the edge points it receives by intent. readIntent rebuilds
 * a PolygonQuad from the JSON points and the rect size. processImage converts the cached main
 * bitmap to a BGR Mat, has native storage code crop it by that quad, and converts the result back
 * to an RGBA bitmap. Half a second later it saves the scan, bumps the receipt count and finishes
 * with RESULT_OK. A recreated instance does not resume the crop but opens MainActivity instead.
 */
package com.us.jk.receiptscanner.view.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.raltavex.polygondetect.PolygonQuad;
import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.view.main.MainActivity;

import base.BaseActivity;

import app.scanner.ReceiptFiles;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.opencv.core.CvType;
import org.opencv.core.CvException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class CropImageEffectActivity extends BaseActivity {

    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private PolygonQuad quad;
    private Mat edgeMat;

    private PointF[] cropPoints;
    private PointF[][] effectPoints = new PointF[10][4];
    private Rect cropRect;
    private int rectWidth, rectHeight;
    private int viewWidth, viewHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_effect);

        // A saved state means the activity was recreated; this class saves no state of its own, so
        // it opens MainActivity in a new task and closes.
        if (savedInstanceState != null) {
            Intent intent = new Intent(CropImageEffectActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        readIntent();
        // Runs even when readIntent has already called finish, and checks sourceBitmap itself.
        processImage();
    }

    public void readIntent() {
        String fileName = getIntent().getStringExtra("document");
        rectWidth = getIntent().getIntExtra("rectwidth", 0);
        rectHeight = getIntent().getIntExtra("rectheight", 0);
        viewWidth = getIntent().getIntExtra("viewWidth", 0);
        viewHeight = getIntent().getIntExtra("viewHeight", 0);
        String cropPointStr = getIntent().getStringExtra("cropPoints");

        sourceBitmap = App.getBitmapCache().getMainBitmap();

        if (sourceBitmap != null) {
            quad = new PolygonQuad();

            Gson gson = new Gson();
            cropPoints = gson.fromJson(cropPointStr, new TypeToken<PointF[]>() { }.getType());

            // Spans 0..rectwidth by 0..rectheight, the bitmap size times the quad ratios that the
            // sender computed.
            cropRect = new Rect(0, 0, rectWidth, rectHeight);

            quad.setPoints(cropPoints, cropRect);

            float xr = (float)viewWidth / (float)sourceBitmap.getWidth();
            float yr = (float)viewHeight / (float)sourceBitmap.getHeight();
            float ratio = Math.min(xr, yr);

            // Every effect point starts at (0, 0).
            for(int i = 0; i < 10; i ++) {
                effectPoints[i] = new PointF[4];
                for(int j = 0; j < 4; j ++) {
                    effectPoints[i][j] = new PointF();
                    effectPoints[i][j].x = 0;
                    effectPoints[i][j].y = 0;
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.txt_fail_read_image), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void processImage() {
        ImageView cropEffect = findViewById(R.id.iv_cropEffect);
        ProgressBar cropEffectProgress = findViewById(R.id.pb_cropState);

        try {
            if (sourceBitmap != null) {
                edgeMat = new Mat(sourceBitmap.getHeight(), sourceBitmap.getWidth(), CvType.CV_8UC3);
                Mat msrc = new Mat(sourceBitmap.getHeight(), sourceBitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(sourceBitmap, msrc, false);
                Imgproc.cvtColor(msrc, edgeMat, Imgproc.COLOR_RGBA2BGR);
                msrc.release();
                // Recycled once its pixels are in edgeMat, so the bitmap object taken from the
                // cache can no longer be drawn.
                sourceBitmap.recycle();

                // cropPolygon works on the native address of a clone, so edgeMat is untouched.
                Mat mat = edgeMat.clone();
                Mat dst = new Mat(mat.rows(), mat.cols(), CvType.CV_8UC3);
                App.getStorage().cropPolygon(mat.getNativeObjAddr(), quad);

                // dst was sized from mat before cropping; cvtColor reallocates it to match
                // whatever mat holds now, and the result bitmap takes dst's size.
                Imgproc.cvtColor(mat, dst, Imgproc.COLOR_BGR2RGBA);

                resultBitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(dst, resultBitmap);
                mat.release();
                dst.release();
                edgeMat.release();

                Handler handler = new Handler();
                // Runs on the main thread after 500 ms, and the RESULT_OK sent back carries no
                // extras.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        App.getDataObserver().notifyChanged();
                        ReceiptFiles.saveScan(resultBitmap);
                        App.getInstance().incrementReceiptCount();
                        showMessage(getString(R.string.txt_crop_image_saved_successfully_));
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }, 500);
            } else {
                // Without a source bitmap the screen cancels and closes.
                setResult(RESULT_CANCELED, new Intent());
                showMessage(getString(R.string.txt_alert_sorry));
                finish();
            }
        } catch (OutOfMemoryError | CvException error) {
            runOnUiThread(new Runnable() {
                public void run() {
                    error.printStackTrace();
                    System.gc();
                    showMessage(getString(R.string.txt_alert_sorry));
                    finish();
                }
            });
        }
    }
}
