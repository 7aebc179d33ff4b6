package com.app.devzone.mehndidesigen;

import android.os.StrictMode;

public class Common {

    /**
     * Sets a thread policy that permits all: the "Add Favorite" click reads and writes its file on
     * the main thread.
     */
    public static void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}
