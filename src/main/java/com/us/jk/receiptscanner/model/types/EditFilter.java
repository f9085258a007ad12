/*
 * Two plain constants, CONTRAST and BRIGHTNESS, with no values of their own.
 */
package com.us.jk.receiptscanner.model.types;

public enum EditFilter {
    CONTRAST,
    BRIGHTNESS
}
