// Stand-in for the Flutter embedding (io.flutter, host): the Flutter engine is not to be had here.
package io.flutter.plugin.common;

/** The Dart side starts and stops the stream with the calls "listen" and "cancel"; events go back on the messenger. */
public final class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        new MethodChannel(messenger, name).setMethodCallHandler(handler == null ? null : (call, result) -> {
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, event -> {
                    if (!MethodChannel.encodable(event)) {
                        throw new IllegalArgumentException("Unsupported value: " + event);
                    }
                    messenger.send(name, event, null);
                });
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
            } else {
                result.notImplemented();
                return;
            }
            result.success(null);
        });
    }
}
