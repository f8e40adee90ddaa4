package com.peltatix.kang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltatix.kang.camera.FlutterCameraPlugin;
import com.peltatix.kang.plugin.FlutterPlugin;
import com.peltatix.kang.plugin.HawkPlugin;
import com.peltatix.kang.plugin.HttpPlugin;
import com.peltatix.kang.plugin.SharePlugin;
import com.peltatix.kang.plugin.UmengPlugin;
import com.peltatix.kang.plugin.UserPlugin;
import com.dalsara.share.ShareUtil;

import io.flutter.embedding.android.DrawableSplashScreen;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public class FlutterContainerActivity extends FlutterActivity {

    //跳转传递参数
    public static final String PUSH_TYPE = "pushType";
    public static final String PUSH_PAGE = "pushPage";
    public static final String PUSH_PARAM = "pushParam";
    // 跳转的 类型 0 navigator  1 sync  2 skip
    public static final int PUSH_NAVIGATOR = 0;
    public static final int PUSH_SYNC = 1;
    public static final int PUSH_SKIP = 2;

    public static final int FRAGMENTHOMERTAG = 0; //首页
    public static final int FRAGMENTSTORETAG = 1; //商城
    public static final int FRAGMENTMINETAG = 2; //我的


    //跳转路由
    private void pushRoute(String route) {
        // When the engine is not attached or the route is null or empty, the push is dropped, not
        // queued.
        if (getFlutterEngine() != null && !StringUtils.isEmpty(route)) {
            getFlutterEngine().getNavigationChannel().pushRoute(route);
        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // The push extras are read here and, for the intent that creates the activity, from
        // onCreate. The -1 default means an intent without pushType, such as one from
        // startFlutter, pushes nothing.
        int pushType = intent.getIntExtra(PUSH_TYPE, -1);
        if (pushType == PUSH_NAVIGATOR) {
            String pushPage = intent.getStringExtra(PUSH_PAGE);
            String pushParam = intent.getStringExtra(PUSH_PARAM);
            // pushParam goes into the MessageFormat pattern as an argument, so quotes or braces in
            // it stay as they are. For example, page "home" and param "id=3" give
            // ...?page=home&id=3. An empty pushPage pushes nothing, even if a param is given.
            StringBuilder stringBuilder = new StringBuilder("kang://app.example/push?page={0}");
            if (StringUtils.isNotEmpty(pushPage)) {
                stringBuilder.append(StringUtils.isNotEmpty(pushParam) ? "&" : "");
                stringBuilder.append("{1}");
                String url = MessageFormat.format(stringBuilder.toString(), pushPage, StringUtils.defaultString(pushParam));
                pushRoute(url);
            }
        } else if (pushType == PUSH_SYNC) {
            String pushPage = intent.getStringExtra(PUSH_PAGE);
            String pushParam = intent.getStringExtra(PUSH_PARAM);
            StringBuilder stringBuilder = new StringBuilder("kang://app.example/push?sync={0}");
            if (StringUtils.isNotEmpty(pushPage)) {
                stringBuilder.append(StringUtils.isNotEmpty(pushParam) ? "&" : "");
                stringBuilder.append("{1}");
                String url = MessageFormat.format(stringBuilder.toString(), pushPage, StringUtils.defaultString(pushParam));
                pushRoute(url);
            }
        } else if (pushType == PUSH_SKIP) {
            // For skip, pushPage is pushed unchanged as the complete route, and any param is
            // ignored.
            String pushPage = intent.getStringExtra(PUSH_PAGE);
            if (StringUtils.isNotEmpty(pushPage)) {
                pushRoute(pushPage);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //dp转px
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics.setTo(getResources().getDisplayMetrics());
        // Density is chosen so that widthPixels / density is 375; for example a 1080 px wide
        // screen gets density 2.88, so 375 dp spans the full width.
        displayMetrics.density = displayMetrics.widthPixels / 375f;
        // Copies the changed values back into the metrics returned by getResources(), so dp
        // conversions read from them afterwards use the new density.
        getResources().getDisplayMetrics().setTo(displayMetrics);
        // The system sends only later intents to onNewIntent on an existing instance, so the
        // intent that created the activity is handled here by hand.
        onNewIntent(getIntent());
    }


    @Nullable
    @Override
    public SplashScreen provideSplashScreen() {
        // A plain white drawable is shown while Flutter draws its first frame.
        Drawable drawable = new ColorDrawable(Color.WHITE);
        return new DrawableSplashScreen(drawable);
    }

    //为 Flutter Engine 注册所有 plugin：
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Generated plugins are registered first, then the app's own plugins are added to the same
        // engine.
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        flutterEngine.getPlugins().add(new HawkPlugin());
        flutterEngine.getPlugins().add(new UserPlugin(this));
        flutterEngine.getPlugins().add(new FlutterCameraPlugin(this));
        flutterEngine.getPlugins().add(new FlutterPlugin(this));
        flutterEngine.getPlugins().add(new HttpPlugin(this));
        flutterEngine.getPlugins().add(new SharePlugin(this));
        flutterEngine.getPlugins().add(new UmengPlugin(this));
        flutterEngine.getPlugins().add(new FlutterCameraPlugin(this));
    }


    //开启flutter
    public static void startFlutter(Context context, String route) {
        Intent intent = new Intent(context, FlutterContainerActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is added here, unlike the three helpers below; Android
        // requires that flag when starting from a non-Activity Context.
        intent.putExtra("route", route);
        context.startActivity(intent);
        Log.d("FlutterContaineActivity", "startFlutter" + System.currentTimeMillis());
    }

    /**
     * 跳转页面的方法 (navigator)
     *
     * @param activity
     * @param pushPage
     * @param pushParam
     */
    public static void navigator(Activity activity, String pushPage, String pushParam) {
        Intent intent = new Intent(activity, FlutterContainerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PUSH_NAVIGATOR makes onNewIntent build a page= URL from pushPage and pushParam.
        intent.putExtra(PUSH_TYPE, PUSH_NAVIGATOR);
        intent.putExtra(PUSH_PAGE, pushPage);
        intent.putExtra(PUSH_PARAM, pushParam);
        activity.startActivity(intent);
    }

    /**
     * 跳转页面的方法 (sync)
     *
     * @param activity
     * @param pushPage
     * @param pushParam
     */
    public static void sync(Activity activity, String pushPage, String pushParam) {
        Intent intent = new Intent(activity, FlutterContainerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PUSH_SYNC makes onNewIntent build a sync= URL from pushPage and pushParam.
        intent.putExtra(PUSH_TYPE, PUSH_SYNC);
        intent.putExtra(PUSH_PAGE, pushPage);
        intent.putExtra(PUSH_PARAM, pushParam);
        activity.startActivity(intent);
    }

    /**
     * 跳转页面的方法 (skip)
     *
     * @param activity
     * @param pushPage 完整的路由地址
     */
    public static void skip(Activity activity, String pushPage) {
        Intent intent = new Intent(activity, FlutterContainerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PUSH_SKIP makes onNewIntent push pushPage as the whole route, so no param extra is set.
        intent.putExtra(PUSH_TYPE, PUSH_SKIP);
        intent.putExtra(PUSH_PAGE, pushPage);
        activity.startActivity(intent);
    }



    /**
     * 提示重新登录
     */
    public void promptDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Goes through pushRoute, so the sign-out route is dropped when no engine is
                // attached.
                FlutterContainerActivity.this.pushRoute("kang://app.example/push?page=signOutDialog");
            }
        });
    }


    //分享平台的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its requestCode, is also handed to ShareUtil with its resultCode
        // and data.
        ShareUtil.handleResult(resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (getFlutterEngine() != null) {
            // Platform views are detached from the Flutter view before super.onDestroy tears the
            // activity down.
            getFlutterEngine().getPlatformViewsController().detachFromView();
        }
        super.onDestroy();
    }




}
