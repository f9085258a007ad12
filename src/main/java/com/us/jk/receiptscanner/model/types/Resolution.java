/*
 * Each constant fixes one float scale, read back through size().
 */
package com.us.jk.receiptscanner.model.types;

/**
 * The scale that each resolution applies to a picture's sides.
 */
public enum Resolution {
    /**
     * FULL and HIGH share factor 1, so they scale alike.
     */
    FULL(1f),
    HIGH(1f),
    MEDIUM(0.5f),
    LOW(0.25f);

    private final float size;

    Resolution(float size) {
        this.size = size;
    }

    public float size() {
        return size;
    }
}
