package com.selrano.vnm;

import android.app.Application;

/**
 * The application: keeps the running instance for SPUtil and the screens.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
