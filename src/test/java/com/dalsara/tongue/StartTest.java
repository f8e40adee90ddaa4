/*
 * Checks one cold start end to end. The manifest's Application sets up Hawk, Flutter and the HTTP
 * client. The launcher's engine answers on each app channel and carries the camera plugin and
 * view. The first scheduled job then stores a push ID and type, which the test prints as it goes.
 */
package com.dalsara.tongue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.orhanobut.hawk.Hawk;
import com.peltatix.kang.activity.FlutterContainerActivity;
import com.peltatix.kang.camera.FlutterCameraPlugin;
import com.peltatix.kang.okhttp.OkHttpUtils;
import com.peltatix.kang.push.Constants;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.view.FlutterMain;

import org.junit.Test;

/**
 * The app's start, as the README's start command runs it: the Application from the manifest, then
 * the launcher; it prints what came up.
 */
public class StartTest extends AppTestCase {
    /**
     * Suffixes joined to "com.peltatix.kang/" below to form each channel name.
     */
    private static final String[] CHANNELS = {"hawk", "user", "flutter", "http", "share", "umeng"};

    @Test
    public void appStartsAndLauncherShowsItsEngine() throws Exception {
        assertTrue(app() instanceof MainApplication);
        assertTrue(Hawk.isBuilt());
        assertTrue(FlutterMain.isInitialized());
        assertEquals("official", Hawk.get("kangPageName"));
        assertEquals(50000, OkHttpUtils.getInstance().getOkHttpClient().readTimeoutMillis());

        FlutterContainerActivity launcher = launch();
        FlutterEngine engine = launcher.getFlutterEngine();
        System.out.println("engine route: " + engine.getNavigationChannel().getInitialRoute());
        for (String channel : CHANNELS) {
            String name = "com.peltatix.kang/" + channel;
            // Only a registered handler answers an unknown method with "notImplemented", so this
            // checks registration without running any real method.
            String reply = dart(launcher).call(name, "unknown", null).kind;
            System.out.println("channel " + name + ": " + reply);
            assertEquals("notImplemented", reply);
            assertTrue(dart(launcher).hasHandler(name));
        }
        assertTrue(engine.getPlugins().has(FlutterCameraPlugin.class));
        assertTrue(engine.getPlatformViewsController().getRegistry().isRegistered("com.peltatix.kang/cameraview"));

        // Runs job 1 the way the system would; the push ID it produces is stored asynchronously,
        // hence the await.
        runScheduledJob(1);
        await(() -> Hawk.contains(Constants.PUSH_ID));
        System.out.println("push id: " + Hawk.get(Constants.PUSH_ID) + " type " + Hawk.get(Constants.PUSH_TYPE));
        assertNotNull(Hawk.get(Constants.PUSH_ID));
        assertEquals(Integer.valueOf(Constants.GT_TYPE), Hawk.get(Constants.PUSH_TYPE));
        System.out.println("server: " + server.baseUrl());
    }
}
