/*
 * Application subclass that keeps process-wide singletons in static fields: the running instance,
 * a lazily built Volley request queue, and the analytics callbacks and AppConfig that other code
 * sets. onCreate must run before queue(), because the queue is built from the instance's
 * application context.
 */
package com.zenlebex.timetable.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import zenlebex.G;

public class TimeTableApp extends Application {
    private static TimeTableApp _instance;
    private static RequestQueue _requestQueue;
    private static AnalyticsCallbacks _analyticsCallbacks;
    private static AppConfig _appConfig;

    /**
     * Throws until setAppConfig has stored a non-null config.
     */
    public static AppConfig appConfig(){
        if(_appConfig == null){
            throw new IllegalStateException("AppConfig cannot be null");
        }
        return _appConfig;
    }

    public static void setAppConfig(AppConfig appConfig){
        _appConfig = appConfig;
    }

    public static AnalyticsCallbacks getAnalyticsCallbacks() {
        return _analyticsCallbacks;
    }

    public static void setAnalyticsCallbacks(AnalyticsCallbacks analyticsCallbacks) {
        _analyticsCallbacks = analyticsCallbacks;
    }

    public static TimeTableApp getInstance() {
        return _instance;
    }

    /**
     * Built on the first call and reused by every later call.
     */
    public static RequestQueue queue() {
        if (_requestQueue == null) {
            _requestQueue = Volley.newRequestQueue(getInstance().getApplicationContext());
        }
        return _requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;

        G.init(getApplicationContext());

    }
}
