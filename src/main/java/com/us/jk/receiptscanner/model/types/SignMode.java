/*
 * Four plain constants with NONE first and no data beyond their ordinal.
 */
package com.us.jk.receiptscanner.model.types;

public enum SignMode {
    NONE,
    RESIZE,
    MOVE,
    ROTATE
}
