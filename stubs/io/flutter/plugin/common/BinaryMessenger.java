// Stand-in for the Flutter embedding (io.flutter): the messenger between native code and the Dart
// side, which the stand-in plays (see DartExecutor). Messages are method calls, not encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native code sends a call to Dart. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
