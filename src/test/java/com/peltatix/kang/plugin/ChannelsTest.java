/*
 * Tests three platform channels of a launched FlutterContainerActivity: the Hawk store, the UMENG
 * channel and the app's own flutter channel. Each test calls a channel with a method name and an
 * argument, then checks the reply's value, its error code or its notImplemented kind. Robolectric
 * only records the activities that get started, so every call that starts one is followed by
 * reading that intent back before the next check. The finish method ends the process, so it is
 * checked by running FinishRun in a child JVM and reading that JVM's output.
 */
package com.peltatix.kang.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalsara.tongue.AppTestCase;
import com.dalsara.tongue.R;
import com.orhanobut.hawk.Hawk;
import com.peltatix.kang.activity.DialogActivity;
import com.peltatix.kang.activity.FlutterContainerActivity;
import com.peltatix.kang.activity.Html5Activity;
import com.peltatix.kang.entity.User;
import com.peltatix.kang.fragment.FlutterContainerFragment;
import com.peltatix.kang.utils.Constants;
import com.peltatix.kang.utils.MathUtils;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChannelsTest extends AppTestCase {
    private static final String HAWK = "com.peltatix.kang/hawk";
    private static final String UMENG = "com.peltatix.kang/umeng";
    private static final String FLUTTER = "com.peltatix.kang/flutter";

    @Test
    public void hawkChannelStoresUnderThePrefix() {
        FlutterContainerActivity launcher = launch();
        // A put stores the value under the key with flutter_ in front, so Dart's key mark and the
        // native Hawk key flutter_mark are the same entry.
        assertEquals(true, call(launcher, HAWK, "put", map("key", "mark", "value", "1")).value);
        assertEquals("1", Hawk.get("flutter_mark"));
        assertEquals("1", call(launcher, HAWK, "get", map("key", "mark")).value);
        // A key that is absent answers the value sent with it as a default, here d.
        assertEquals("d", call(launcher, HAWK, "get", map("key", "none", "value", "d")).value);
        // contains and delete take the bare key as their argument, not a map.
        assertEquals(true, call(launcher, HAWK, "contains", "mark").value);
        assertEquals(true, call(launcher, HAWK, "delete", "mark").value);
        assertEquals(false, call(launcher, HAWK, "contains", "mark").value);
        // Malformed calls answer code -1: a put without a value, a get given a string instead of a
        // map, and a delete with null. A method the channel lacks answers notImplemented.
        assertEquals("-1", call(launcher, HAWK, "put", map("key", "mark")).code);
        assertEquals("-1", call(launcher, HAWK, "get", "mark").code);
        assertEquals("-1", call(launcher, HAWK, "delete", null).code);
        assertEquals("notImplemented", call(launcher, HAWK, "clear", null).kind);
    }

    @Test
    public void umengChannelAnswersTrueAndMarksEvents() {
        FlutterContainerActivity launcher = launch();
        // The event's userId below is derived from this telephone.
        User.getInstance().setTelephone("13800000000");
        for (String method : new String[]{"init", "pageStart", "pageEnd", "signIn"}) {
            assertEquals(true, call(launcher, UMENG, method, map("viewName", "home", "id", "1")).value);
        }
        // Kept in a variable because the channel writes userId into this same map, which the test
        // then reads back.
        HashMap<String, Object> event = map("eventId", "buy");
        assertEquals(true, call(launcher, UMENG, "event", event).value);
        // userId is the MD5 of the telephone followed by a fixed suffix.
        assertEquals(MathUtils.md5("13800000000" + "4Ioy3y"), event.get("userId"));
        assertEquals("notImplemented", call(launcher, UMENG, "other", null).kind);
    }

    @Test
    public void flutterChannelAnswersQueries() {
        FlutterContainerActivity launcher = launch();
        assertEquals(0, call(launcher, FLUTTER, "isUpgrade", null).value);
        assertEquals("2.6.2", call(launcher, FLUTTER, "versionName", null).value);
        assertEquals("36", call(launcher, FLUTTER, "versionCode", null).value);
        // networkType answers 01 on Wi-Fi and 02 on the mobile type with subtype 13.
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals("01", call(launcher, FLUTTER, "networkType", null).value);
        network(ConnectivityManager.TYPE_MOBILE, 13);
        assertEquals("02", call(launcher, FLUTTER, "networkType", null).value);
        // In the launcher, which is not a DialogActivity, isDialog answers -1, and close answers 0
        // but leaves the activity running.
        assertEquals(-1, call(launcher, FLUTTER, "isDialog", null).value);
        assertEquals(0, call(launcher, FLUTTER, "close", null).value);
        assertFalse(launcher.isFinishing());

        // showDialog only starts the activity, so the test builds it from the started intent to
        // reach the engine inside its fragment.
        DialogActivity.showDialog(launcher, "kang://app.example/dialog", true);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        DartExecutor dialogDart = ((FlutterContainerFragment) dialog.getSupportFragmentManager().findFragmentById(R.id.activity_fragment))
                .getFlutterEngine().getDartExecutor();
        assertEquals(0, dialogDart.call(FLUTTER, "isDialog", null).value);
        assertEquals(0, dialogDart.call(FLUTTER, "close", null).value);
        // Runs pending main-looper tasks before the check, so a finish that close queued rather
        // than performed at once has taken effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
    }

    /**
     * Calls skip with isFinish false and returns the started intent. Because it asserts 0 first,
     * every URL passed here must be one that skip accepts.
     */
    private static Intent skip(FlutterContainerActivity launcher, String url) {
        assertEquals(0, call(launcher, FLUTTER, "skip", map("url", url, "isFinish", false)).value);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void flutterChannelSkipsByScheme() {
        FlutterContainerActivity launcher = launch();
        for (String scheme : new String[]{"kang", "route", "routes"}) {
            Intent intent = skip(launcher, scheme + "://app.example/goods");
            assertEquals(FlutterContainerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(scheme + "://app.example/goods", intent.getStringExtra("route"));
        }
        // A dialog URL opens DialogActivity with its scheme replaced by kang, keeping the host and
        // path.
        Intent dialog = skip(launcher, "dialog://app.example/coupon");
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("kang://app.example/coupon", dialog.getStringExtra("initial_route"));
        Intent page = skip(launcher, "https://m.example.org/spring?x=1");
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.example.org/spring?x=1", page.getStringExtra("loading_URL"));
        // For a main URL, the path names the activity class to start.
        assertEquals(Html5Activity.class.getName(), skip(launcher, "main://app/" + Html5Activity.class.getName()).getComponent().getClassName());
        // A URL without a scheme, a scheme that skip does not handle, and an argument that is not
        // a map all answer -1 and start nothing, as the null check below confirms.
        for (Object bad : new Object[]{map("url", "home/page", "isFinish", false), map("url", "ftp://x/y", "isFinish", false), ""}) {
            assertEquals(-1, call(launcher, FLUTTER, "skip", bad).value);
        }
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // webView prefixes a relative URL with the base address and the H5 path from Constants.
        assertEquals(0, call(launcher, FLUTTER, "webView", map("url", "detail?id=1", "isFinish", false)).value);
        Intent web = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Constants.getBASE_URL() + Constants.getH5_URL() + "detail?id=1", web.getStringExtra("loading_URL"));
    }

    @Test
    public void flutterChannelInstallsApkThroughTheProvider() throws Exception {
        FlutterContainerActivity launcher = launch();
        File apk = new File(app().getExternalFilesDir(null), "update.apk");
        // createNewFile returns false when the file already exists, hence the second check.
        assertTrue(apk.createNewFile() || apk.exists());
        // While no activity can view a content URI of the APK type, installApk starts nothing.
        dart(launcher).call(FLUTTER, "installApk", map("path", apk.getPath()));
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Registers an installer activity whose filter matches a VIEW of a content URI with the
        // package-archive type, so the next call resolves.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(installer, filter);
        dart(launcher).call(FLUTTER, "installApk", map("path", apk.getPath()));
        Intent install = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.dalsara.tongue.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void flutterChannelFinishEndsTheProcess() throws Exception {
        // finish ends the JVM, so FinishRun runs through JUnitCore in a child java process with
        // the same classpath.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false", "org.junit.runner.JUnitCore", FinishRun.class.getName())
                .redirectErrorStream(true).start();
        // The output is read before waitFor so the child cannot block on a full pipe. It also
        // serves as the failure message of each assertion.
        String output = new String(run.getInputStream().readAllBytes());
        assertEquals(output, 0, run.waitFor());
        // The shutdown hook must report both activities finishing, and the line after finish must
        // never print.
        assertTrue(output, output.contains("finishing: true true"));
        assertFalse(output, output.contains("still running"));
    }
}
