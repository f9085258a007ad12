/*
 * Finds four corner points of a black region in a ZXing bit matrix, starting from a small square
 * around a given point, by default 10 px at the image centre. detect grows that box outward one
 * side at a time until every edge line is white. It then searches inward along diagonals from each
 * box corner for the nearest black pixel. extendCorners reorders those points and shifts each by
 * one pixel. An edge that reaches the image boundary, or a corner with no black pixel, throws
 * NotFoundException.
 */
package detection;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

public final class BorderDetector {
    private final BitMatrix image;
    private final int height;
    private final int width;
    /**
     * These fields form the starting search box, with inclusive bounds; the constructor rejects
     * any box that touches or crosses the image edge.
     */
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public BorderDetector(BitMatrix image) throws NotFoundException {
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public BorderDetector(BitMatrix image, int r, int x, int y) throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        // Example: r of 10 at (50,40) gives left 45, right 55, top 35 and bottom 45, so an even r
        // yields a box r+1 pixels wide.
        int halfsize = r / 2;
        this.left = x - halfsize;
        this.right = x + halfsize;
        this.top = y - halfsize;
        this.bottom = y + halfsize;
        if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Takes the points in the order bottom-right, bottom-left, top-right, top-left, and returns
     * them as top-left, bottom-left, top-right, bottom-right, each moved by one pixel. Which
     * diagonal shift each point gets depends on whether the first point lies in the left half of
     * the image.
     */
    private ResultPoint[] extendCorners(ResultPoint p1, ResultPoint p2, ResultPoint p3, ResultPoint p4) {
        float x1 = p1.getX();
        float y1 = p1.getY();
        float x2 = p2.getX();
        float y2 = p2.getY();
        float x3 = p3.getX();
        float y3 = p3.getY();
        float x4 = p4.getX();
        float y4 = p4.getY();
        if (x1 < ((float) width) / 2f) {
            return new ResultPoint[]{new ResultPoint(x4 - 1, y4 + 1), new ResultPoint(x2 + 1, y2 + 1), new ResultPoint(x3 - 1, y3 - 1), new ResultPoint(x1 + 1, y1 - 1)};
        } else {
            return new ResultPoint[]{new ResultPoint(x4 + 1, y4 + 1), new ResultPoint(x2 + 1, y2 - 1), new ResultPoint(x3 - 1, y3 + 1), new ResultPoint(x1 - 1, y1 - 1)};
        }
    }

    /**
     * Checks positions from inc to end inclusive. When vertical is true, x varies along row fixed,
     * which tests a top or bottom edge; otherwise y varies along column fixed, which tests a left
     * or right edge.
     */
    private boolean hasBlackAlongLine(int inc, int end, int fixed, boolean vertical) {
        int start = inc;
        if (vertical) {
            for (; start <= end; start += 1) {
                if (image.get(start, fixed)) {
                    return true;
                }
            }
        } else {
            for (; start <= end; start += 1) {
                if (image.get(fixed, start)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks from (toX,toY) toward (fromX,fromY) in steps of about one pixel and returns the first
     * black pixel; the end point itself is not tested. Example: (10,20) to (11,19) is 1.41 apart,
     * which rounds to 1 step, so only (10,20) is checked. Identical points give zero steps and
     * return null.
     */
    private ResultPoint findBlackPoint(float toX, float toY, float fromX, float fromY) {
        int iterations = MathUtils.round(MathUtils.distance(toX, toY, fromX, fromY));
        float vecX = (fromX - toX) / iterations;
        float vecY = (fromY - toY) / iterations;
        for (int i = 0; i < iterations; i++) {
            int x = MathUtils.round(toX + (vecX * i));
            int y = MathUtils.round(toY + (vecY * i));
            if (image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }
        return null;
    }

    /**
     * Grows the search box until all four borders are white, then returns the points
     * found near its four corners.
     */
    public ResultPoint[] detect() throws NotFoundException {
        // Each outer pass pushes the right, bottom, left and top edges in that order. An edge
        // keeps moving while its line holds black, and an edge that has never met black keeps
        // moving until it does. The pass repeats while any edge moved because of black, since
        // growing one side can put new black pixels on the others.
        int localLeft = this.left;
        int localRight = this.right;
        int localTop = this.top;
        int localBottom = this.bottom;
        boolean sizeExceeded = false;
        boolean leftBlack = false;
        boolean rightBlack = false;
        boolean topBlack = false;
        boolean bottomBlack = false;
        boolean found = true;

        while (found) {
            found = false;
            boolean rightBorderNotWhite = true;
            // Once rightBlack is set, the first all-white right edge stops this loop.
            while ((rightBorderNotWhite || !rightBlack) && localRight < width) {
                rightBorderNotWhite = hasBlackAlongLine(localTop, localBottom, localRight, false);
                if (rightBorderNotWhite) {
                    rightBlack = true;
                    localRight++;
                    found = true;
                } else if (!rightBlack) {
                    localRight++;
                }
            }
            // An edge that runs off the image ends the search and makes detect throw.
            if (localRight >= width) {
                sizeExceeded = true;
                break;
            }

            boolean bottomBorderNotWhite = true;
            while ((bottomBorderNotWhite || !bottomBlack) && localBottom < height) {
                bottomBorderNotWhite = hasBlackAlongLine(localLeft, localRight, localBottom, true);
                if (bottomBorderNotWhite) {
                    bottomBlack = true;
                    localBottom++;
                    found = true;
                } else if (!bottomBlack) {
                    localBottom++;
                }
            }
            if (localBottom >= height) {
                sizeExceeded = true;
                break;
            }

            boolean leftBorderNotWhite = true;
            while ((leftBorderNotWhite || !leftBlack) && localLeft >= 0) {
                leftBorderNotWhite = hasBlackAlongLine(localTop, localBottom, localLeft, false);
                if (leftBorderNotWhite) {
                    leftBlack = true;
                    localLeft--;
                    found = true;
                } else if (!leftBlack) {
                    localLeft--;
                }
            }
            if (localLeft < 0) {
                sizeExceeded = true;
                break;
            }

            boolean topBorderNotWhite = true;
            while ((topBorderNotWhite || !topBlack) && localTop >= 0) {
                topBorderNotWhite = hasBlackAlongLine(localLeft, localRight, localTop, true);
                if (topBorderNotWhite) {
                    topBlack = true;
                    localTop--;
                    found = true;
                } else if (!topBlack) {
                    localTop--;
                }
            }
            if (localTop < 0) {
                sizeExceeded = true;
                break;
            }
        }

        if (sizeExceeded) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The box width limits how far inward each corner search may reach.
        int distanceX = localRight - localLeft;
        ResultPoint topLeft = null;
        ResultPoint bottomLeft;

        //Bottom left
        int distanceFromLine = 1;
        bottomLeft = null;

        // Each try scans a diagonal that cuts off the corner at distance d along both edges,
        // increasing d by one until a black pixel is hit. At d=1 the bottom-left search tests only
        // (left, bottom-1).
        while (bottomLeft == null && distanceFromLine < distanceX) {
            bottomLeft = findBlackPoint(localLeft, localBottom - distanceFromLine, localLeft + distanceFromLine, localBottom);
            distanceFromLine += 1;
        }
        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        //Top Left
        distanceFromLine = 1;
        topLeft = null;
        while (topLeft == null && distanceFromLine < distanceX) {
            topLeft = findBlackPoint(localLeft, localTop + distanceFromLine, localLeft + distanceFromLine, localTop);
            distanceFromLine += 1;
        }
        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        //Top right
        distanceFromLine = 1;
        ResultPoint topRight = null;

        while (topRight == null && distanceFromLine < distanceX) {
            // The right-side searches run from the right edge and step leftward.
            topRight = findBlackPoint(localRight, localTop + distanceFromLine, localRight - distanceFromLine, localTop);
            distanceFromLine += 1;
        }
        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        //Bottom right
        distanceFromLine = 1;
        ResultPoint bottomRight = null;

        while (bottomRight == null && distanceFromLine < distanceX) {
            bottomRight = findBlackPoint(localRight, localBottom - distanceFromLine, localRight - distanceFromLine, localBottom);
            distanceFromLine += 1;
        }
        if (bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The corners are passed as bottom-right, bottom-left, top-right, top-left, the order
        // extendCorners relies on when it reorders them.
        return extendCorners(bottomRight, bottomLeft, topRight, topLeft);
    }
}
