/*
 * Two scan modes, each holding a fixed integer code returned by value().
 */
package com.us.jk.receiptscanner.model.types;

public enum CameraScanMode {
    SINGLE(0),
    BATCH(1);

    private int mode;

    CameraScanMode(int mode) {
        this.mode = mode;
    }

    public int value() {
        return this.mode;
    }
}
