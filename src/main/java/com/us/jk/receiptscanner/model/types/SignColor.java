/*
 * Three colours, each with an integer code; a static map filled once at class load turns a code
 * back into its constant.
 */
package com.us.jk.receiptscanner.model.types;

import java.util.HashMap;
import java.util.Map;

public enum SignColor {
    BLACK(0),
    BLUE(1),
    RED(2);

    private static Map<Integer, SignColor> map = new HashMap<>();
    private int value;

    static {
        for (SignColor color : SignColor.values()) {
            map.put(color.value(), color);
        }
    }

    SignColor(int value) {
        this.value = value;
    }

    /**
     * An unknown code such as 3 returns null, not an exception.
     */
    public static SignColor valueOf(int index) {
        return map.get(index);
    }

    public int value() {
        return this.value;
    }
}
