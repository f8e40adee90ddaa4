/*
 * Lets Flutter code drive the host Android app over a method channel. It can close or exit the
 * app, open a URL by its scheme in a Flutter container, dialog, web or native activity, report the
 * version and network type, check whether the WeChat app is installed or the host is a
 * DialogActivity, and launch the APK installer. The channel exists only between attach and detach,
 * and invokeMethod uses it to call back into Dart. Most replies go through ResultCatcher, with 0
 * meaning handled and -1 meaning rejected.
 */
package com.peltatix.kang.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.alnorio.manager.ActivityManager;
import com.peltatix.kang.activity.DialogActivity;
import com.peltatix.kang.activity.FlutterContainerActivity;
import com.peltatix.kang.activity.Html5Activity;
import com.dalsara.tongue.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Most handlers use the activity given to the constructor for navigation and system services.
 */
public class FlutterPlugin implements io.flutter.embedding.engine.plugins.FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String CHANNEL = "com.peltatix.kang/flutter";
    private MethodChannel channel;
    private Activity activity;

    public FlutterPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The Dart side must open a MethodChannel with the same name, or calls never reach this
        // handler.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Nulling the channel turns later invokeMethod calls into no-ops instead of sending on a
        // detached messenger.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if (methodCall.method.equals("close")) {
            // A FlutterActivity host is only sent to the background, so its engine stays alive.
            // Any other host takes normal back handling.
            if (activity instanceof FlutterActivity) {
                activity.moveTaskToBack(true);
            } else {
                activity.onBackPressed();
            }
            ResultCatcher.success(result, 0);
        } else if (methodCall.method.equals("finish")) {
            // Every activity tracked by ActivityManager is finished before the process ends, so no
            // reply is sent.
            ActivityManager.getInstance().finishAllActivity();
            System.exit(0);
        } else if ("skip".equals(methodCall.method)) {
            // Arguments that are absent or print as an empty string are rejected with -1 before
            // any key is read.
            if (methodCall.arguments == null || !StringUtils.isNotEmpty(methodCall.arguments.toString())) {
                ResultCatcher.success(result, -1);
                return;
            }
            boolean isFinish = methodCall.argument("isFinish");
            String url = methodCall.argument("url").toString();
            Uri uri = Uri.parse(url);
            // A URL with no scheme, such as "home/page", cannot be routed and gets -1.
            if (uri.getScheme() == null) {
                ResultCatcher.success(result, -1);
                return;
            }
            // These three schemes, in any letter case, open a new Flutter container that receives
            // the URL unchanged.
            if ("kang".equalsIgnoreCase(uri.getScheme()) || "route".equalsIgnoreCase(uri.getScheme()) || "routes".equalsIgnoreCase(uri.getScheme())) {
                FlutterContainerActivity.startFlutter(activity, url);
                ResultCatcher.success(result, 0);
            } else if ("dialog".equalsIgnoreCase(uri.getScheme())) {
                DialogActivity.showDialog(activity, "kang" + url.substring(uri.getScheme().length()), true);
                ResultCatcher.success(result, 0);
            } else if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                // The slide animation is set right after the web activity is started, so it
                // applies to that transition.
                Html5Activity.loadUrl(activity, methodCall.argument("url").toString(), isFinish);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ResultCatcher.success(result, 0);
            } else if ("main".equalsIgnoreCase(uri.getScheme())) {
                if (StringUtils.isNotEmpty(uri.getPath())) {
                    Intent intent = new Intent();
                    intent.setClassName(activity, uri.getPathSegments().get(0));
                    activity.startActivity(intent);
                }
                ResultCatcher.success(result, 0);
            } else {
                ResultCatcher.success(result, -1);
            }
        } else if ("webView".equals(methodCall.method)) {
            if (methodCall.arguments == null || !StringUtils.isNotEmpty(methodCall.arguments.toString())) {
                ResultCatcher.success(result, -1);
                return;
            }
            Log.d("Web_url:",  methodCall.argument("url"));
            boolean isFinish = methodCall.argument("isFinish");
            Html5Activity.loadUrl(activity, methodCall.argument("url").toString(), isFinish);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            ResultCatcher.success(result, 0);
        } else if ("isUpgrade".equals(methodCall.method)) {
            ResultCatcher.success(result, 0);
        } else if ("versionName".equals(methodCall.method)) {
            ResultCatcher.success(result, getLocalVersionName(activity));
        } else if ("versionCode".equals(methodCall.method)) {
            ResultCatcher.success(result, getLocalVersionCode(activity));
        } else if ("networkType".equals(methodCall.method)) {
            ConnectivityManager conn =  (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The reply is "01" only for an active Wi-Fi network and "02" in every other case,
            // including no connectivity service or no active network.
            String state = "02";
            if (conn != null) {
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                    state = "01";
                } else if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                    networkInfo.getSubtype();
                }
            }
            ResultCatcher.success(result, state);
        } else if ("isWXClient".equals(methodCall.method)) {
            if (isWeChatAppInstalled(activity)) {
                ResultCatcher.success(result, 0);
            } else {
                ResultCatcher.success(result, -1);
            }
        } else if ("isDialog".equals(methodCall.method)) {
            if (activity instanceof DialogActivity) {
                ResultCatcher.success(result, 0);
            } else {
                ResultCatcher.success(result, -1);
            }
        } else if ("installApk".equals(methodCall.method)) {
            String path = methodCall.argument("path");
            File file = new File(path);
            openInstallApk(file, activity);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Returns this package's versionName, or "" if the package lookup throws.
     */
    private String getLocalVersionName(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext().getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Returns versionCode as a decimal string, so 42 becomes "42", or "" if the lookup throws.
     */
    private String getLocalVersionCode(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext().getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Builds a new API client on each call and asks it whether the app is installed.
     */
    public static boolean isWeChatAppInstalled(Context context) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled()) {
            return true;
        }else {
            return false;
        }
    }


    /**
     * Calls a Dart handler on this channel. While detached it does nothing, and the callback is
     * never invoked.
     */
    public void invokeMethod(String method, Object arguments, MethodChannel.Result callback) {
        if (channel != null) {
            channel.invokeMethod(method, arguments, callback);
        }
    }

    /**
     * Opens the system installer for the file. FLAG_ACTIVITY_NEW_TASK lets this start from a
     * context that is not an activity.
     */
    void openInstallApk(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // Above API 23 the file is exposed as a content URI through the "<package>.fileprovider"
        // authority, which must match a provider declared in the manifest, and read access is
        // granted to the installer. Older versions use a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The intent is started only when some activity resolves it, so no
        // ActivityNotFoundException is raised; otherwise nothing happens.
        List list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            context.startActivity(intent);
        }
    }
}
