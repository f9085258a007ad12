/*
 * Stand-in for the barcode scanner view library's view finder type (not served by any registry):
 * the view that ZXingScannerView lays over its camera preview. Nothing calls a member of it.
 */
package me.dm7.barcodescanner.core;

/**
 * Declares no members, unlike the library's interface, which declares view finder methods such as
 * getFramingRect.
 */
public interface IViewFinder {
}
