/*
 * Three crop modes, each with an integer code; a static map filled once at class load turns a code
 * back into its constant.
 */
package com.us.jk.receiptscanner.model.types;

import java.util.HashMap;
import java.util.Map;

public enum CropMode {
    NO_CROP(0),
    SMART_CROP(1),
    ALWAYS_CROP(2);

    private static Map<Integer, CropMode> map = new HashMap<>();
    private int mode;
    static {
        for (CropMode value : CropMode.values()) {
            map.put(value.value(), value);
        }
    }

    CropMode(int mode) {
        this.mode = mode;
    }

    /**
     * Codes outside 0 to 2, such as valueOf(5), return null rather than throwing.
     */
    public static CropMode valueOf(int value) {
        return map.get(value);
    }

    public int value() {
        return this.mode;
    }
}
