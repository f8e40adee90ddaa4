/*
 * Tests the http and user channels of a launched FlutterContainerActivity against a test server.
 * It covers sign-in and phone binding, gateway posts and their local side effects, plain posts,
 * statistics reports, uploads, user refresh, sign-out, and token renewal or loss. Session state is
 * kept in two places, Hawk keys with the flutter_ prefix and the User and Token singletons, and
 * the tests check both. Effects the channel completes later are checked only after await sees
 * them. Each test signs in with a phone number of its own.
 */
package com.peltatix.kang.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalsara.tongue.AppTestCase;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.peltatix.kang.activity.FlutterContainerActivity;
import com.peltatix.kang.entity.Token;
import com.peltatix.kang.entity.User;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;

public class HttpChannelTest extends AppTestCase {
    private static final String HTTP = "com.peltatix.kang/http";
    private static final String USER = "com.peltatix.kang/user";

    @Test
    public void signInStoresTheSessionAndAnswersTheState() throws Exception {
        FlutterContainerActivity launcher = launch();
        // signIn answers 1 for a phone the server had not seen; the repeat at the end answers 0
        // for the now-known account.
        assertEquals(1, call(launcher, HTTP, "signIn", map("phone", "13900000001", "verificationCode", "1234")).value);
        // Phone and code travel in the request path, not the body.
        assertTrue(server.requests().contains("POST /tongue/login/13900000001/1234"));
        assertEquals("official", server.account("13900000001").origin);
        // The session token and secret key are stored in Hawk under the flutter_ prefix.
        assertEquals(server.account("13900000001").token, Hawk.get("flutter_token"));
        assertEquals(server.account("13900000001").secretKey, Hawk.get("flutter_secretKey"));
        assertEquals(0, call(launcher, HTTP, "signIn", map("phone", "13900000001", "verificationCode", "1234")).value);

        // Performs a WeChat login for an unknown code directly over OkHttp. Its data holds a
        // bindKey, which bindPhone then uses to tie that WeChat code to a new phone.
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "tongue/wechat/login/wx42").build()).execute().body().string();
        String bindKey = (String) ((Map<?, ?>) new Gson().fromJson(body, Map.class).get("data")).get("bindKey");
        assertEquals(1, call(launcher, HTTP, "bindPhone", map("phone", "13900000002", "verificationCode", "5678", "bindKey", bindKey)).value);
        assertEquals("wx42", server.account("13900000002").wechat);
        assertEquals(server.account("13900000002").token, Hawk.get("flutter_token"));
    }

    @Test
    public void postGoesThroughTheGatewayAndItsExtensions() {
        FlutterContainerActivity launcher = launch();
        // Without a session, post answers a no-account code and sends nothing to the server, which
        // the unchanged request count shows.
        int before = server.requests().size();
        DartExecutor.Reply noAccount = call(launcher, HTTP, "post", map("method", "hxk.bdg.user.select"));
        assertEquals("没有账号信息", noAccount.code);
        assertEquals(before, server.requests().size());
        // A post without a method answers -1.
        assertEquals(-1, call(launcher, HTTP, "post", map("params", "{}")).value);

        signIn(launcher, "13900000003");
        Map<?, ?> profile = (Map<?, ?>) call(launcher, HTTP, "post", map("method", "hxk.bdg.user.select")).value;
        assertEquals("13900000003", profile.get("telephone"));
        // An unknown gateway method passes the server's sub-code and message back as the reply's
        // code and message.
        DartExecutor.Reply unknown = call(launcher, HTTP, "post", map("method", "hxk.bdg.nothing"));
        assertEquals("40001", unknown.code);
        assertEquals("未知方法: hxk.bdg.nothing", unknown.message);

        // A successful phone binding also updates the telephone of the local User.
        assertEquals(0, call(launcher, HTTP, "post", map("method", "hxk.bdg.binding.phone", "params", map("phone", "13900000004"))).value);
        assertEquals("13900000004", User.getInstance().getTelephone());
        assertNotNull(server.account("13900000004"));

        // The bind method is named wecahtbind as it stands; it answers the new WeChat name.
        assertEquals("wx_w1", call(launcher, HTTP, "post", map("method", "hxk.bdg.wechat.wecahtbind", "params", map("code", "w1"))).value);
        // Sets the local name so that the unbind below can be seen clearing it.
        User.getInstance().setWechatName("wx_w1");
        assertEquals(0, call(launcher, HTTP, "post", map("method", "hxk.bdg.wechat.unbind")).value);
        assertNull(User.getInstance().getWechatName());
        // A second unbind fails with 40004 because nothing is bound anymore.
        assertEquals("40004", call(launcher, HTTP, "post", map("method", "hxk.bdg.wechat.unbind")).code);
    }

    @Test
    public void postStringAndStatistics() {
        FlutterContainerActivity launcher = launch();
        // postString posts to a path relative to the base address and answers the data part; state
        // 1 marks a new account.
        Map<?, ?> data = (Map<?, ?>) call(launcher, HTTP, "postString", map("url", "tongue/login/13900000005/1234", "params", "")).value;
        assertEquals("1", data.get("state"));
        // A route the server lacks answers code 0; a call without a url answers -1.
        assertEquals("0", call(launcher, HTTP, "postString", map("url", "missing/route")).code);
        assertEquals(-1, call(launcher, HTTP, "postString", map("params", "{}")).value);

        signIn(launcher, "13900000006");
        // postStatistical answers 0 at once, but the report reaches the server later, hence the
        // await; it carries the stored token.
        assertEquals(0, call(launcher, HTTP, "postStatistical", map("pageActionId", "home_open")).value);
        await(() -> !server.reports().isEmpty());
        assertEquals("home_open", server.reports().get(0).get("pageActionId"));
        assertEquals(Hawk.get("flutter_token"), server.reports().get(0).get("token"));
        assertEquals(-1, call(launcher, HTTP, "postStatistical", map()).value);
    }

    private static File image(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file holds text naming it, so uploaded bytes can be compared as a string.
            out.write(("image " + name).getBytes());
        }
        return file;
    }

    @Test
    public void uploadsAnswerTheirAddresses() throws Exception {
        FlutterContainerActivity launcher = launch();
        File a = image("a.jpg");
        // The empty entry and the missing file are skipped, so the reply is the single address of
        // a.jpg.
        String files = a.getPath() + ",," + new File(app().getCacheDir(), "gone.jpg").getPath();
        String address = (String) call(launcher, HTTP, "uploadFile", map("type", "face", "files", files)).value;
        assertTrue(address.startsWith(server.baseUrl() + "files/face/"));
        assertEquals("image a.jpg", new String(server.uploads().get(address.substring(server.baseUrl().length()))));
        assertEquals(-1, call(launcher, HTTP, "uploadFile", map("type", "face", "files", "/none.jpg")).value);

        // The tongue image upload answers a file id that keeps the .png extension.
        String fid = (String) call(launcher, HTTP, "postFileTongueImage", map("pathImage", image("t.png").getPath())).value;
        assertTrue(fid.endsWith(".png"));
        assertTrue(server.uploads().containsKey("files/tongue/" + fid));
    }

    @Test
    public void userChannelGetsSyncsAndSignsOut() {
        FlutterContainerActivity launcher = launch();
        signIn(launcher, "13900000007");
        server.account("13900000007").profile.put("nickname", "Ming");
        // getUser with false answers the stored user without asking the server, so the nickname
        // set on the server is absent.
        assertFalse(((String) call(launcher, USER, "getUser", false).value).contains("Ming"));
        // a refused user query still answers, and the next one refreshes
        String secretKey = Token.getInstance().getSecretKey();
        Token.getInstance().setSecretKey("wrong");
        assertFalse(((String) call(launcher, USER, "getUser", true).value).contains("Ming"));
        Token.getInstance().setSecretKey(secretKey);
        // A birthday sent as epoch milliseconds arrives in User as a Long.
        server.account("13900000007").profile.put("birthday", 946684800000L);
        assertTrue(((String) call(launcher, USER, "getUser", true).value).contains("\"nickname\":\"Ming\""));
        assertEquals(Long.valueOf(946684800000L), User.getInstance().getBirthday());

        // syncUser writes to the server and to the local User; sex sent as "2" becomes the int 2.
        assertEquals(0, call(launcher, USER, "syncUser", map("nickname", "Hong", "sex", "2")).value);
        assertEquals("Hong", server.account("13900000007").profile.get("nickname"));
        assertEquals("Hong", User.getInstance().getNickname());
        assertEquals(2, User.getInstance().getSex());

        // signOut removes the flutter_ keys except flutter_pact_mark, sets kangPageName to
        // official, and clears Token and User.
        Hawk.put("flutter_pact_mark", "agreed");
        Hawk.put("flutter_other", "x");
        assertEquals(0, call(launcher, USER, "signOut", null).value);
        assertEquals("agreed", Hawk.get("flutter_pact_mark"));
        assertEquals("official", Hawk.get("kangPageName"));
        assertFalse(Hawk.contains("flutter_other"));
        assertTrue(Token.getInstance().needSign());
        assertNull(User.getInstance().getNickname());
    }

    @Test
    public void lostSessionPromptsAndExpiredTokenIsRenewed() {
        FlutterContainerActivity launcher = launch();
        signIn(launcher, "13900000008");
        String old = Hawk.get("flutter_token");
        // Once the token expires, the next post renews it in the background and stores the
        // server's new token.
        server.expire(old);
        call(launcher, HTTP, "post", map("method", "hxk.bdg.user.select"));
        await(() -> !old.equals(Hawk.get("flutter_token")));
        assertEquals(server.account("13900000008").token, Hawk.get("flutter_token"));

        Hawk.put("flutter_pact_mark", "agreed");
        // A token the server does not know ends the session: the token leaves Hawk, the pact mark
        // stays, and the sign-out dialog route is pushed to Flutter.
        Token.getInstance().setToken("forged");
        call(launcher, HTTP, "post", map("method", "hxk.bdg.user.select"));
        await(() -> !Hawk.contains("flutter_token"));
        assertEquals("agreed", Hawk.get("flutter_pact_mark"));
        assertEquals("official", Hawk.get("kangPageName"));
        await(() -> launcher.getFlutterEngine().getNavigationChannel().getPushedRoutes().contains("kang://app.example/push?page=signOutDialog"));
    }
}
