/*
 * Stores the running application object in a static field and gives its application context to
 * JmiroContextHolder when the process starts.
 */
package com.torneza.constant;

import android.app.Application;

public class JmiroApplication extends Application {
    public static Application g_Application;

    @Override
    public void onCreate() {
        super.onCreate();

        g_Application = this;
        JmiroContextHolder.setContext(getApplicationContext());
    }

    public static Application getApp() {
        return g_Application;
    }
}
