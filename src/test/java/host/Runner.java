package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.codepay.transaction.PaymentActivity;
import com.codepay.transaction.Terminal;
import com.cyteno.flutter_pos.MainActivity;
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

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public static final Intent ROUTER_INTENT = new Intent("com.sunmi.posrouter.action").setPackage("com.sunmi.posrouter");
    public static MainActivity activity;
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
            shadowOf(Looper.getMainLooper()).idle(); // what the app posted meanwhile, e.g. events to send
        }
    }

    /** Starts the app on the device: the device's settings and stand-ins, then MainActivity with its engine. */
    public static DartExecutor start() {
        installDevice(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFlutterEngine().getDartExecutor();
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
        install(app, new Intent("com.thoughtfocus.sunmi.service.Server.Action").setPackage("com.thoughtfocus.sunmi.service"),
                new com.thoughtfocus.sunmi.service.Server());
        install(app, new Intent("com.sunmi.teldario.action").setPackage("com.sunmi.tsys.sierra"),
                new com.sunmi.tsys.sierra.PaymentService());
        install(app, ROUTER_INTENT, new com.sunmi.posrouter.RouterService(com.sunmi.posrouter.RouterService.TSYS));
        installLowerDeviceService(app, new DeviceServiceManager("1.0.0"));
        // The payment app, started by its intent (see answerStartedActivities), and the terminal it runs on (ECR link).
        ComponentName codepay = new ComponentName("com.codepay.transaction", PaymentActivity.class.getName());
        packages.addActivityIfNotPresent(codepay);
        packages.addIntentFilterForActivity(codepay, new IntentFilter("com.codepay.transaction.call"));
        Terminal.start(35779);
        // The ECR bridge and the dock, each with a payment router on its far side.
        install(app, new Intent("com.pos.connection.bridge.action").setPackage("com.pos.connection.bridge"), ECR);
        install(app, new Intent("com.sunmi.dock.sdk.action.COMMUNICATION").setPackage("com.sunmi.dock"), DOCK);
        ECR.plug(new FarTerminal(FarTerminal.Kind.ROUTER));
        DOCK.plug(new FarTerminal(FarTerminal.Kind.ROUTER));
    }

    /** A service of another app, found and bound by its action in its package, or by its component. */
    private static void install(Application app, Intent intent, android.os.IBinder service) {
        ComponentName name = new ComponentName(intent.getPackage(), service.getClass().getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(intent.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, service);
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
            answerStartedActivities();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return reply.get();
    }

    /** As the device does: the activity an app starts for a result runs, and its result goes back to the app. */
    private static void answerStartedActivities() {
        ShadowActivity.IntentForResult started;
        while (activity != null && (started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            ResolveInfo target = activity.getPackageManager().resolveActivity(started.intent, 0);
            if (target == null) {
                continue;
            }
            Activity other;
            try {
                other = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class),
                        new Intent(started.intent)).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(activity).receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        }
    }

    /** JSON as Flutter's standard codec hands it to the Android side: HashMap, ArrayList, Integer or Long or Double. */
    private static Object decode(JsonElement json) {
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
