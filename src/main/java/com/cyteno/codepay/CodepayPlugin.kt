package com.cyteno.codepay

import android.content.Context

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class CodepayPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    private lateinit var appContext: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Replaced by the attached activity's application context, which holds no activity.
        appContext = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "codepay")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }
            "print" -> {
                // A missing printData argument arrives as null and is answered with the "printData
                // is empty" message, not an error.
                val printData: String? = call.argument("printData")
                // The reply is asynchronous: result is answered from the print callback, which
                // CodepayPrinter posts to the main thread.
                CodepayPrinter.print(printData) { response ->
                    result.success(response)
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The SDK is initialised on every full activity attach, and initSdk hands it only the
        // application context.
        appContext = binding.activity.applicationContext
        CodepayPrinter.initSdk(appContext)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // no-op
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // A config-change reattach only refreshes the context; the SDK is not initialised again.
        appContext = binding.activity.applicationContext
    }

    override fun onDetachedFromActivity() {
        // no-op
    }
}
