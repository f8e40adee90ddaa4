/*
 * Sets up the app process in onCreate. It records a static instance, registers with an activity
 * manager, starts Flutter, and opens Hawk storage, where it caches the channel name from the
 * manifest metadata. It then suppresses the hidden-API warning, installs a shared OkHttp client,
 * and finally starts the push connection: as a scheduled job on Android O and later, or as a plain
 * service before that.
 */
package com.dalsara.tongue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.alnorio.manager.ActivityManager;
import com.peltatix.kang.okhttp.OkHttpUtils;
import com.peltatix.kang.push.service.ConnectionJobService;
import com.peltatix.kang.push.service.ConnectionService;
import com.orhanobut.hawk.Hawk;

import io.flutter.view.FlutterMain;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;


import okhttp3.OkHttpClient;

public class MainApplication extends Application {

    public static final String TAG = "BUGLY_UPLOADING";

    /**
     * Set in onCreate before any other setup; it is null until then, so getInstance must not be
     * used earlier in the process.
     */
    public static MainApplication mInstance;
    /**
     * Channel name from the manifest metadata, filled on the first onCreate from the value just
     * written to Hawk.
     */
    public static String kangPageName;

    public static MainApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initStartPush, which builds its job component from mInstance.
        mInstance = this;
        ActivityManager.getInstance().register(this);
        FlutterMain.startInitialization(this);
        Hawk.init(this).build();
        // The channel is read and stored again on every start, so Hawk gets the current build's
        // value.
        Hawk.put("kangPageName",getChannelName());
        if (kangPageName == null){
            kangPageName = Hawk.get("kangPageName");
            Log.d("kang","渠道包名:"+kangPageName);
        }

        //禁止弹框
        disableAPIDialog();
        //https使用系统默认证书校验
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(50000L, TimeUnit.MILLISECONDS)
                .readTimeout(50000L, TimeUnit.MILLISECONDS)
                .writeTimeout(55000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(httpClient);
        initStartPush();
    }

    /**
     * 启动推送连接服务
     */
    private void initStartPush() {
        // From Android O, background service starts are restricted, so a JobScheduler job with id
        // 1 is used instead; scheduling again with the same id replaces the pending job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(mInstance, ConnectionJobService.class));
            // The job runs no sooner than 3000 ms and no later than 4500 ms after scheduling, and
            // only on a non-roaming network.
            builder.setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(3 * 1000));
            builder.setOverrideDeadline(TimeUnit.MILLISECONDS.toMillis(4500));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING);
            // Linear backoff with an initial delay of 1000 minutes, which TimeUnit converts to
            // 60,000,000 ms.
            builder.setBackoffCriteria(TimeUnit.MINUTES.toMillis(1000), JobInfo.BACKOFF_POLICY_LINEAR);
            builder.setRequiresCharging(false);
            if (jobScheduler != null)
                jobScheduler.schedule(builder.build());
        } else {
            // Before O, the service is started directly from the application.
            startService(new Intent(this, ConnectionService.class));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are loaded before onCreate touches
        // any class in them.
        MultiDex.install(this);
    }

    /**
     * 禁止弹框
     */
    private void disableAPIDialog() {
        // Only Android P and later show the hidden-API warning, so earlier versions return at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marks the warning as already shown on the current ActivityThread; a reflection
            // failure is only printed, and startup goes on.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取渠道名称
     */
    public String getChannelName() {
        // This initial value is returned when the package lookup fails; Bundle.getString yields
        // null if CHANNEL_DENGTA is absent from the metadata.
        String name = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            name = appInfo.metaData.getString("CHANNEL_DENGTA");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

}
