/*
 * Keeps a static reference set in onCreate, so getInstance returns null before the Application has
 * been created.
 */
package com.mivorio.dev445830.app465981;

import android.app.Application;

/**
 * The app's Application, kept so code without a Context of its own can reach the resources.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
