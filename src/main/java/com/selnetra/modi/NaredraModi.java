/*
 * Application subclass that, in onCreate, stores itself and the application context in static
 * fields so code without a Context, such as CommonUtils, can reach them; both accessors return
 * null until onCreate runs.
 */
package com.selnetra.modi;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

public class NaredraModi extends Application {

    /**
     * Computed once when the class loads, from the external storage directory.
     */
    public static final String OFFERS_ROOT = Environment.getExternalStorageDirectory() + "/NarendraModi";
    public static final String CACHE_PATH = OFFERS_ROOT + "/cache";

    private static Context context;
    public static String CATEGORY = "";
    public static String SUBCATEGORY = "";

    private static NaredraModi instance;
    private final String TAG = "NarendraModi";

    public static NaredraModi getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Creating Application");
        instance = this;
        super.onCreate();
        context = getApplicationContext();


    }

    public static Context getAppContext() {

        return context;
    }
}
