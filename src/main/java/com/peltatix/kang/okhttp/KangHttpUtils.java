/*
 * Static helpers that send the app's requests through OkHttpUtils builders, each finishing in a
 * KangCallback. post wraps a method name and JSON-encoded parameters in HttpParams and posts the
 * map as JSON. The other helpers post raw strings, multipart files or a GET. Sign-in calls add the
 * page name kept in Hawk as the origin.
 */
package com.peltatix.kang.okhttp;

import android.util.Log;

import com.google.gson.Gson;
import com.peltatix.kang.entity.HttpParams;
import com.peltatix.kang.entity.Token;
import com.peltatix.kang.okhttp.builder.PostFormBuilder;
import com.peltatix.kang.utils.Constants;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.apache.commons.lang3.StringUtils;

public class KangHttpUtils {

    public static void post(String method, Object p, KangCallback callback) {
        // When the token needs a sign-in, the request is dropped and the callback is never called.
        if (Token.getInstance().needSign())
            return;
        HttpParams params = new HttpParams();
        if (p == null)
            params.init(method, "{}");
        else
            params.init(method, new Gson().toJson(p));
        post(params, callback);
    }

    public static void postStatistical(String pageId) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", Token.getInstance().getToken());
        map.put("pageActionId", pageId);
        // Sent with a null callback, so the caller gets no result.
        postString(Constants.getREPORT_URL() + "statistics/report", new Gson().toJson(map), null);
    }

    public static void post(HttpParams httpParams, KangCallback callback) {
        Log.d("KangCallback", new Gson().toJson(httpParams.getMap()));
        OkHttpUtils.postString().mediaType(MediaType.parse("application/json; charset=utf-8")).content(new Gson().toJson(httpParams.getMap())).build().execute(callback);
    }

    public static void postString(String url, String s, KangCallback callback) {
        // the body may carry the token or login codes, so only the url is logged
        Log.d("KangCallback", url);
        OkHttpUtils.postString().url(url).content(StringUtils.isEmpty(s) ? "" : s).build().execute(callback);
    }

    public static void postFiles(String type, List<File> files, KangCallback callback) {
        // An empty or null list returns without calling the callback.
        if (files == null || files.size() == 0)
            return;
        PostFormBuilder builder = OkHttpUtils.post().url(type);
        int fileNum = 0;
        for (File file : files) {
            if (file != null && file.exists()) {
                fileNum++;
                // Each part is named from a fixed prefix plus the file's extension, so photo.jpg
                // is sent as filename.jpg.
                builder.addFile("fileName", "filename" + file.getName().substring(file.getName().lastIndexOf(".")), file);
            }
        }
        if (fileNum > 0)
            builder.build().execute(callback);
        else
            callback.onError(null, new Exception("no files"), 1);
    }

    public static void postFile(String type, File file, KangCallback callback) {
        List<File> files = new ArrayList<>();
        // A null file is passed on and then skipped by postFiles, which ends in the no-files
        // error.
        files.add(file);
        postFiles(type, files, callback);
    }

    public static void tongue(String url, KangCallback callback) {
        // The url argument is used as the path of a local file to upload.
        postFile("tongue/tongue/cutImage", new File(url), callback);
    }

    public static void signIn(KangCallback callback, String... s) {
        String pageName = Hawk.get("kangPageName");
        // Exactly two values go into the path as its two segments. Any other count is read as
        // phone, code and bind key, so at least three are then needed.
        if (s.length == 2) {
            postString(MessageFormat.format("tongue/login/{0}/{1}?origin=" + pageName, s[0], s[1]), "", callback);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("phone", s[0]);
            params.put("code", s[1]);
            params.put("bindKey", s[2]);
            params.put("origin", pageName);
            postString("tongue/login/bindphone", new Gson().toJson(params), callback);
        }
    }

    public static void signWx(String s, KangCallback callback) {
        OkHttpUtils.get().url(MessageFormat.format("tongue/wechat/login/{0}", s)).build().execute(callback);
    }
}
