package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jaltedex.service.AppServiceApplication;
import com.pos.connection.bridge.EcrEngine;
import com.sunmi.dock.DockService;
import com.wisedevice.service.DeviceServiceManager;

import fardevice.FarTerminal;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Dart side of the app under Robolectric, its host (the start command, not a test): it starts the app as the
 * device would, then sends each call of the calls file (-Dcalls=FILE) to its channel, runs the main looper until
 * the reply comes, and prints the reply and the events the app sends.
 * A line of the file: channel method [JSON arguments]; blank lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class Runner {
    private static final long REPLY_TIMEOUT_MS = 15000;
    private static final Object NO_REPLY = new Object();
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public static final Intent ROUTER_INTENT = new Intent("com.sunmi.posrouter.action").setPackage("com.sunmi.posrouter");
    /** The ECR bridge and the dock: one of each for the JVM, as the router SDK's singletons keep their binding. */
    public static final EcrEngine ECR = new EcrEngine();
    public static final DockService DOCK = new DockService();

    @Test
    public void run() throws Exception {
        DartExecutor dart = start();
        dart.setDartSide((channel, event) -> System.out.println(channel + " <- " + GSON.toJson(event)));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            Object arguments = parts.length > 2 ? decode(JsonParser.parseString(parts[2])) : null;
            Object reply = call(dart, parts[0], parts[1], arguments);
            System.out.println(parts[0] + " " + parts[1] + " -> "
                    + (reply == NO_REPLY ? "no reply" : reply == null ? "not implemented" : GSON.toJson(reply)));
        }
    }

    /** Starts the app on the device: the device's settings and stand-ins, then the engine with its plugins. */
    public static DartExecutor start() {
        installDevice(RuntimeEnvironment.getApplication());
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(engine);
        shadowOf(Looper.getMainLooper()).idle();
        return engine.getDartExecutor();
    }

    /** What the device holds before the app starts: its settings, and the other apps and services it has installed. */
    public static void installDevice(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: data that is no image gives no bitmap
        ShadowBuild.setSerial(String.format("%010d", new SecureRandom().nextInt(Integer.MAX_VALUE)));
        // The device's POS service: the one service answering the action the device SDK binds.
        ComponentName pos = new ComponentName("posdevice", posdevice.PosService.class.getName());
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(pos);
        packages.addIntentFilterForService(pos, new IntentFilter("com.jaltedex.aidl.service"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.jaltedex.aidl.service").setComponent(pos),
                pos, new posdevice.PosService());
        ComponentName cardReader = new ComponentName("com.thoughtfocus.sunmi.service", "com.thoughtfocus.sunmi.service.Server");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cardReader);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cardReader,
                new IntentFilter("com.thoughtfocus.sunmi.service.Server.Action"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.thoughtfocus.sunmi.service.Server.Action")
                .setPackage(cardReader.getPackageName()), cardReader, new com.thoughtfocus.sunmi.service.Server());
        ComponentName sierra = new ComponentName("com.sunmi.tsys.sierra", "com.sunmi.tsys.sierra.PaymentService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(sierra);
        shadowOf(app.getPackageManager()).addIntentFilterForService(sierra, new IntentFilter("com.sunmi.teldario.action"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.sunmi.teldario.action")
                .setPackage(sierra.getPackageName()), sierra, new com.sunmi.tsys.sierra.PaymentService());
        ComponentName router = new ComponentName("com.sunmi.posrouter", "com.sunmi.posrouter.RouterService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(router);
        shadowOf(app.getPackageManager()).addIntentFilterForService(router, new IntentFilter("com.sunmi.posrouter.action"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ROUTER_INTENT, router,
                new com.sunmi.posrouter.RouterService(com.sunmi.posrouter.RouterService.TSYS));
        installLowerDeviceService(app, new DeviceServiceManager("1.0.0"));
        // Each with a payment router of its own on its far side.
        install(app, new Intent("com.pos.connection.bridge.action").setPackage("com.pos.connection.bridge"), ECR);
        install(app, new Intent("com.sunmi.dock.sdk.action.COMMUNICATION").setPackage("com.sunmi.dock"), DOCK);
        ECR.plug(new FarTerminal(FarTerminal.Kind.ROUTER));
        DOCK.plug(new FarTerminal(FarTerminal.Kind.ROUTER));
    }

    /** A service of another app, found and bound by its action in its package. */
    private static void install(Application app, Intent intent, android.os.IBinder service) {
        ComponentName name = new ComponentName(intent.getPackage(), service.getClass().getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(intent.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
    }

    /** The lower device service the POS service binds (by its action, in its package). */
    public static void installLowerDeviceService(Application app, DeviceServiceManager service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.wisedevice.service.aidl.IDeviceServiceManager").setPackage("com.wisedevice.service"),
                new ComponentName("com.wisedevice.service", "com.wisedevice.service.DeviceService"), service);
    }

    /**
     * The device's POS service app (com.jaltedex.service), started as the device starts it: its Application on a
     * device with the stand-ins installed. Run it with @Config(application = Runner.PosService.class).
     */
    public static class PosService extends AppServiceApplication {
        @Override
        public void onCreate() {
            installDevice(this);
            super.onCreate();
        }
    }

    /**
     * Sends one method call and runs the main looper until the reply comes: {"success": value}, {"error": [code,
     * message]}, null for a method nobody implements, or NO_REPLY after the timeout.
     */
    public static Object call(DartExecutor dart, String channel, String method, Object arguments) {
        AtomicReference<Object> reply = new AtomicReference<>(NO_REPLY);
        dart.dispatch(channel, new MethodCall(method, arguments), reply::set);
        long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        while (reply.get() == NO_REPLY && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return reply.get();
    }

    /** JSON as Flutter's standard codec hands it to the Android side: HashMap, ArrayList, Integer or Long or Double. */
    static Object decode(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), decode(e.getValue())));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> list.add(decode(e)));
            return list;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isString()) {
            return value.getAsString();
        }
        double number = value.getAsDouble();
        if (number != Math.rint(number) || value.getAsString().contains(".")) {
            return number;
        }
        long whole = value.getAsLong();
        return whole == (int) whole ? (Object) (int) whole : (Object) whole;
    }
}
