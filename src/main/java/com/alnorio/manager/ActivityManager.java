/*
 * Keeps a stack of the app's live activities by hooking the Application's lifecycle callbacks, so
 * other code can finish them all, or all but one class. register must run with the Application
 * before anything is tracked. From then on each activity is pushed when created and removed when
 * destroyed. One shared instance holds the stack for the whole process.
 */
package com.alnorio.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Tracks the app's activities on a stack: pushed when created, removed when destroyed.
 */
public class ActivityManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * Each call adds another callback set, so calling it twice would push every activity twice.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Pushed in creation order, so the most recently created live activity is on top.
                activityStack.push(activity);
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
                // remove(Object) drops the first matching entry wherever it sits, not only the
                // top, since activities need not be destroyed in creation order.
                activityStack.remove(activity);
            }
        });
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public void finishAllActivity() {
        // The loop runs over a copy, so that onActivityDestroyed removing entries from
        // activityStack cannot disturb it.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
    }

    /**
     * Finishes every tracked activity except those of the given class.
     */
    public void finishAllActivityByWhitelist(Class<? extends Activity> whitelist) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Exact class match: an instance of a subclass of whitelist is still finished.
            if (activity.getClass() != whitelist) {
                activity.finish();
            }
        }
    }
}
