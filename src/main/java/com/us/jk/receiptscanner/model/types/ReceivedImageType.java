/*
 * Integer constants 0 to 2 used in place of an enum, with zero meaning NONE.
 */
package com.us.jk.receiptscanner.model.types;

public class ReceivedImageType {
    public static final int NONE                = 0;
    public static final int SINGLE              = 1;
    public static final int BATCH               = 2;
}
