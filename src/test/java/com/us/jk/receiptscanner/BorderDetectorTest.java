/*
 * Unit tests of BorderDetector on ZXing bit matrices. A filled 40-pixel square in a 100x100 image
 * must yield its four corners in a fixed order. A region that touches the image edge must make
 * both detect and the four-argument constructor throw NotFoundException.
 */
package com.us.jk.receiptscanner;

import static org.junit.Assert.*;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

import detection.BorderDetector;

public class BorderDetectorTest {

    @Test
    public void findsCornersOfDrawnSquare() throws Exception {
        BitMatrix image = new BitMatrix(100, 100);
        image.setRegion(30, 30, 40, 40);
        ResultPoint[] corners = new BorderDetector(image).detect();
        // the square spans 30..69; each corner comes back one pixel towards the centre
        float[][] expected = {{31, 31}, {31, 68}, {68, 31}, {68, 68}};
        assertEquals(4, corners.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], corners[i].getX(), 0f);
            assertEquals(expected[i][1], corners[i].getY(), 0f);
        }
    }

    @Test
    public void regionReachingTheEdgeIsNotFound() throws Exception {
        BitMatrix image = new BitMatrix(100, 100);
        // Starting the region at x 0 puts it on the left edge of the image.
        image.setRegion(0, 30, 70, 40);
        try {
            new BorderDetector(image).detect();
            fail();
        } catch (NotFoundException expected) {
        }
        try {
            // The constructor alone is expected to throw here, before detect is ever called.
            new BorderDetector(image, 10, 3, 50);
            fail();
        } catch (NotFoundException expected) {
        }
    }
}
