package com.peltatix.kang.widget;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

    public static void defaultToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Made but not shown; the caller keeps it and shows it again.
     */
    public static Toast errorToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
