// Stand-in for the Flutter embedding (io.flutter): keeps the view factories, and lets a run create
// a view of a registered type as the Dart side would.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public PlatformViewRegistry(Context context) {
        this.context = context;
    }

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public boolean isRegistered(String viewTypeId) {
        return factories.containsKey(viewTypeId);
    }

    /** The Dart side creates a platform view of that type with creation params and an id. */
    public PlatformView createView(String viewTypeId, int viewId, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("no factory for " + viewTypeId);
        }
        return factory.create(context, viewId, creationParams);
    }
}
