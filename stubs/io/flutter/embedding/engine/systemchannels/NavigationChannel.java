// Stand-in for the Flutter embedding (io.flutter): keeps the routes that native code set and
// pushed, in order, for the Dart side that the stand-in plays.
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayList;
import java.util.List;

public class NavigationChannel {
    private String initialRoute;
    private final List<String> pushedRoutes = new ArrayList<>();

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }

    public void pushRoute(String route) {
        pushedRoutes.add(route);
    }

    public String getInitialRoute() {
        return initialRoute;
    }

    public List<String> getPushedRoutes() {
        return pushedRoutes;
    }
}
