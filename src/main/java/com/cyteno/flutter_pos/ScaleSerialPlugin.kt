package com.cyteno.flutter_pos

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The scale's serial-port plugin, which MainActivity adds; no channel or method of it is named anywhere, so it opens
 * none.
 */
class ScaleSerialPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
