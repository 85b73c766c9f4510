package com.evteto;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evteto.provider.EvteToDatabase;
import com.evteto.util.TDAnalyticsHelper;

/**
 * Opens the one database connection that every DAO shares, and keeps the application context for
 * code that is given none.
 */
public class EvteToApplication extends Application {

    private static EvteToDatabase sDatabase;
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sDatabase = new EvteToDatabase(this);
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "onCreate(): database open: " + sDatabase.isOpen());

        TDAnalyticsHelper.initAnalytics(this);
    }

    public static EvteToDatabase getDBInstance() {
        return sDatabase;
    }

    public static Context getAppContext() {
        return sContext;
    }
}
