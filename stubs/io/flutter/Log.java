// Stand-in for the Flutter embedding (io.flutter), which no registry serves and which cannot run here.
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
