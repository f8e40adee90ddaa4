/*
 * Hosts a Flutter page as a dialog-style activity. It styles the bars and makes sure
 * FlutterEngineCache holds an engine under "cache_engine", then places a FlutterContainerFragment
 * into the activity_fragment container, giving it the launching intent's extras as arguments.
 * showDialog is the entry point that packs the route and finish flag into those extras. Back
 * presses are routed to the fragment, and promptDialog pushes a sign-out route on the fragment's
 * engine.
 */
package com.peltatix.kang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.peltatix.kang.fragment.FlutterContainerFragment;
import com.dalsara.tongue.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

//Flutter弹出框容器
public class DialogActivity extends AppCompatActivity {


    FlutterContainerFragment containerFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 要后创建flutter的 添加view 先设置状态栏
        ImmersionBar.with(this)
                .statusBarDarkFont(true)   //状态栏字体是深色
                .navigationBarDarkIcon(true)
                .navigationBarColor(R.color.white)
                .fullScreen(false)
                .init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // An engine is created and its default Dart entrypoint started only when the cache has
        // none under this key, so later launches skip this block and keep the cached one.
        if (FlutterEngineCache.getInstance().get("cache_engine") == null) {
            FlutterEngine flutterEngine =
                    new FlutterEngine(getApplicationContext());
            // 在FlutterEngine中启动并执行Dart代码
            flutterEngine.getDartExecutor()
                    .executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            // 缓存 FlutterEngine
            FlutterEngineCache.getInstance().put("cache_engine", flutterEngine);
        }
        // 创建 FlutterFragment 并设置相应参数
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        containerFragment = new FlutterContainerFragment();
        // The extras set by showDialog, initial_route and finishActivity, become the fragment's
        // arguments; an intent without extras passes null.
        containerFragment.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(R.id.activity_fragment, containerFragment);
        // The replace is recorded on the back stack as well as committed.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * 显示一个dialog界面
     *
     * @param context
     * @param initialRoute  flutter页面的跳转的Url
     * @param finishActivity 销毁当前界面
     */
    public static void showDialog(Activity context, String initialRoute, boolean finishActivity) {
        Intent intent = new Intent(context, DialogActivity.class);
        // These two keys reach the fragment through setArguments in onCreate.
        intent.putExtra("initial_route", initialRoute);
        intent.putExtra("finishActivity", finishActivity);
        context.startActivity(intent);
    }


    //销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed and, once per press on its key-up, handed to the first
        // FlutterContainerFragment found; other keys, or back with no such fragment, take the
        // default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            for (Fragment fragment :this.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FlutterContainerFragment) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        ((FlutterContainerFragment) fragment).back();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 提示重新登录
     */
    public void promptDialog(){
        // Posted to the UI thread so that it can be called from other threads, since the
        // navigation channel call is made inside.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // containerFragment is assigned in onCreate; if its engine is null, nothing is
                // pushed and the flag is left alone.
                if(containerFragment.getFlutterEngine()!=null){
                    containerFragment.getFlutterEngine().getNavigationChannel().pushRoute("kang://app.example/push?page=dialogSignOutDialog");
                    // After the sign-out route is pushed, the fragment's finishActivity flag is
                    // set to false, whatever showDialog passed.
                    containerFragment.setFinishActivity(false);
                }
            }
        });
    }
}
