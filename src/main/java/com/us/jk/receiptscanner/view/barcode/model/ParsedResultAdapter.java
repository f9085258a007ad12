/*
 * Hands the rebuilt Result to ResultParser, which classifies it from text and format alone, since
 * QrResult carries no raw bytes or points.
 */
package com.us.jk.receiptscanner.view.barcode.model;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Reads a QrResult as ZXing's typed result (URI, GEO, TEL, SMS, EMAIL_ADDRESS, text, ...).
 */
public class ParsedResultAdapter {

    public static ParsedResult qrToParsedResult(QrResult qrResult) {
        return ResultParser.parseResult(qrResult.toResult());
    }
}
