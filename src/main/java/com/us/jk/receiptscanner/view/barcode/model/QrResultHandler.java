/*
 * The check and the construction run lazily, on subscription.
 */
package com.us.jk.receiptscanner.view.barcode.model;

import com.google.zxing.Result;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Turns a decoded frame into the QrResult that the result screen shows, delivered on the main
 * thread.
 */
public class QrResultHandler {

    public Single<QrResult> handleResult(Result result) {
        // No subscribeOn is set, so the callable runs on the subscribing thread; a null or empty
        // text reaches the subscriber as onError on the main thread.
        return Single.fromCallable(() -> {
            if (result.getText() == null || result.getText().isEmpty()) {
                throw new IllegalArgumentException("The code holds no text");
            }
            return new QrResult(result);
        }).observeOn(AndroidSchedulers.mainThread());
    }
}
