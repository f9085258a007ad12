/*
 * Holds the orientation, size, rotation, quality and offsets of an image and carries them between
 * components as a Parcelable.
 */
package com.us.jk.receiptscanner.view.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageParameters implements Parcelable {

    public boolean landscape;
    public int rotation;
    public int quality;
    public int width, height;
    public int offsetX, offsetY;

    public ImageParameters() {
    }

    public ImageParameters(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them, so adding or reordering a
        // field must change both methods.
        landscape = in.readByte() == 1;
        rotation = in.readInt();
        quality = in.readInt();
        width = in.readInt();
        height = in.readInt();
        offsetX = in.readInt();
        offsetY = in.readInt();
    }

    public int getDefault() {
        return 0;
    }

    /**
     * Returns width for landscape and height otherwise. A landscape image of 1920 by 1080 gives
     * 1920.
     */
    public int getSize() {
        if (landscape) {
            return width;
        } else {
            return height;
        }
    }

    public boolean isLandscape() {
        return landscape;
    }

    public static final Parcelable.Creator<ImageParameters> CREATOR = new Parcelable.Creator<ImageParameters>() {
        @Override
        public ImageParameters createFromParcel(Parcel in) {
            return new ImageParameters(in);
        }

        @Override
        public ImageParameters[] newArray(int size) {
            return new ImageParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // landscape is stored as one byte, 1 for true and 0 for false, matching the == 1 check
        // when read.
        dest.writeByte((byte) (landscape ? 1 : 0));
        dest.writeInt(rotation);
        dest.writeInt(quality);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(offsetX);
        dest.writeInt(offsetY);
    }
}
