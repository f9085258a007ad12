/*
 * Turns four raw bytes into a float by assembling its IEEE 754 bit pattern.
 */
package util;

/**
 * Reads values from the byte arrays that the polygon engine fills.
 */
public class ByteReader {

    /**
     * A float from four bytes at offset, least significant byte first (the engine writes the
     * floats in the device's native order, which is little-endian on Arm and x86).
     */
    public static float readFloat(byte[] data, int offset) {
        // Each byte is masked with 0xff to stop sign extension. For example, bytes 00 00 80 3F
        // give bits 0x3F800000, which is 1.0f. The array must hold offset + 3.
        int bits = (data[offset] & 0xff)
                | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
        return Float.intBitsToFloat(bits);
    }
}
