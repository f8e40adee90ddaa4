// Stand-in for the Flutter embedding (io.flutter): nothing is rendered, so there is no view to
// attach platform views to.
package io.flutter.embedding.engine.platform;

import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;

public class PlatformViewsController {
    private final PlatformViewRegistry registry;
    private boolean attached = true;

    public PlatformViewsController(Context context) {
        registry = new PlatformViewRegistry(context);
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public void detachFromView() {
        attached = false;
    }

    public boolean isAttached() {
        return attached;
    }
}
