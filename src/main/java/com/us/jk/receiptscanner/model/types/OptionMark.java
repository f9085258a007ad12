/*
 * Three mark styles as plain constants that carry no extra data.
 */
package com.us.jk.receiptscanner.model.types;

public enum OptionMark {
    CHECK,
    RADIO,
    CROSS
}
