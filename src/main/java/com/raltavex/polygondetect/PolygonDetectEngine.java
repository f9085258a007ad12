/*
 * Declares static native entry points that pass images and buffers as long handles and arrays. The
 * static block loads three native libraries when the class is first initialized, so a missing
 * library fails that initialization.
 */
package com.raltavex.polygondetect;

public class PolygonDetectEngine {
    static {
        System.loadLibrary("opencv_java4");
        System.loadLibrary("c++_shared");
        System.loadLibrary("polygon_detect");
    }

    public static native long create();

    public static native boolean process(long this_, long bitmap_in, byte[] poly_bytes);

    /**
     * Corners arrive here as a float array, unlike the byte array that process takes.
     */
    public static native void cropPerspective(long bitmap_in, long bitmap_out, float[] poly_bytes, int w, int h);

    public static native void magicColor(long src, long dst);

    public static native void autoBrightContrast(long src, long dst, float brightness);

    public static native void convertGray(long src, long dst);

    public static native void lighten(long src, long dst);
}
