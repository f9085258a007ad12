package app.scanner;

public class GsonHolder {
   private static com.google.gson.e_2 gson;

   /**
    * Created on the first call and reused afterwards.
    */
   public static com.google.gson.e_2 getGson() {
      if (gson == null) {
         gson = new com.google.gson.e_2();
      }
      return gson;
   }
}
