// Stand-in for the Flutter embedding (io.flutter): creation params reach a view factory as the
// Dart side gave them, so the codec only names the format.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
