/*
 * Sends Flutter network requests through KangHttpUtils and answers each result later from a
 * KangCallback. "post" first looks up the map's "method" in PluginConstants and runs the matching
 * PluginExtension built by reflection, or falls back to the generic Post. Several callbacks reply
 * only while the activity is neither finishing nor destroyed. A successful sign-in saves the token
 * and secret key in Hawk under the "flutter_" prefix that HawkPlugin reads.
 */
package com.peltatix.kang.plugin;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.gson.internal.LinkedTreeMap;
import com.peltatix.kang.okhttp.KangCallback;
import com.peltatix.kang.okhttp.KangHttpUtils;
import com.peltatix.kang.plugin.extension.Post;
import com.orhanobut.hawk.Hawk;

import io.flutter.Log;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

public class HttpPlugin implements io.flutter.embedding.engine.plugins.FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.peltatix.kang/http";
    private MethodChannel channel;
    private Activity activity;

    public HttpPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull Result result) {
        if ("post".equals(methodCall.method)) {
            // "post" needs a map with a non-empty "method". If the key is absent, method stays ""
            // and -1 is sent.
            if (methodCall.arguments instanceof HashMap) {
                HashMap arguments = (HashMap) methodCall.arguments;
                String method = "";
                if (arguments.containsKey("method")) {
                    method = String.valueOf(arguments.get("method"));
                }
                if (StringUtils.isNotEmpty(method)) {
                    // A registered name is loaded by class name, checked as a PluginExtension
                    // subclass, built through its public (Activity, Object, Result) constructor
                    // and run. A reflection failure or a class that is not a subclass falls
                    // through to the generic Post.
                    if (PluginConstants.pluginMthod.containsKey(method)) {
                        String pluginClassPath = PluginConstants.pluginMthod.get(method);
                        try {
                            @SuppressWarnings("unchecked")
                            Class<PluginExtension> pluginExtension = (Class<PluginExtension>) Class.forName(pluginClassPath);
                            // The cast above is unchecked, so this test is what guarantees the
                            // loaded class is a PluginExtension before it is built.
                            if (PluginExtension.class.isAssignableFrom(Class.forName(pluginClassPath))) {
                                Constructor constructor = pluginExtension.getConstructor(Activity.class, Object.class, Result.class);
                                PluginExtension instance = (PluginExtension) constructor.newInstance(activity, arguments, result);
                                instance.run();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    new Post(activity, arguments, result).run();
                } else {
                    ResultCatcher.success(result, -1);
                }
            } else {
                ResultCatcher.success(result, -1);
            }
        } else if ("postString".equals(methodCall.method)) {
            if (methodCall.arguments instanceof HashMap) {
                HashMap arguments = (HashMap) methodCall.arguments;
                String uri = "";
                if (arguments.containsKey("url")) {
                    uri = String.valueOf(arguments.get("url"));
                }
                // A missing or empty "url" gets -1. "params" is sent as its string form, or ""
                // when absent.
                if (!StringUtils.isNotEmpty(uri)) {
                    ResultCatcher.success(result, -1);
                    return;
                }
                String paramas = "";
                if (arguments.containsKey("params")) {
                    paramas = String.valueOf(arguments.get("params"));
                }
                // An empty response replies 0, an object or map replies with the data, and a
                // failure replies with an error whose code is the request id. Each reply is
                // skipped once the activity is finishing or destroyed.
                KangHttpUtils.postString(uri, paramas, new KangCallback() {
                    @Override
                    protected void responseNull(int code) {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            ResultCatcher.success(result, 0);
                        }
                    }

                    @Override
                    protected void responseObject(Object data, int code) {
                        super.responseObject(data, code);
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            ResultCatcher.success(result, data);
                        }
                    }
                    @Override
                    protected void responseMap(LinkedTreeMap data, int code) {
                        super.responseMap(data, code);
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            ResultCatcher.success(result, data);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            ResultCatcher.error(result, String.valueOf(id), null, null);
                        }
                    }
                });
            } else {
                ResultCatcher.success(result, -1);
            }
        } else if ("postStatistical".equals(methodCall.method)) {
            HashMap arguments = (HashMap) methodCall.arguments;
            String pageActionId = "";
            if (arguments.containsKey("pageActionId")) {
                pageActionId = String.valueOf(arguments.get("pageActionId"));
            }
            // The statistics request is fired and 0 is sent at once, without waiting for the
            // server. A missing or empty id gets -1.
            if (StringUtils.isNotEmpty(pageActionId)) {
                KangHttpUtils.postStatistical(pageActionId);
            } else {
                ResultCatcher.success(result, -1);
                return;
            }
            ResultCatcher.success(result, 0);
        } else if ("get".equals(methodCall.method)) {
            // Accepted but not handled; no reply is sent.
        } else if ("signIn".equals(methodCall.method)
                || "bindPhone".equals(methodCall.method)) {
            // Both methods use the same sign-in request and differ only in the arguments the map
            // holds.
            if (methodCall.arguments instanceof HashMap) {
                signIn(result, (HashMap) methodCall.arguments);
            } else {
                ResultCatcher.success(result, -1);
            }
        } else if ("uploadFile".equals(methodCall.method)) {
            String type = methodCall.argument("type");
            String files = methodCall.argument("files");
            if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(files)) {
                List<File> fileList = new ArrayList<>();
                // "files" is a comma-separated list of paths. For "a.jpg,,b.jpg" where only a.jpg
                // exists, one file is uploaded, because empty entries and missing files are
                // dropped, and -1 is sent if none remain.
                for (String f : files.split(",")) {
                    if (StringUtils.isNotEmpty(f)) {
                        File file = new File(f);
                        if (file.exists()) {
                            fileList.add(file);
                        }
                    }
                }
                if (fileList.size() > 0) {
                    uploadFile(result, type, fileList);
                } else {
                    ResultCatcher.success(result, -1);
                }
            } else {
                ResultCatcher.success(result, -1);
            }
        } else if ("postFileTongueImage".equals(methodCall.method)) {
            // The path is read from "pathImage". A failure replies with -1 through success, not
            // through an error reply.
            KangHttpUtils.tongue(((HashMap) methodCall.arguments).get("pathImage").toString(), new KangCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    ResultCatcher.success(result, -1);
                }

                @Override
                protected void responseObject(Object data, int code) {
                    super.responseObject(data, code);
                    String uri = data.toString();
                    Log.d("kang----------------", uri);
                    // Reply with the last path segment of the returned address
                    String fid = uri.substring(uri.lastIndexOf('/') + 1);
                    // For data "files/img/abc123" the reply is "abc123". Data with no '/' is sent
                    // whole, because lastIndexOf returns -1 and the substring starts at 0.
                    ResultCatcher.success(result, fid);
                }
            });
        } else {
            result.notImplemented();
        }
    }

    /**
     * Posts the files to "tongue/upload/<type>" and replies with the string form of the returned
     * data. An error reply is sent only while the activity is alive.
     */
    private void uploadFile(Result imageResult, String type, List<File> fileList) {
        KangHttpUtils.postFiles("tongue/upload/" + type, fileList, new KangCallback() {
            @Override
            protected void responseObject(Object data, int code) {
                super.responseObject(data, code);
                String uri = String.valueOf(data);
                ResultCatcher.success(imageResult, uri);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ResultCatcher.error(imageResult, String.valueOf(id), null, null);
                }
            }
        });
    }


    /**
     * Builds positional arguments in the order phone, verificationCode, bindKey. A missing key
     * shifts the later values forward, so with no phone the code becomes the first element.
     * bindKey is added only when its string form is non-empty.
     */
    private void signIn(Result result, HashMap arguments) {
        if (arguments != null) {
            List<String> list = new ArrayList<>();
            if (arguments.containsKey("phone")) {
                list.add(String.valueOf(arguments.get("phone")));
            }
            if (arguments.containsKey("verificationCode")) {
                list.add(String.valueOf(arguments.get("verificationCode")));
            }
            if (arguments.containsKey("bindKey")) {
                if (StringUtils.isNotEmpty(String.valueOf(arguments.get("bindKey")))) {
                    list.add(String.valueOf(arguments.get("bindKey")));
                }
            }
            KangHttpUtils.signIn(new KangCallback() {
                @Override
                protected Object parseResponseBody(String responseText) {
                    return -1;
                }

                @Override
                protected void responseMap(LinkedTreeMap data, int code) {
                    super.responseMap(data, code);
                    // A map reply counts as success only if it has state, a non-empty token and a
                    // non-empty secret_key, and state starts with 0 or 1. The credentials are then
                    // saved, and the reply is the first digit, so state "10" gives 1. A map that
                    // fails these checks gets no reply from this branch.
                    if (data.containsKey("state")
                            && data.containsKey("token")
                            && data.containsKey("secret_key")
                            && StringUtils.isNotEmpty(String.valueOf(data.get("token")))
                            && StringUtils.isNotEmpty(String.valueOf(data.get("secret_key")))
                            && (String.valueOf(data.get("state")).startsWith("0")
                            || String.valueOf(data.get("state")).startsWith("1"))) {
                        Hawk.put("flutter_token", String.valueOf(data.get("token")));
                        Hawk.put("flutter_secretKey", String.valueOf(data.get("secret_key")));
                        ResultCatcher.success(result, Integer.valueOf(String.valueOf(data.get("state")).substring(0, 1)));
                    }
                }

                @Override
                protected void responseNull(int code) {
                    super.responseNull(code);
                }

                @Override
                protected void responseObject(Object data, int code) {
                    super.responseObject(data, code);
                    // Any non-map object is passed back to Dart as it is.
                    ResultCatcher.success(result, data);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    ResultCatcher.error(result, String.valueOf(id), null, null);
                }
            }, list.toArray(new String[list.size()]));
        } else {
            ResultCatcher.success(result, -1);
        }
    }

}
