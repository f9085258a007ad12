/*
 * Seven plain constants with no fields, told apart only by name and ordinal.
 */
package com.us.jk.receiptscanner.model.types;

public enum FilterFlag {
    Auto,
    Original,
    Lighten,
    Magic,
    Gray,
    BW1,
    BW2
}
