/*
 * Maps remote method names that HttpPlugin's "post" receives to extension classes it loads by
 * reflection.
 */
package com.peltatix.kang.plugin;

import java.util.HashMap;

public class PluginConstants {
    public final static HashMap<String, String> pluginMthod = new HashMap<String, String>() {{
        put("hxk.bdg.wechat.unbind", "com.peltatix.kang.plugin.extension.WxUnbind");
        put("hxk.bdg.binding.phone", "com.peltatix.kang.plugin.extension.BindPhone");
    }};
}
