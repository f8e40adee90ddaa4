// Stand-in for the Flutter embedding (io.flutter): takes the cached engine named by
// "cached_engine_id" or makes its own, lets the subclass configure it and sets "initial_route" on
// an engine that is not yet running Dart; nothing is rendered.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Its view holds only the splash, and an engine it made is only stripped of plugins on detach,
 * while Flutter's fragment shows a Flutter view and destroys an engine it made.
 */
public class FlutterFragment extends Fragment {
    private FlutterEngine flutterEngine;
    private boolean ownEngine;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        String cachedEngineId = arguments == null ? null : arguments.getString("cached_engine_id");
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("no cached engine " + cachedEngineId);
            }
        } else {
            flutterEngine = new FlutterEngine(context);
            ownEngine = true;
        }
        configureFlutterEngine(flutterEngine);
        if (!flutterEngine.getDartExecutor().isExecutingDart()) {
            String route = arguments == null ? null : arguments.getString("initial_route");
            flutterEngine.getNavigationChannel().setInitialRoute(route == null ? "/" : route);
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getContext());
        SplashScreen splashScreen = provideSplashScreen();
        if (splashScreen != null) {
            view.addView(splashScreen.createSplashView(getContext(), savedInstanceState));
        }
        return view;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public SplashScreen provideSplashScreen() {
        return null;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Does nothing here, while Flutter's fragment asks Dart to pop the current route.
     */
    public void onBackPressed() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (ownEngine && flutterEngine != null) {
            flutterEngine.getPlugins().removeAll();
        }
    }
}
