/*
 * Keeps one process-wide set of bitmaps: a standalone image with a string key, plus a main bitmap
 * and its thumbnail, so screens can hand large images to each other. Each stored bitmap is a
 * private ARGB_8888 copy; the setters recycle the previous value and usually the caller's input,
 * and clear drops the key and recycles everything.
 */
package app.scanner;

import android.graphics.Bitmap;

public class BitmapCache {

   private volatile static BitmapCache instance;
   private volatile Bitmap imageBitmap;
   private volatile Bitmap mainBitmap;
   private volatile Bitmap thumbBitmap;
   private String key;

   /**
    * Double-checked locking; the volatile field makes the second null check see a fully built
    * instance.
    */
   public static BitmapCache getInstance() {
      if (instance == null) {
         synchronized (BitmapCache.class) {
            if (instance == null) {
               instance = new BitmapCache();
            }
         }
      }
      return instance;
   }

   private Bitmap copyBitmap(Bitmap bitmap) {
      try {
         return bitmap.copy(Bitmap.Config.ARGB_8888, false);
      } catch (OutOfMemoryError error) {
         error.printStackTrace();
         return null;
      }
   }

   private synchronized void clearKey() {
      key = null;
   }

   private synchronized void releaseBitmaps() {
      BitmapUtils.recycleBitmap(imageBitmap);
      BitmapUtils.recycleBitmap(mainBitmap);
      BitmapUtils.recycleBitmap(thumbBitmap);
      imageBitmap = null;
      mainBitmap = null;
      thumbBitmap = null;
      System.gc();
   }

   public synchronized Bitmap getMainBitmap() {
      return mainBitmap;
   }

   public synchronized String getKey() {
      return key;
   }

   public synchronized Bitmap getImageBitmap() {
      return imageBitmap;
   }

   public synchronized boolean hasImage() {
      return imageBitmap != null;
   }

   public synchronized void setImage(Bitmap bitmap, String key) {
      if (bitmap != null) {
         BitmapUtils.recycleBitmap(imageBitmap);
         imageBitmap = copyBitmap(bitmap);
         if (key != null) this.key = key;
         // A copy is a new object, so the input is normally recycled here and must not be used by
         // the caller afterwards.
         if (!bitmap.equals(imageBitmap)) BitmapUtils.recycleBitmap(bitmap);
      }
   }


   public synchronized void setBitmap(Bitmap bitmap, boolean isMain, boolean forceRecycle) {
      if (bitmap != null) {
         BitmapUtils.recycleBitmap(mainBitmap);
         BitmapUtils.recycleBitmap(thumbBitmap);
         mainBitmap = copyBitmap(bitmap);
         // The thumbnail is taken from the input, not from the copy, and is null for non-main
         // bitmaps.
         if (isMain) thumbBitmap = BitmapUtils.resizeTo1024(bitmap);
         else thumbBitmap = null;
         if (forceRecycle && !bitmap.equals(mainBitmap) && !bitmap.equals(thumbBitmap))
            BitmapUtils.recycleBitmap(bitmap);
      }
   }

   public synchronized void clear() {
      clearKey();
      releaseBitmaps();
   }
}
