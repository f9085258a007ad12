/*
 * Application subclass that stores itself and its application context in static fields during
 * onCreate and serves as a shared settings store. Most getters and setters read or write one key
 * in the default SharedPreferences through appContext, so they need onCreate to have run first.
 * Categories and languages are stored as Gson JSON lists and fall back to AppCatalog defaults when
 * absent. Storage and the bitmap cache are created lazily on first request, and a static
 * observable lets scan lists reload after saves.
 */
package com.us.jk.receiptscanner.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.us.jk.receiptscanner.model.CategoryModel;
import com.us.jk.receiptscanner.model.LanguageModel;

import app.scanner.AppCatalog;
import app.scanner.BitmapCache;
import helper.ConnectionUtils;
import app.scanner.GsonHolder;
import app.scanner.ReceiptFiles;
import app.scanner.ScanListener;

import util.Storage;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class App extends MultiDexApplication {
    public static App instance;
    public static Context appContext;
    public int port;
    private static BitmapCache bitmapCache;
    private static Storage storage;
    /**
     * Static and final, so every screen registers with the same observable for the life of the
     * process.
     */
    private static final DataSetObservable dataObserver = new DataSetObservable();
    public ServerSocket serverSocket;
    public Socket clientSocket;
    public String sessionId;
    public boolean ready = false;
    /**
     * Kept only in memory, so it is true again on every process start.
     */
    private boolean checkPurchasesPending = true;

    /**
     * Told when a scan was saved, so that scan lists can reload.
     */
    public static DataSetObservable getDataObserver() {
        return dataObserver;
    }

    /**
     * Created and initialized once, on the first call. onCreate makes that call early only when
     * the device is offline; otherwise the first caller triggers the init.
     */
    public static Storage getStorage() {
        if (storage == null) {
            storage = new Storage();
            storage.init();
        }
        return storage;
    }

    public static synchronized App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }



    /**
     * Fetched once and then reused from the static field.
     */
    public static BitmapCache getBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = BitmapCache.getInstance();
        }
        return bitmapCache;
    }

    /**
     * The imported bitmap becomes the crop screen's source, keyed by the path of its saved copy,
     * which the crop screen deletes on leaving.
     */
    public static ScanListener getScanListener() {
        return (bitmap, path) -> getBitmapCache().setImage(bitmap, path);
    }

    /**
     * Reads the current count through getReceiptCount, which defaults to 0, so the first call
     * stores 1; apply writes to disk asynchronously.
     */
    public void incrementReceiptCount() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int receiptCount = getReceiptCount();
        receiptCount++;
        editor.putInt("receipt_count", receiptCount);
        editor.apply();
    }

    public ArrayList<CategoryModel> getCategories() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String json = sharedPreferences.getString("CategoryList", "");
        // A missing or empty "CategoryList" falls back to the AppCatalog defaults; once
        // setCategories has run, the stored JSON is returned instead.
        if (TextUtils.isEmpty(json)) return AppCatalog.loadCategories(appContext);
        return GsonHolder.getGson().fromJson(json, new TypeToken<List<CategoryModel>>() {
        }.getType());
    }

    public String getCategory() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Returns "ETC" until setCategory stores a value.
        return sharedPreferences.getString("category", "ETC");
    }

    public ArrayList<LanguageModel> getLanguages() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String json = sharedPreferences.getString("LanguageList", "");
        // Same fallback as getCategories, under the "LanguageList" key.
        if (TextUtils.isEmpty(json)) return AppCatalog.loadLanguages(appContext);
        return GsonHolder.getGson().fromJson(json, new TypeToken<List<LanguageModel>>() {
        }.getType());
    }

    /**
     * Uses the position of the first checked language, not its content. With nothing checked, i
     * stays 0 and gives "en"; if the third entry (index 2) is checked, the code is "ru".
     * Reordering the stored list therefore changes which locale each entry yields.
     */
    public Locale getLocale() {
        int i = 0;
        ArrayList<LanguageModel> languages = getLanguages();
        for (int j = 0; j < languages.size(); j++) {
            if (languages.get(j).isChecked()) {
                i = j;
                break;
            }
        }
        String lang;
        switch (i) {
            case 1:
                lang = "ar";
                break;
            case 2:
                lang = "ru";
                break;
            case 3:
                lang = "hi";
                break;
            case 4:
                lang = "ko";
                break;
            case 5:
                lang = "it";
                break;
            case 6:
                lang = "ur";
                break;
            case 7:
                lang = "es";
                break;
            case 8:
                lang = "fr";
                break;
            case 9:
                lang = "in";
                break;
            case 10:
                lang = "zh";
                break;
            // Index 0 and any index above 10 both land here.
            default:
                lang = "en";
                break;
        }
        return new Locale(lang);
    }

    public boolean isCheckPurchasesPending() {
        return checkPurchasesPending;
    }

    public void setCheckPurchasesPending(boolean checkPurchasesPending) {
        this.checkPurchasesPending = checkPurchasesPending;
    }

    public int getReceiptCount() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPreferences.getInt("receipt_count", 0);
    }

    public boolean isFirstLaunch() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // True until setFirstLaunch(false) is stored, so a fresh install reports a first launch.
        return sharedPreferences.getBoolean("is_first", true);
    }

    public boolean isFirstWifiLaunch() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Defaults to true like isFirstLaunch, but under its own key.
        return sharedPreferences.getBoolean("is_first_wifi", true);
    }

    public boolean isPremium() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Defaults to false, so premium stays off until setPremium(true) is stored.
        return sharedPreferences.getBoolean("is_premium", false);
    }

    public void setCategories(ArrayList<CategoryModel> categories) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Serializes the whole list under the key that getCategories reads, replacing any earlier
        // list.
        editor.putString("CategoryList", GsonHolder.getGson().toJson(categories));
        editor.apply();
    }

    public void setCategory(String category) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("category", category);
        editor.apply();
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_first", isFirstLaunch);
        editor.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // OpenCV's native library, needed before the first Mat of any path.
        System.loadLibrary("opencv_java4");
        // Firebase is initialized before subscribing to the "all" topic, which needs a ready
        // FirebaseApp.
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().subscribeToTopic("all")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
        // Assigned here so that the preference getters, which all read appContext, can run from
        // now on.
        instance = this;
        appContext = getApplicationContext();
        // Storage is initialized only when the device is offline at startup; temp files are
        // cleared on every start.
        if (!ConnectionUtils.isOnline(this)) {
            getStorage();
        }
        ReceiptFiles.clearTempFiles();
    }

    public void setFirstWifiLaunch(boolean isFirstLaunch) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_first_wifi", isFirstLaunch);
        editor.apply();
    }

    public void setPremium(boolean isPremium) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_premium", isPremium);
        editor.apply();
    }
}
