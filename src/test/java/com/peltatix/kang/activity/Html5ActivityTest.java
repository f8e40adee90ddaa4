/*
 * Tests the web page screen and its JavaScript bridge. loadUrl builds the page URL and shows
 * loading, content and error states. The bridge registered as "hxk" answers the page. The back key
 * steps through fullscreen video, the page's own handler, history and home. A file chooser result
 * is handed back to the page. Most tests call open, which keeps the launcher and the page's
 * controller in fields, so later intents can reach the page through newIntent and the launcher's
 * Dart channels stay reachable.
 */
package com.peltatix.kang.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsara.tongue.AppTestCase;
import com.dalsara.tongue.R;
import com.orhanobut.hawk.Hawk;
import com.peltatix.kang.entity.Token;
import com.peltatix.kang.utils.Constants;
import com.peltatix.kang.webview.HxkInterface;
import com.peltatix.kang.weigth.webconfig.MyWebChromeClient;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class Html5ActivityTest extends AppTestCase {
    private FlutterContainerActivity launcher;
    private ActivityController<Html5Activity> controller;

    private Html5Activity open(String path) {
        launcher = launch();
        Html5Activity.loadUrl(launcher, path, false);
        controller = Robolectric.buildActivity(Html5Activity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // The page exists only after building from the launcher's recorded intent, since loadUrl
        // just starts one.
        return controller.get();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webview_detail);
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf(webView(page));
    }

    private static HxkInterface hxk(Activity page) {
        // Reads back the object the page registered as a JavaScript interface under "hxk".
        return (HxkInterface) web(page).getJavascriptInterface("hxk");
    }

    private static boolean back(Activity page) {
        // Sends only the down event through onKeyDown; the result says whether the page took the
        // press.
        return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadUrlShowsLoadingContentAndErrorStates() {
        launcher = launch();
        DialogActivity.showDialog(launcher, "kang://app.example/d", false);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        Html5Activity.loadUrl(dialog, "goods?id=1", true);
        // With true as the last argument, loadUrl finishes the calling dialog as it starts the
        // page.
        assertTrue(dialog.isFinishing());
        Html5Activity page = Robolectric.buildActivity(Html5Activity.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
        // The expected URL joins the base URL, the H5 prefix and the path as given, query
        // included.
        String url = Constants.getBASE_URL() + Constants.getH5_URL() + "goods?id=1";
        assertEquals(url, web(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(page).getSettings().getMixedContentMode());
        View topSide = page.findViewById(R.id.top_side);
        // Until the page finishes, the top bar is visible and the loading animation is present.
        assertTrue(topSide.getVisibility() == View.VISIBLE && page.findViewById(R.id.lottie_Loadding_animation) != null);

        WebViewClient client = web(page).getWebViewClient();
        client.onPageFinished(webView(page), url);
        // A clean finish hides the top bar; an error between start and finish keeps it shown with
        // the reload button.
        assertEquals(View.GONE, topSide.getVisibility());
        client.onPageStarted(webView(page), url, null);
        client.onReceivedError(webView(page), -2, "offline", url);
        client.onPageFinished(webView(page), url);
        assertEquals(View.VISIBLE, topSide.getVisibility());
        View reload = page.findViewById(R.id.reloadBt);
        reload.performClick();
        assertEquals(1, web(page).getReloadInvocations());
        // One click reloads once and swaps the reload button back for the loading animation.
        assertTrue(page.findViewById(R.id.lottie_Loadding_animation) != null && page.findViewById(R.id.reloadBt) == null);
    }

    @Test
    public void bridgeAnswersThePage() {
        // Values placed in Hawk before the page opens are what getToken returns.
        Hawk.put(Token.TOKEN, "tk");
        Hawk.put(Token.SECRET_KEY, "sk");
        Html5Activity page = open("mine");
        HxkInterface hxk = hxk(page);
        assertEquals("tk", hxk.getToken());
        network(ConnectivityManager.TYPE_WIFI, 0);
        hxk.getNetWorkTypeInfo("net");
        // getNetWorkTypeInfo evaluates the named function with a code: Wi-Fi gives 2, mobile LTE
        // gives 1 and mobile EDGE gives 0.
        assertEquals("net(2)", web(page).getLastEvaluatedJavascript());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        hxk.getNetWorkTypeInfo("net");
        assertEquals("net(1)", web(page).getLastEvaluatedJavascript());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        hxk.getNetWorkTypeInfo("net");
        assertEquals("net(0)", web(page).getLastEvaluatedJavascript());

        hxk.getToFlutter("kang://app.example/coupon");
        // getToFlutter and getBabyFoodProduct both open a Flutter screen whose initial_route extra
        // is the given route.
        assertEquals("kang://app.example/coupon", shadowOf(page).getNextStartedActivity().getStringExtra("initial_route"));
        hxk.getBabyFoodProduct("kang://app.example/food");
        assertEquals("kang://app.example/food", shadowOf(page).getNextStartedActivity().getStringExtra("initial_route"));
        // The analytics calls are only checked not to throw.
        hxk.getHtmlUMeng("pageStart", "{\"viewName\":\"mine\"}");
        hxk.getHtmlUMeng("event", "{\"eventId\":\"buy\"}");
        hxk.getHtmlUMeng("pageEnd", "{\"viewName\":\"mine\"}");
        hxk.navigator(4);
        // navigator(4) clears the web view's history.
        assertTrue(web(page).wasClearHistoryCalled());

        // Opens the Flutter address page at "address/edit" and keeps "onAddress" as the callback
        // name.
        hxk.selectAddress("edit", "onAddress");
        Intent toAddress = shadowOf(page).getNextStartedActivity();
        assertEquals("address/edit", toAddress.getStringExtra(FlutterContainerActivity.PUSH_PAGE));
        // Dart's selectAddress makes the launcher start an intent; delivered to the page, it
        // evaluates onAddress with the JSON argument.
        dart(launcher).call("com.peltatix.kang/user", "selectAddress", "{\"id\":7}");
        Intent back = shadowOf(launcher).getNextStartedActivity();
        controller.newIntent(back);
        assertEquals("onAddress({\"id\":7})", web(page).getLastEvaluatedJavascript());
        hxk.getNetWorkTypeInfo("net");
        // Delivering the same intent a second time evaluates nothing new, so the last script is
        // still net(0).
        controller.newIntent(back);
        assertEquals("net(0)", web(page).getLastEvaluatedJavascript());

        // navigator(5) starts home with navigator=3 as its parameter and finishes the page.
        hxk.navigator(5);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals("home", home.getStringExtra(FlutterContainerActivity.PUSH_PAGE));
        assertEquals("navigator=3", home.getStringExtra(FlutterContainerActivity.PUSH_PARAM));
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeSessionNavigatorsAndClose() {
        launcher = launch();
        signIn(launcher, "13900000009");
        Html5Activity page = open("mine");
        // The request count taken first lets the test wait for the request that navigator(3)
        // starts for the signed-in session.
        int before = server.requests().size();
        hxk(page).navigator(3);
        await(() -> server.requests().size() > before);
        // navigator(-1) clears the stored token and opens a Flutter screen whose route contains
        // promptPage.
        hxk(page).navigator(-1);
        assertNull(Hawk.get(Token.TOKEN));
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("initial_route").contains("promptPage"));
        // close starts the launcher at the home route and finishes the page.
        hxk(page).close();
        assertEquals("kang://wsc.peltatix.com/home", shadowOf(page).getNextStartedActivity().getStringExtra("route"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyLeavesVideoThenCallsThePageThenHistoryThenHome() {
        Html5Activity page = open("video");
        WebChromeClient chrome = web(page).getWebChromeClient();
        View video = new View(page);
        AtomicReference<Boolean> hidden = new AtomicReference<>(false);
        // Showing a custom view hides the web view and shows the fullscreen holder; the lambda
        // records when the page hides the view again.
        chrome.onShowCustomView(video, () -> hidden.set(true));
        assertEquals(View.INVISIBLE, webView(page).getVisibility());
        assertEquals(View.VISIBLE, page.getVideoFullView().getVisibility());
        // The first back only leaves the video and restores the web view.
        assertTrue(back(page));
        assertTrue(hidden.get());
        assertEquals(View.GONE, page.getVideoFullView().getVisibility());
        assertEquals(View.VISIBLE, webView(page).getVisibility());

        // With a handler name set, the next back evaluates that function.
        hxk(page).back("onBack");
        assertTrue(back(page));
        assertEquals("onBack()", web(page).getLastEvaluatedJavascript());
        web(page).setCanGoBack(true);
        // When the web view can go back, the press goes back once in its history.
        assertTrue(back(page));
        assertEquals(1, web(page).getGoBackInvocations());
        web(page).setCanGoBack(false);
        // With no history, the press starts home and finishes the page.
        back(page);
        assertEquals("kang://wsc.peltatix.com/home", shadowOf(page).getNextStartedActivity().getStringExtra("route"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        Html5Activity page = open("upload");
        WebChromeClient chrome = web(page).getWebChromeClient();
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // The chooser is started for a result; an OK result with data reaches the callback as a
        // one-element array.
        chrome.onShowFileChooser(webView(page), picked::set, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get());

        AtomicReference<Uri> old = new AtomicReference<>(file);
        ((MyWebChromeClient) chrome).openFileChooser((ValueCallback<Uri>) old::set, "image/*", "");
        assertEquals(MyWebChromeClient.FILECHOOSER_RESULTCODE, shadowOf(page).getNextStartedActivityForResult().requestCode);
        page.onActivityResult(MyWebChromeClient.FILECHOOSER_RESULTCODE, Activity.RESULT_CANCELED, null);
        assertNull(old.get());
    }
}
