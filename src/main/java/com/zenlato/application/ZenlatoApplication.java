package com.zenlato.application;

import android.app.Application;

import com.zenlato.login.LoggedAccount;

/**
 * Application declared in the manifest. Holds the singleton used as application context by the
 * DAOs, the GPS tracker and the API base URL, and restores the logged account at start.
 */
public class ZenlatoApplication extends Application {

    private static ZenlatoApplication sInstance;

    /**
     * The running application. Null until onCreate has run.
     */
    public static ZenlatoApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Nothing else initialises LoggedAccount, and every screen reads LoggedAccount.getInstance(),
        // so this must run before any activity. The second call reloads the saved user.
        LoggedAccount.initialize(this);
        LoggedAccount.getInstance().initialize();
    }
}
