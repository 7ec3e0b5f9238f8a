/*
 * Exposes the device's Android ID and OS release to Flutter over the "android_id" method channel.
 * Attaching to the engine creates the channel, registers this object as handler and stores the
 * application context, so it must happen before any call. Incoming calls are dispatched by method
 * name, and any other name gets notImplemented.
 */
package com.cyteno.android_id

import android.content.Context
import android.provider.Settings

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AndroidIdPlugin : FlutterPlugin, MethodCallHandler {
    
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "android_id")
        channel.setMethodCallHandler(this)
        this.context = flutterPluginBinding.applicationContext
    }
    
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android " + android.os.Build.VERSION.RELEASE)
            }
            "getAndroidId" -> {
                result.success(getAndroidId())
            }
            else -> {
                result.notImplemented()
            }
        }
    }
    
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only unregisters the handler; the stored context stays referenced.
        channel.setMethodCallHandler(null)
    }
    
    private fun getAndroidId(): String? {
        // Settings.Secure.getString returns null when the setting is absent, and that null is
        // passed to Flutter unchanged.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
