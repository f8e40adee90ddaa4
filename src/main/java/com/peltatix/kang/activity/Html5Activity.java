/*
 * Hosts an H5 page in a WebView and bridges it to native features through a JavaScript object
 * registered as "hxk". onCreate builds the overlay and loads the URL passed as the "loading_URL"
 * extra. Page callbacks that arrive through IWebPageView then switch the overlay between loading,
 * content and error. Several bridge methods store JavaScript callback names, which later Java code
 * calls with evaluateJavascript, for example on the back key or when onNewIntent delivers an
 * address. Leaving the page usually calls syncHomeRefresh and opens the Flutter home route;
 * onDestroy destroys the WebView and sets the field to null.
 */
package com.peltatix.kang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.peltatix.kang.entity.Token;
import com.peltatix.kang.entity.User;
import com.peltatix.kang.utils.Constants;
import com.peltatix.kang.utils.ImagerUtils;
import com.peltatix.kang.utils.MathUtils;
import com.peltatix.kang.webview.HxkInterface;
import com.peltatix.kang.weigth.webconfig.FullscreenHolder;
import com.peltatix.kang.weigth.webconfig.IWebPageView;
import com.peltatix.kang.weigth.webconfig.MyWebChromeClient;
import com.peltatix.kang.weigth.webconfig.MyWebViewClient;
import com.peltatix.kang.widget.ShowToast;
import com.dalsara.share.ShareUtil;
import com.dalsara.share.share.ShareListener;
import com.dalsara.tongue.R;
import com.orhanobut.hawk.Hawk;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class Html5Activity extends Activity implements IWebPageView {
    private RelativeLayout topSide;
    private WebView webView;
    private MyWebChromeClient mWebChromeClient;
    //全屏时视频加载view
    private FrameLayout videoFullView;
    private Context context;

    /**
     * Name of a page JavaScript function registered by back(); while it is non-empty, the next
     * back press calls it once instead of navigating.
     */
    private String pageCallBack;
    /**
     * JavaScript function name stored by selectAddress; onNewIntent calls it with the returned
     * address and then clears it, so one selection triggers one callback.
     */
    private String addressMethod;
    /**
     * Launch URL; close() and syncHomeRefresh choose their behaviour by testing substrings of it
     * ("shoppingCart", "close=1", "messages", "goodsDetails").
     */
    private String mUrl;
    /**
     * Overlay states passed to setState: loading animation, no overlay, or error page with reload.
     */
    private final int STATE_LOADING = 0;
    private final int STATE_CONTENT = 1;
    private final int STATE_ERROR = 2;
    /**
     * URL of the last failed load. onPageStarted clears it, onReceivedError sets it, and
     * onPageFinished compares against it, because a failed load still reports finished and would
     * otherwise replace the error overlay with content.
     */
    private String errorUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setImmersive(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        context = Html5Activity.this;
        setContentView(R.layout.activity_web);
        // initView must run before any setState call, since setState dereferences topSide.
        initView();
        init();
        setState(STATE_LOADING);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The address comes back on a new intent to this activity. It is only delivered if the
        // page registered a callback: with addressMethod "setAddr" and extra {"id":1}, the page
        // runs setAddr({"id":1}). The JSON is inserted unquoted as a JavaScript literal, and a
        // missing extra becomes setAddr(null).
        String addressJson = intent.getStringExtra("address");
        if (StringUtils.isNotEmpty(addressMethod)) {
            runOnUiThread(() -> {
                if (StringUtils.isNotEmpty(addressMethod)) {
                    webView.evaluateJavascript(addressMethod + "(" + addressJson + ")", null);
                    addressMethod = "";
                }
            });
        }
    }

    private void initView() {
        topSide = findViewById(R.id.top_side);
    }

    /**
     * 状态切换
     */
    private void setState(int state) {
        // Sets visibility for every state up front; each branch below then sets it again for its
        // own case.
        topSide.setVisibility(state == STATE_CONTENT ? View.GONE : View.VISIBLE);
        if (state == STATE_LOADING) {
            // Clears the previous overlay so inflated layouts don't stack; with attachToRoot true,
            // inflate returns topSide itself, so findViewById searches the overlay.
            topSide.removeAllViews();
            View view = LayoutInflater.from(context).inflate(R.layout.activity_page_loading, topSide, true);
            LottieAnimationView lottieAnimationView = view.findViewById(R.id.lottie_Loadding_animation);
            // The animation and its images are read from app assets under the flutter_assets
            // folder.
            lottieAnimationView.setImageAssetsFolder("flutter_assets/assets/loading/images");
            lottieAnimationView.setAnimation("flutter_assets/assets/loading/loading.json");
            lottieAnimationView.loop(true);
            lottieAnimationView.playAnimation();
            topSide.setVisibility(View.VISIBLE);
        } else if (STATE_CONTENT == state) {
            topSide.setVisibility(View.GONE);
        } else if (STATE_ERROR == state) {
            topSide.removeAllViews();
            View view = LayoutInflater.from(context).inflate(R.layout.activity_page_error, topSide, true);
            View reloadBt = view.findViewById(R.id.reloadBt);
            reloadBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reload re-requests the current page; onPageStarted also sets the loading
                    // state when the new load begins.
                    webView.reload();
                    setState(STATE_LOADING);
                }
            });
            topSide.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setImmersive(boolean darkMode) {
        // The darkMode argument is ignored; only on API 23 and above are the bars made transparent
        // with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ImmersionBar.with(this).barColor(android.R.color.transparent).statusBarDarkFont(true).navigationBarDarkIcon(true).init();
        }
    }

    //统计消息处理
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                StringUtils.isNotEmpty((String) ((HashMap) msg.obj).get("eventId"));
            }
        }
    };

    protected void init() {
        mUrl = this.getIntent().getStringExtra("loading_URL");
        Log.d("webview", mUrl);
        webView = findViewById(R.id.webview_detail);
        // The clients and the JavaScript bridge must be installed before the first loadUrl, so the
        // first page already has them.
        initWebView();
        if (mUrl != null)
            webView.loadUrl(mUrl);
    }

    //初始化webview
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(false);// 不缩放至屏幕大小
        webSettings.setSupportZoom(false);// 支持缩放，默认为true。是下面那个的前提。
        webSettings.setSaveFormData(true);// 保存表单数据
        // This second setSupportZoom call overrides the false above, so zoom ends up enabled with
        // built-in gestures but no on-screen controls.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//启用内置的缩放装置
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        // Initial scale 100 together with textZoom 100 keeps page layout and text at 100%
        // regardless of system font settings.
        webView.setInitialScale(100);
        webSettings.setJavaScriptEnabled(true);//设置与js交互的权限
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true); //开启 DOM storage API 功能
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//自适应屏幕
        webSettings.setSupportMultipleWindows(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ the WebView blocks HTTP resources on HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setTextZoom(100);  // 修改字体大小，支持按照百分比调整

        //添加webview的拓展处理类
        mWebChromeClient = new MyWebChromeClient(this);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(new MyWebViewClient(this));
        // The page reaches this bridge as window.hxk. Its @JavascriptInterface methods run on a
        // WebView background thread, which is why the methods that touch webView post their work
        // with runOnUiThread.
        webView.addJavascriptInterface(hxkInterface, "hxk");
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindProgressBar() {

    }

    @Override
    public void showVideoFullView() {
        // Requires fullViewAddView to have created videoFullView first; before that the field is
        // null.
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindWebView() {
        webView.setVisibility(View.INVISIBLE);
        topSide.setVisibility(View.GONE);
    }

    @Override
    public void startProgress(int newProgress) {
    }

    @Override
    public void fullViewAddView(View view) {
        // Each call creates a new FullscreenHolder and adds it on top of the window's decor view,
        // covering the whole activity.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        videoFullView = new FullscreenHolder(this);
        videoFullView.addView(view);
        decor.addView(videoFullView);
    }

    @Override
    public void hindVideoFullView() {
        videoFullView.setVisibility(View.GONE);
    }

    /**
     * 开始加载
     */
    @Override
    public void onPageStarted() {
        //设置加载页的状态
        errorUrl = "";
        // Clearing errorUrl here prevents a previous failure from marking this new load as an
        // error in onPageFinished.
        setState(STATE_LOADING);
    }

    /**
     * 重定向后地址、加载完成
     *
     * @param url
     */
    @Override
    public void onPageFinished(String url) {
        Log.d("webc", "123456789  " + url + " 123 " + errorUrl);
        // Trace: loading page U fails, so onReceivedError(U) stores U and shows the error;
        // onPageFinished(U) then matches errorUrl and keeps the error page. A finish for any other
        // URL shows the content.
        if (!url.equals(errorUrl)) {
            //设置加载页的状态
            setState(STATE_CONTENT);
        } else {
            //设置加载页的状态
            setState(STATE_ERROR);
        }
    }


    @Override
    public void onReceivedError(String url) {
        errorUrl = url;
        //设置加载页的状态
        setState(STATE_ERROR);
    }

    @Override
    public void addImageClickListener() {
        // Runs JavaScript in the current page that binds click handlers to every img and li
        // element. Image clicks pass src and has_link to window.injectedObject.imageClick;
        // list-item clicks pass type and item_pk to textClick.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<objs.length;i++)" +
                "{"
                + "objs[i].onclick=function()" +
                "{"
                + "window.injectedObject.imageClick(this.getAttribute(\"src\"),this.getAttribute(\"has_link\"));" +
                "}" +
                "}" +
                "})()");
        webView.loadUrl("javascript:(function(){"
                + "var objs =document.getElementsByTagName(\"li\");"
                + "for(var i=0;i<objs.length;i++)" +
                "{"
                + "objs[i].onclick=function()" +
                "{" +
                "window.injectedObject.textClick(this.getAttribute(\"type\"),this.getAttribute(\"item_pk\"));" +
                "}" +
                "}" +
                "})()");
        // Calls functions javacalljs and javacalljswithargs, which must be defined by the loaded
        // page, the second with a fixed string argument.
        webView.loadUrl("javascript:javacalljs()");
        webView.loadUrl("javascript:javacalljswithargs('android传入到网页里的数据，有参')");
    }

    private HxkInterface hxkInterface = new HxkInterface() {
        @Override
        @JavascriptInterface
        public String getToken() {
            // Hands the page the token held by the Token singleton.
            return Token.getInstance().getToken();
        }

        @JavascriptInterface
        @Override
        public void back(String backMethod) {
            pageCallBack = backMethod;
        }

        @JavascriptInterface
        @Override
        public void goBackOrForward(int position) {
            // Position is a relative step count, negative for back. canGoBackOrForward makes
            // out-of-range steps do nothing, and the null check covers a WebView already released
            // by onDestroy.
            runOnUiThread(() -> {
                if (webView != null) {
                    if (webView.canGoBackOrForward(position)) {
                        webView.goBackOrForward(position);
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void close() {
            // mUrl is dereferenced directly, so this relies on a loading_URL having been supplied.
            // Every path runs syncHomeRefresh, opens the home route and finishes; for shoppingCart
            // pages home is started before finish, otherwise after it.
            if (!mUrl.contains("shoppingCart")) {
                syncHomeRefresh();
                finish();
                FlutterContainerActivity.startFlutter(Html5Activity.this, "kang://wsc.peltatix.com/home");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    syncHomeRefresh();
                    FlutterContainerActivity.startFlutter(Html5Activity.this, "kang://wsc.peltatix.com/home");
                    finish();
                } else {
                    syncHomeRefresh();
                    FlutterContainerActivity.startFlutter(Html5Activity.this, "kang://wsc.peltatix.com/home");
                    finish();
                }
            }

        }

        @Override
        @JavascriptInterface
        public int getActionBarHeight() {

            // Returns the action bar height from ImmersionBar so the page can lay out around it.
            return ImmersionBar.getActionBarHeight(Html5Activity.this);
        }

        @Override
        @JavascriptInterface
        public void selectAddress(String selectAddress, String address) {
            // Stores the callback name, then opens the Flutter route "address/<selectAddress>"
            // with transitions off; the chosen address returns through onNewIntent.
            addressMethod = address;
            FlutterContainerActivity.navigator(Html5Activity.this, "address/" + selectAddress, "transition=false");
            //滑动消失
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        /**
         * 0、1、2、5 跳转首页对应页面（5 对应 3）
         * -1 登录失效
         * 3 同步token
         * 4 清空历史记录
         */
        @JavascriptInterface
        @Override
        public void navigator(int nNum) {
            // Trace: 0, 1 and 2 open home with that tab, and 5 is remapped to navigator=3; each of
            // these finishes this page. -1 clears the token, the stored "userInfo" and User, then
            // prompts for login. 3 syncs the token, 4 clears WebView history on the UI thread, and
            // any other value is ignored.
            if ((nNum >= 0 && nNum < 3) || nNum == 5) {
                nNum = nNum == 5 ? 3 : nNum;
                FlutterContainerActivity.navigator(Html5Activity.this, "home", "navigator=" + nNum);
                // 销毁当前界面
                finish();
            } else if (nNum == -1) {//本地存储清空跳出登录弹框
                Token.getInstance().clear();
                Hawk.delete("userInfo");
                User.clear();
                promptDialog();
            } else if (nNum == 3) { //同步token
                Token.getInstance().sync();
            } else if (nNum == 4) {//清空历史记录
                runOnUiThread(() -> {
                    if (webView != null) {
                        webView.clearHistory();
                    }
                });
            }
        }

        /**
         * 0 none
         * 1 4G
         * 2 Wi-Fi
         */
        @JavascriptInterface
        @Override
        public void getNetWorkTypeInfo(String netCallback) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Defaults to 0, so a missing ConnectivityManager or no active network reports 0.
            // Wi-Fi gives 2, mobile on LTE gives 1, and mobile on any other subtype gives 0; with
            // code 2 the page runs netCallback(2).
            int callbackCode = 0;
            if (connectivityManager != null) {
                NetworkInfo networkInfo =
                        connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType()
                        == ConnectivityManager.TYPE_WIFI) {
                    callbackCode = 2;
                } else if (networkInfo != null && networkInfo.getType()
                        == ConnectivityManager.TYPE_MOBILE && networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                    callbackCode = 1;
                } else {
                    callbackCode = 0;
                }
            }
            String callback = String.valueOf(callbackCode);
            runOnUiThread(() -> webView.evaluateJavascript(netCallback + "(" + callback + ")", null));
        }

        @JavascriptInterface
        @Override
        public void getBabyFoodProduct(String foodProduct) {
            // Passes the page's string to DialogActivity.showDialog with true, exactly like
            // getToFlutter below.
            DialogActivity.showDialog(Html5Activity.this, foodProduct, true);
        }

        @JavascriptInterface
        @Override
        public void getToFlutter(String routeName) {
            DialogActivity.showDialog(Html5Activity.this, routeName, true);
        }

        @JavascriptInterface
        @Override
        public void share(String shareType, String shareCallback, String shareTitle, String bitmapText) {
            // The image arrives as a string and is decoded to a Bitmap before the platform is
            // chosen in initShare.
            Bitmap shareImage = ImagerUtils.convertStringToBitmap(bitmapText);
            initShare(shareImage, shareType, shareTitle, shareCallback);
        }

        /**
         * umeng
         *
         * @param pointType pageEnd 页面结束
         *                  pageStart 页面开始
         *                  event 事件
         */
        @JavascriptInterface
        @Override
        public void getHtmlUMeng(String pointType, String callJson) {
            Gson mGson = new Gson();
            // Gson fills a raw HashMap from the JSON, so numbers in it arrive as Double; a
            // pointType other than the three cases is ignored.
            HashMap callMap = mGson.fromJson(callJson, HashMap.class);
            switch (pointType) {
                case "pageStart":
                    pageStart(callMap);
                    break;
                case "pageEnd":
                    pageEnd(callMap);
                    break;
                case "event":
                    event(callMap);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main looper. Any message it receives shows the share-failed toast; it is sent
     * only from shareFailure.
     */
    private Handler handlerShare = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowToast.defaultToast(context, "分享失败");
        }
    };

    private void initShare(Bitmap shareImage, String type, String shareTitle, String shareCallback) {
        int share;
        // Type codes: "01" maps to ShareUtil.WX, "02" to WX_TIMELINE, "03" to WEIBO and "04" to
        // QQ. Any other value, null included, saves the image to the gallery, toasts the outcome,
        // answers the page with callback(1) and returns without sharing.
        if ("01".equals(type)) {
            share = ShareUtil.WX;
        } else if ("02".equals(type)) {
            share = ShareUtil.WX_TIMELINE;
        } else if ("03".equals(type)) {
            share = ShareUtil.WEIBO;
        } else if ("04".equals(type)) {
            share = ShareUtil.QQ;
        } else {
            if (ImagerUtils.saveBmp2Gallery(context, shareImage)) {
                ShowToast.defaultToast(context, "保存图片成功");
            } else {
                ShowToast.defaultToast(context, "保存图片失败，请稍后重试");
            }
            runOnUiThread(() -> webView.evaluateJavascript(shareCallback + "(1)", null));
            return;
        }
        // Every listener outcome calls shareCallback(1), so the argument doesn't tell the page
        // whether sharing succeeded. notInstall for a platform outside the four known ones returns
        // without calling the page back.
        ShareUtil.shareImage(Html5Activity.this, share, shareImage, shareTitle, new ShareListener() {
            @Override
            public void notInstall(int i) {
                String text;
                if (i == ShareUtil.QQ) {
                    text = "未安装QQ";
                } else if (i == ShareUtil.WX || i == ShareUtil.WX_TIMELINE) {
                    text = "未安装微信";
                } else if (i == ShareUtil.WEIBO) {
                    text = "未安装微博";
                } else {
                    return;
                }
                ShowToast.defaultToast(context, text);
                runOnUiThread(() -> webView.evaluateJavascript(shareCallback + "(1)", null));

            }

            @Override
            public void shareSuccess() {
                runOnUiThread(() -> webView.evaluateJavascript(shareCallback + "(1)", null));
            }

            @Override
            public void shareFailure(String errCode) {
                runOnUiThread(() -> webView.evaluateJavascript(shareCallback + "(1)", null));
                handlerShare.sendMessage(handlerShare.obtainMessage(2, errCode));
            }

            @Override
            public void shareCancel() {
                runOnUiThread(() -> webView.evaluateJavascript(shareCallback + "(1)", null));
            }

            @Override
            public void shareRequest() {
                super.shareRequest();
                runOnUiThread(() -> webView.evaluateJavascript(shareCallback + "(1)", null));
            }
        });
    }

    public FrameLayout getVideoFullView() {
        return videoFullView;
    }

    /**
     * Leaves fullscreen video through the chrome client and restores portrait orientation.
     */
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The two file-chooser request codes go back to the chrome client to complete pending
        // uploads; every other result is handed to ShareUtil.
        if (requestCode == MyWebChromeClient.FILECHOOSER_RESULTCODE) {
            mWebChromeClient.mUploadMessage(intent, resultCode);
        } else if (requestCode == MyWebChromeClient.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            mWebChromeClient.mUploadMessageForAndroid5(intent, resultCode);
        } else {
            // 分享平台的回调
            ShareUtil.handleResult(resultCode, intent);
        }

    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Only the back key is handled; every other key returns false without calling super.
        if (code == KeyEvent.KEYCODE_BACK) {
            return pageBack();
        }
        return false;
    }

    private boolean pageBack() {
        // Back handling in priority order: exit fullscreen video, then the page's one-shot
        // callback, then WebView history, and finally leave to the home route.
        if (mWebChromeClient.inCustomView()) {
            hideCustomView();
            return true;
        }
        if (StringUtils.isNotEmpty(pageCallBack)) {
            // The name is copied and the field cleared before posting, so the callback runs once
            // and the following back press falls through to the next step.
            String pageCallback = pageCallBack;
            pageCallBack = "";
            runOnUiThread(() -> webView.evaluateJavascript(pageCallback + "()", null));
            return true;
        }
        //退出网页
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            // Both version branches do the same thing: refresh home if needed, open home, finish
            // and slide out; the method still returns false here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                syncHomeRefresh();
                FlutterContainerActivity.startFlutter(Html5Activity.this, "kang://wsc.peltatix.com/home");
                finish();
                //滑动消失
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else {
                syncHomeRefresh();
                FlutterContainerActivity.startFlutter(Html5Activity.this, "kang://wsc.peltatix.com/home");
                finish();
                //滑动消失
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView with the activity stops its media and scripts while in the
        // background.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // resumeTimers resumes JavaScript timers for every WebView in the process, not only this
        // one.
        webView.resumeTimers();// 兼容性
        // Portrait is restored unless landscape was requested, so the orientation chosen for
        // fullscreen video is kept.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: detach the WebView from its parent, load an empty page, stop loading,
        // drop both clients, then destroy it. The null checks in bridge lambdas rely on webView
        // being set to null here.
        if (videoFullView != null) {
            videoFullView.removeAllViews();
        }
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);//内容置空 加载一个空的Html页面
            webView.stopLoading();// 如果正在加载，则停止加载
            webView.setWebChromeClient(null);//删除WebVIew的WebChromeClient对象
            webView.setWebViewClient(null); //删除WebVIew的WebViewClient对象，即取消WebViewClient实例
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * @param mContext
     * @param mUrl     H5 页面相对路径，或完整的 http(s) 地址（原样打开）
     * @param isFinish 来自 DialogActivity 时是否关闭它
     */
    public static void loadUrl(Context mContext, String mUrl, Boolean isFinish) {
        Intent intent = new Intent(mContext, Html5Activity.class);
        // Relative paths are prefixed with the configured base and H5 paths, so "order/list"
        // becomes BASE_URL + H5_URL + "order/list", while http(s) URLs are used unchanged.
        intent.putExtra("loading_URL", URLUtil.isNetworkUrl(mUrl) ? mUrl : Constants.getBASE_URL() + Constants.getH5_URL() + mUrl);
        mContext.startActivity(intent);
        if (isFinish && mContext instanceof DialogActivity) ((DialogActivity) mContext).finish();

    }

    public static void loadUrl2(Context mContext, String url) {
        Intent intent = new Intent(mContext, Html5Activity.class);
        intent.putExtra("loading_URL", url);
        // The URL is used as given; FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is
        // not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //同步首页数据刷新
    public void syncHomeRefresh() {
        // Acts only for launch URLs containing "close=1": message pages sync the Flutter home,
        // goods-detail pages reopen FlutterContainerActivity in a new task, and anything else does
        // nothing.
        if (!StringUtils.isEmpty(mUrl) && mUrl.contains("close=1")) {
            if (mUrl.contains("messages")) {
                FlutterContainerActivity.sync(this, "home", "");
            } else if (mUrl.contains("goodsDetails")) {
                Intent i = new Intent(this, FlutterContainerActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                //滑动消失
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }

    }

    public void promptDialog() {
        // Shows the Flutter prompt page with a login-expired message through DialogActivity,
        // passing false.
        DialogActivity.showDialog(this, "kang://wsc.peltatix.com/promptPage?message=您的登录状态已过期，请重新登录", false);
    }

    private void pageStart(HashMap callJson) {
        String tag = (String) callJson.get("viewName");
        // Reads "viewName" from the parsed JSON and posts it as what 1 only when non-empty;
        // obtainMessage on handlerShare just builds the Message, and mhandler.sendMessage
        // retargets it, so mhandler receives it.
        if (StringUtils.isNotEmpty(tag))
            mhandler.sendMessage(handlerShare.obtainMessage(1, tag));
    }

    private void pageEnd(HashMap callJson) {
        String tag = (String) callJson.get("viewName");
        // Same as pageStart but posts what 2 for the end of a page view.
        if (StringUtils.isNotEmpty(tag))
            mhandler.sendMessage(handlerShare.obtainMessage(2, tag));

    }

    private void event(HashMap callMap) {
        // The instanceof check is false for a null map, so a null payload sends nothing.
        if (callMap instanceof HashMap) {
            // 手机号加盐后 MD5 作为统计用户标识
            callMap.put("userId", MathUtils.md5(User.getInstance().getTelephone() + "USER_ID_SALT"));
            mhandler.sendMessage(handlerShare.obtainMessage(3, callMap));
        }
    }
}
