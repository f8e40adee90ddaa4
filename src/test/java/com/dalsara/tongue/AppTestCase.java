/*
 * Supplies the shared harness for the app's Robolectric tests. A class-wide HTTP server is started
 * once, and its base URL reaches the app through the kang.baseUrl system property. A per-test
 * reset clears the app's static singletons. Helpers launch the Flutter container, drive its
 * DartExecutor channels and wait on asynchronous work. Subclasses launch an activity first, then
 * use call or signIn, which block in await until a reply arrives; runScheduledJob needs a job the
 * app has already scheduled.
 */
package com.dalsara.tongue;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import appserver.AppServer;

import com.alnorio.manager.ActivityManager;
import com.dalsara.share.LoginUtil;
import com.dalsara.share.ShareUtil;
import com.igexin.sdk.PushManager;
import com.peltatix.kang.activity.FlutterContainerActivity;
import com.peltatix.kang.entity.Token;
import com.peltatix.kang.entity.User;
import com.peltatix.kang.push.service.ConnectionJobService;
import com.peltatix.kang.push.thirdparty.ProviderFactory;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app as Robolectric hosts it, with the server stand-in on loopback and the base URL
 * setting pointed at it. The app's singletons outlive a test in Robolectric's sandbox, so each
 * test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Shared by every test in a subclass; created in startServer and stopped in stopServer.
     */
    protected static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
        // Set only after the server is up, so code reading the property gets its real base URL; a
        // test that changes the property must restore it, as SessionRulesTest does.
        System.setProperty("kang.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps a later test class from reaching a stopped server.
        System.clearProperty("kang.baseUrl");
    }

    @Before
    public void freshSingletons() throws Exception {
        // The stack is emptied rather than replaced, so activities from an earlier test don't
        // count as running.
        ActivityManager.getInstance().getActivityStack().clear();
        // Each pair names a class and one of its static fields; nulling it makes the next access
        // build a new object. A renamed field makes getDeclaredField throw NoSuchFieldException,
        // which fails every test.
        for (Object[] field : new Object[][]{{Token.class, "instance"}, {User.class, "instance"},
                {FlutterEngineCache.class, "instance"}, {ProviderFactory.class, "pushProvider"},
                {ProviderFactory.class, "pushCallBack"}, {ConnectionJobService.class, "pushProvider"},
                {PushManager.class, "instance"}, {ShareUtil.class, "mShareInstance"}, {LoginUtil.class, "mLoginInstance"}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            // Passing null as the target works only because each field is static.
            f.set(null, null);
        }
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static FlutterContainerActivity launch() {
        return Robolectric.buildActivity(FlutterContainerActivity.class).setup().get();
    }

    protected static DartExecutor dart(FlutterContainerActivity activity) {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** Idles the main looper until done, while the server and OkHttp answer on their threads. */
    protected static void await(BooleanSupplier done) {
        // Ten-second deadline on the wall clock, since the other threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs work that other threads posted to the main thread; without it, replies
            // delivered there never arrive and the loop times out.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Dart calls a channel's method; waits for the reply. */
    protected static DartExecutor.Reply call(FlutterContainerActivity activity, String channel, String method, Object arguments) {
        DartExecutor.Reply reply = dart(activity).call(channel, method, arguments);
        // kind stays null until a handler answers, so this waits for success, error or
        // notImplemented alike.
        await(() -> reply.kind != null);
        return reply;
    }

    protected static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Keys and values alternate: map("a", 1, "b", 2) gives two entries. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The device's active network. */
    protected static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any later ConnectivityManager query sees a connected network of this type and subtype.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** Signs a user in through the http channel, as Dart does. */
    protected static void signIn(FlutterContainerActivity activity, String phone) {
        // Fixed verification code that the test server is expected to accept.
        call(activity, "com.peltatix.kang/http", "signIn", map("phone", phone, "verificationCode", "123456"));
    }

    /** The system starts the job that the app scheduled. */
    @SuppressWarnings("unchecked")
    protected static void runScheduledJob(int jobId) throws Exception {
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getPendingJob returns null when nothing is scheduled under jobId, and the next line then
        // throws NullPointerException.
        JobInfo job = scheduler.getPendingJob(jobId);
        Class<? extends JobService> service = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
        // The service class named in the JobInfo is built, created and started directly, with an
        // empty JobParameters.
        Robolectric.buildService(service).create().get().onStartJob(Shadow.newInstanceOf(JobParameters.class));
    }
}
