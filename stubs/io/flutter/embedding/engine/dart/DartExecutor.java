// Stand-in for the Flutter embedding (io.flutter, host): the Flutter engine is not to be had here.
package io.flutter.embedding.engine.dart;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/** The engine's messenger: the Android side's handlers by channel, and the Dart side that gets what they send. */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private BiConsumer<String, Object> dartSide;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        onPlatformThread();
        if (dartSide != null) {
            dartSide.accept(channel, message);
        }
        if (callback != null) {
            callback.reply(null);
        }
    }

    /** The Dart side listens here to what the Android side sends (events on event channels). */
    public void setDartSide(BiConsumer<String, Object> dartSide) {
        this.dartSide = dartSide;
    }

    /** A message from the Dart side; with no handler on its channel the reply is null, as for a missing plugin. */
    public void dispatch(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, value -> {
                onPlatformThread();
                reply.reply(value);
            });
        }
    }

    /** The engine takes messages and replies from the Android side on its platform (main) thread only. */
    private static void onPlatformThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Flutter message sent off the platform thread, on " + Thread.currentThread().getName());
        }
    }
}
