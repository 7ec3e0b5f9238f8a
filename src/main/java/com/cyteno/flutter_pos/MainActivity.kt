/*
 * MainActivity bridges the Flutter engine to native code: it registers two plugins, then exposes a
 * MagtekModule through a "magtek" method channel and a "magtek_events" event channel. Each method
 * call is routed by name to the module, and its return value goes back to Dart as the call's
 * result. The event sink is stored while Dart listens, so sendMagtekEventToFlutter can push maps
 * to Dart. The module is created inside configureFlutterEngine, so channel calls rely on that
 * having run first.
 */
package com.cyteno.flutter_pos

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cyteno.flutter_pos.codepay.CodepayPlugin
import com.cyteno.flutter_pos.magtek.MagtekModule
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterFragmentActivity() {
    private lateinit var magtekModule: MagtekModule
    private val magtekChannel = "magtek"
    private val magtekEventChannel = "magtek_events"
    /**
     * Holds a sink only while a Dart listener is attached, and is null otherwise.
     */
    private var magtekEventSink: EventChannel.EventSink? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(CodepayPlugin())
        flutterEngine.plugins.add(ScaleSerialPlugin())

        // Initialize native module for Magtek SDK
        magtekModule = MagtekModule(this)

        // MethodChannel
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, magtekChannel).setMethodCallHandler { call, result ->
            when (call.method) {
                "getDeviceList" -> {
                    // Request location permission before scanning for devices
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // The request only shows the prompt, with 1001 as its request code; the
                        // scan below starts without waiting for the user's answer.
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1001)
                    }
                    // The reply is sent from the callback, so the Dart call completes only when
                    // the module delivers the list.
                    magtekModule.getDeviceList { result.success(it) }
                }
                "connect" -> {
                    // Is null if Dart omits "device", and is passed on unchanged.
                    val device = call.argument<HashMap<String, Any>>("device")
                    result.success(magtekModule.connect(device))
                }
                "disconnect" -> result.success(magtekModule.disconnect())
                "startTransaction" -> {
                    val amount = call.argument<String>("amount")
                    result.success(magtekModule.startTransaction(amount))
                }

                "cancelTransaction" -> {
                    magtekModule.cancelTransaction()
                    // Replies with null so the awaiting Dart future still completes.
                    result.success(null)
                }
                "isConnected" -> result.success(magtekModule.isConnected())
                else -> result.notImplemented()
            }
        }

        // EventChannel
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, magtekEventChannel).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                magtekEventSink = events
            }
            override fun onCancel(arguments: Any?) {
                magtekEventSink = null
            }
        })
    }

    fun sendMagtekEventToFlutter(data: Map<String, String>) {
        // Does nothing when no listener is attached, so events sent then are dropped.
        magtekEventSink?.success(data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later getIntent calls return this newest intent instead of the one that launched
        // the activity.
        setIntent(intent)
    }
}
