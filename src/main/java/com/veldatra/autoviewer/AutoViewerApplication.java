/*
 * Forces an English locale when the boolean "KEY_LOCALE" in the private "auto_viewer_setting"
 * preferences is true. It applies this to the application context at startup and then to each
 * activity as it is created, and starts PromptRepository with the application context. Of the
 * registered lifecycle callbacks, only onActivityCreated does any work.
 */
package com.veldatra.autoviewer;

import lib.locale.LocaleHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.model.db.PromptRepository;

import java.util.Locale;

public class AutoViewerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // The flag defaults to false, so with no stored value the system locale stays in effect.
        if (getSharedPreferences("auto_viewer_setting", Context.MODE_PRIVATE).getBoolean("KEY_LOCALE", false)) {
            Log.i("AutoViewerApplication", "update");
            LocaleHelper.setLocale(this, Locale.ENGLISH);
        }

        PromptRepository.init(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The preference is read again on each activity creation, so a value changed while
                // the app runs applies to activities created after the change.
                if (getSharedPreferences("auto_viewer_setting", Context.MODE_PRIVATE).getBoolean("KEY_LOCALE", false)) {
                    Log.i("AutoViewerApplication", "update");
                    LocaleHelper.setLocale(activity, Locale.ENGLISH);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
