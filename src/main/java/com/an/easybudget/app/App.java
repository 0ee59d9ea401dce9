/*
 * Sets up the application object: it keeps the base context it is handed at attach time, starts
 * ACRA crash reporting there, and stores itself as a static instance in onCreate so getAppContext
 * can return that context from anywhere.
 */
package com.an.easybudget.app;

import android.app.Application;
import android.content.Context;

import com.nerenaapps.easybudget.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class App extends Application {


    private static App instance;

    private static App getInstance() {
        return instance;
    }

    /**
     * Call only after onCreate has run, because instance stays null until then.
     */
    public static Context getAppContext() {
        return App.getInstance().getContext();
    }

    private Context context;


    @Override
    protected void attachBaseContext(Context base) {

        this.context = base;

        super.attachBaseContext(base);
        ACRA.init(this);

    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context mContext) {
        this.context = mContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;


        setContext(context);

    }

}
