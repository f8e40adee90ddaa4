package com.peltatix.kang.utils;

import android.app.Activity;

import com.alnorio.manager.ActivityManager;
import com.peltatix.kang.activity.FlutterContainerActivity;

import java.util.Stack;

public class ActivityUtils {

    /**
     * The top of the activity stack, or null when it is empty.
     */
    public static Activity getCurrentActivity() {
        Stack<Activity> stack = ActivityManager.getInstance().getActivityStack();
        return stack.isEmpty() ? null : stack.peek();
    }

    /**
     * The FlutterContainerActivity on the stack that is not finishing, else null.
     */
    public static Activity getMainActivity() {
        for (Activity activity : ActivityManager.getInstance().getActivityStack()) {
            if (activity instanceof FlutterContainerActivity && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }
}
