/*
 * Application subclass whose onCreate only calls the framework implementation.
 */
package com.elnorix.dara.diclockwallpaper;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
