/*
 * Base activity that, before super.onCreate, styles the system bars and locks portrait
 * orientation. It then stores itself in context and calls the subclass's init hook. It also offers
 * a re-login prompt shown through DialogActivity.
 */
package com.peltatix.kang.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.dalsara.tongue.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setImmersive(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //页面竖屏显示
        super.onCreate(savedInstanceState);
        // context is set before init so that subclasses can already use it inside init.
        context = this;
        init();
    }

    protected abstract void init();

    // 设置状态栏
    @Override
    public void setImmersive(boolean fullscreen) {
        // Below API 23 nothing is styled here, and the fullscreen argument is not read in either
        // case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ImmersionBar.with(this)
                    .fitsSystemWindowsInt(false, getResources().getColor(R.color.white))
                    .statusBarDarkFont(true)   //状态栏字体是深色
                    .navigationBarDarkIcon(true)
                    .navigationBarColor(R.color.white)
                    .fullScreen(false)
                    .init();
        }
    }

    //   销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 提示重新登录
     */
    public void promptDialog(){
        // The false is passed as the finishActivity extra of the dialog intent.
        DialogActivity.showDialog(this,"kang://app.example/promptPage?message=您的登录状态已过期，请重新登录",false);
    }
}
