// Stand-in for the Flutter embedding (io.flutter, host): the Flutter engine is not to be had here.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Calls from the Dart side arrive on the messenger as a MethodCall; the reply is a one-entry map,
 * {"success": value} or {"error": [code, message]}, or null for a method nobody implements.
 * Values are held to what Flutter's standard codec can carry.
 */
public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Result result = new Result() {
                @Override
                public void success(Object value) {
                    if (!encodable(value)) {
                        throw new IllegalArgumentException("Unsupported value: " + value);
                    }
                    reply.reply(Collections.singletonMap("success", value));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            };
            try {
                handler.onMethodCall((MethodCall) message, result);
            } catch (RuntimeException e) {
                reply.reply(Collections.singletonMap("error", Arrays.asList("error", e.getMessage())));
            }
        });
    }

    static boolean encodable(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof String
                || value instanceof byte[] || value instanceof int[] || value instanceof long[] || value instanceof double[]) {
            return true;
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (!encodable(item)) return false;
            }
            return true;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!encodable(entry.getKey()) || !encodable(entry.getValue())) return false;
            }
            return true;
        }
        return false;
    }
}
