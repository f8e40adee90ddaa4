/*
 * Hosts a Flutter route inside a native screen and attaches the app's own plugins when the engine
 * is configured. newInstance sets up the arguments, and onStart copies the close-the-host flag
 * from them. back() uses the plugin kept from configureFlutterEngine to tell the Dart side to
 * dispose, then may finish the activity. A host that is a DialogActivity is finished whenever the
 * fragment's view is destroyed.
 */
package com.peltatix.kang.fragment;

import android.os.Bundle;

import com.peltatix.kang.activity.DialogActivity;
import com.peltatix.kang.camera.FlutterCameraPlugin;
import com.peltatix.kang.plugin.FlutterPlugin;
import com.peltatix.kang.plugin.HawkPlugin;
import com.peltatix.kang.plugin.HttpPlugin;
import com.peltatix.kang.plugin.UserPlugin;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterContainerFragment extends FlutterFragment {

    private static final String FINISH_ACTIVITY = "finishActivity";

    private FlutterPlugin flutterPlugin;

    /**
     * Decides whether back() finishes the host activity. It is reset from the arguments on every
     * onStart, so an earlier setFinishActivity value is overwritten then.
     */
    private boolean finishActivity = true;

    public static FlutterContainerFragment newInstance(String route) {
        Bundle bundle = new Bundle();
        FlutterContainerFragment fragment = new FlutterContainerFragment();
        bundle.putString("initial_route", route);
        bundle.putBoolean(FINISH_ACTIVITY, false);
        // The Flutter embedding reads these keys, so the fragment starts at route and runs on the
        // engine cached under this id instead of creating its own.
        bundle.putString("cached_engine_id", "cache_engine");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Defaults to true when the key is absent; fragments made by newInstance read false.
        finishActivity = getArguments().getBoolean(FINISH_ACTIVITY, true);
    }

    public void setFinishActivity(boolean finishActivity) {
        this.finishActivity = finishActivity;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        flutterEngine.getPlugins().add(new HttpPlugin(getActivity()));
        // Kept in a field because back() sends messages through it, so back() needs the engine to
        // be configured first.
        flutterPlugin = new FlutterPlugin(getActivity());
        flutterEngine.getPlugins().add(flutterPlugin);
        flutterEngine.getPlugins().add(new FlutterCameraPlugin(getActivity()));
        flutterEngine.getPlugins().add(new HawkPlugin());
        flutterEngine.getPlugins().add(new UserPlugin(getActivity()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof DialogActivity) {
            getActivity().finish();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void back() {
        // Dispose is sent before any finish, so the Dart side gets it even when the activity stays
        // open.
        flutterPlugin.invokeMethod("dispose", null, null);
        if (finishActivity)
            getActivity().finish();
    }

    @Override
    public SplashScreen provideSplashScreen() {
        // Returning null means no splash screen is shown while the first Flutter frame loads.
        return null;
    }
}
