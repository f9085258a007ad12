/*
 * Creates one shared Gson on the first request and returns that same instance afterwards.
 */
package app.scanner;

import com.google.gson.Gson;

public class GsonHolder {
   private static Gson gson;

   public static Gson getGson() {
      if (gson == null) {
         gson = new Gson();
      }
      return gson;
   }
}
