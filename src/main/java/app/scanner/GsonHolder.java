package app.scanner;

public class GsonHolder {
   private static com.google.gson.Gson gson;

   /**
    * Created on the first call and reused afterwards.
    */
   public static com.google.gson.Gson getGson() {
      if (gson == null) {
         gson = new com.google.gson.Gson();
      }
      return gson;
   }
}
