// Stand-in for the Flutter embedding (io.flutter).
package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

/**
 * Sets the drawable as a plain view background and never fades out, unlike Flutter's, which shows
 * it in an image view and fades it away.
 */
public class DrawableSplashScreen implements SplashScreen {
    private final Drawable drawable;

    public DrawableSplashScreen(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public View createSplashView(Context context, Bundle savedInstanceState) {
        View view = new View(context);
        view.setBackground(drawable);
        return view;
    }
}
