/*
 * Float-based 2D helpers: Euclidean distance and the crossing point of two infinite lines.
 */
package app.scanner;

import android.graphics.PointF;

public class GeometryUtils {

   public static double distance(PointF p1, PointF p2) {
      return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
   }

   // Intersection of the line through a1, a2 with the line through b1, b2
   public static PointF intersection(PointF a1, PointF a2, PointF b1, PointF b2) {
      PointF b = subtract(a2, a1);
      PointF d = subtract(b2, b1);
      float bDotDPerp = b.x * d.y - b.y * d.x;

      PointF c = subtract(b1, a1);
      // t scales a1→a2 to reach the crossing and is found with 2D cross products. Example:
      // a1=(0,0), a2=(2,2), b1=(0,2), b2=(2,0) gives a cross of -8, a numerator of -4, t=0.5 and
      // the point (1,1). Parallel lines divide by zero and yield Infinity or NaN.
      double t = (c.x * d.y - c.y * d.x) / bDotDPerp;

      return new PointF((float) (a1.x + t * b.x), (float) (a1.y + t * b.y));
   }

   private static PointF subtract(PointF p1, PointF p2) {
      PointF p = new PointF();
      p.x = p1.x - p2.x;
      p.y = p1.y - p2.y;
      return p;
   }


}
