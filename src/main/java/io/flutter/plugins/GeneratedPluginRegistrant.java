package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Registers the plugins of the app's Flutter packages, as Flutter's tooling generates it. */
public final class GeneratedPluginRegistrant {
    /**
     * Builds a new instance of each of the six plugins on every call, so no plugin object is
     * shared between engines, and adds each one to the given engine's plugin registry in the order
     * listed.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.cyteno.android_id.AndroidIdPlugin());
        flutterEngine.getPlugins().add(new com.cyteno.codepay.CodepayPlugin());
        flutterEngine.getPlugins().add(new com.cyteno.sunmi.SunmiPlugin());
        flutterEngine.getPlugins().add(new com.cyteno.sunmi_card_reader.SunmiCardReaderPlugin());
        flutterEngine.getPlugins().add(new com.cyteno.paxpay.PaxpayPlugin());
        flutterEngine.getPlugins().add(new com.cyteno.sunmi.sierra.sunmi_sierra.SunmiSierraPlugin());
    }
}
