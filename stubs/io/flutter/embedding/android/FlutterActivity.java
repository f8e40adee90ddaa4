// Stand-in for the Flutter embedding (io.flutter): makes an engine, lets the subclass configure it,
// sets the initial route and shows the splash screen; nothing else is rendered.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Leaves the splash view as its whole content and on destroy only detaches plugins, while
 * Flutter's activity draws the Dart UI, drops the splash after the first frame and destroys its
 * engine.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        String route = getIntent().getStringExtra("route");
        flutterEngine.getNavigationChannel().setInitialRoute(route == null ? "/" : route);
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        SplashScreen splashScreen = provideSplashScreen();
        if (splashScreen != null) {
            View splash = splashScreen.createSplashView(this, savedInstanceState);
            setContentView(splash);
        }
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public SplashScreen provideSplashScreen() {
        return null;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.getPlugins().removeAll();
        }
    }
}
