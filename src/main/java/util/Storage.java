/*
 * Wraps the native PolygonDetectEngine in an instance that owns one engine handle. init must run
 * before detectPolygon, which passes that handle on. Crop and filters call the engine statically
 * and need no handle. Images travel as native Mat addresses, with the same address given as both
 * source and destination.
 */
package util;

import com.raltavex.polygondetect.PolygonDetectEngine;
import com.raltavex.polygondetect.PolygonQuad;

/**
 * The image engine: corner detection, perspective crop and the scan filters of
 * PolygonDetectEngine, on Mats given by their native addresses. Crop and filters work in place.
 */
public class Storage {

    private long handle;

    public void init() {
        handle = PolygonDetectEngine.create();
    }

    /**
     * Finds the document's corners in a gray image and loads them into the quad as fractions of
     * the image. Returns false, leaving the quad as it was, when nothing is found.
     */
    public boolean detectPolygon(long grayMatAddr, PolygonQuad quad) {
        // The engine fills this buffer only when it returns true. PolygonQuad.loadPoints then
        // reads the corners from it into the quad.
        byte[] polyBytes = new byte[32];
        if (!PolygonDetectEngine.process(handle, grayMatAddr, polyBytes)) {
            return false;
        }
        PolygonQuad.loadPoints(polyBytes, quad);
        return true;
    }

    /**
     * Warps the quad's points (fractions of the image) to a quad.bounds sized image, which takes
     * the place of the input.
     */
    public void cropPolygon(long matAddr, PolygonQuad quad) {
        // Corners are flattened as x0, y0, x1, y1 and so on, in the quad's point order. The output
        // size comes from quad.bounds.
        float[] poly = new float[8];
        for (int i = 0; i < 4; i++) {
            poly[i * 2] = quad.points[i].x;
            poly[i * 2 + 1] = quad.points[i].y;
        }
        PolygonDetectEngine.cropPerspective(matAddr, matAddr, poly, quad.bounds.width(), quad.bounds.height());
    }

    public void binaryFilter(long matAddr) {
        // binaryFilter runs the engine's convertGray.
        PolygonDetectEngine.convertGray(matAddr, matAddr);
    }

    public void thresholdFilter(long matAddr, float brightness) {
        // brightness is passed unchanged to autoBrightContrast.
        PolygonDetectEngine.autoBrightContrast(matAddr, matAddr, brightness);
    }

    public void colorFilter(long matAddr) {
        PolygonDetectEngine.magicColor(matAddr, matAddr);
    }

    public void defaultFilter(long matAddr) {
        PolygonDetectEngine.lighten(matAddr, matAddr);
    }
}
