/*
 * Keeps only the text, format name and timestamp of a ZXing Result so it fits in a Parcel;
 * toResult builds a fresh Result from them.
 */
package com.us.jk.receiptscanner.view.barcode.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * A decoded code as it travels to the result screen: what ParsedResultAdapter needs to rebuild
 * the ZXing result.
 */
public class QrResult implements Parcelable {

    private final String text;
    private final String format;
    private final long timestamp;

    public QrResult(Result result) {
        this.text = result.getText();
        // Stored as the enum constant's name and restored with BarcodeFormat.valueOf.
        this.format = result.getBarcodeFormat().name();
        this.timestamp = result.getTimestamp();
    }

    private QrResult(Parcel in) {
        // Fields are read in the order writeToParcel writes them; changing one order without the
        // other mixes them up.
        text = in.readString();
        format = in.readString();
        timestamp = in.readLong();
    }

    public Result toResult() {
        // Raw bytes and result points are null in the rebuilt Result.
        return new Result(text, null, null, BarcodeFormat.valueOf(format), timestamp);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(format);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<QrResult> CREATOR = new Creator<QrResult>() {
        @Override
        public QrResult createFromParcel(Parcel in) {
            return new QrResult(in);
        }

        @Override
        public QrResult[] newArray(int size) {
            return new QrResult[size];
        }
    };
}
