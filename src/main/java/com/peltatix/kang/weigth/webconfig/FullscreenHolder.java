/*
 * A black FrameLayout for full-screen video. onTouchEvent returns true for every event, so touches
 * reaching it go no further to views behind.
 */
package com.peltatix.kang.weigth.webconfig;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the full-screen video; touches stay in it.
 */
public class FullscreenHolder extends FrameLayout {

    public FullscreenHolder(Context ctx) {
        super(ctx);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        return true;
    }
}
