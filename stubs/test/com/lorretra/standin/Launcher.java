package com.lorretra.standin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.applib.common.AppManage;
import com.lorretra.application.Application;
import com.lorretra.application.ble.BleService;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.blelib.conn.BleConnectCallback;
import com.lorretra.blelib.exception.BleException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The start (a host stand-in): Robolectric is the Android the app runs in, and this does the
 * host's part only. Robolectric has made the Application named in the manifest, whose onCreate
 * binds BleService; with -Drobolectric.bindRealServices=true (pom) Robolectric creates the real
 * service and hands its binder to that connection, as Android does. This then turns the phone's
 * Bluetooth on, lets the stand-in watch advertise, launches the manifest's launcher activity,
 * runs the services the app starts, prints the screen in front and writes a PNG of it.
 *
 *   mvn -q test -Dtest=Launcher [-Dshot=/abs/path.png]     (default target/screenshot.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    public static final String WATCH_MAC = "C0:FF:EE:00:00:01";
    public static final String WATCH_NAME = "X9Pro";

    /** The stand-in watch of the last host() and its protocol side, whose state a caller may set. */
    public static StandInWatch watch;
    public static WatchProtocol protocol;

    /**
     * The phone (Bluetooth LE, switched on; a media player), the Application holding its bound
     * BleService, and the stand-in watch advertising.
     */
    public static void host() throws Exception {
        // every sound lasts a second and is ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        watch = new StandInWatch(WATCH_MAC, WATCH_NAME);
        protocol = new WatchProtocol(watch);
        protocol.setFirmware("2.2.2", "8035");
        protocol.setBattery(80, false);
        watch.startAdvertising();
        idle(1);
    }

    /**
     * As after binding it: the watch stored as the bound one and connected through the app's
     * BleService.
     */
    public static void connectBoundWatch() throws Exception {
        Application app = Application.getInstance();
        SPUtil.put(app, "device_mac", WATCH_MAC);
        SPUtil.put(app, "device_name", WATCH_NAME);
        final BleService service = app.getService();
        service.connect(service.getDev(WATCH_MAC), true, new BleConnectCallback() {
            @Override
            public void onResult(BleException e) {
            }
        });
        runUntil(() -> service.getBindDevice() != null && service.getBindDevice().IsConnect(), 5);
    }

    /** host(), then launch(). */
    public static Activity start() throws Exception {
        host();
        return launch();
    }

    /**
     * The launcher activity, started as a launcher starts it, and the services it started.
     */
    public static Activity launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        String className = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        Activity activity = Robolectric.buildActivity(cls, new Intent(main).setClassName(ctx, className)).setup().get();
        idle(1);
        runStartedServices();
        idle(1);
        return activity;
    }

    /**
     * Robolectric records startService calls and runs none: each recorded start is run here,
     * one instance per service class, as Android would keep it; one that stopped itself is
     * destroyed, as Android does.
     */
    public static void runStartedServices() throws Exception {
        Application app = Application.getInstance();
        Set<String> running = new HashSet<>();
        running.add(app.getService().getClass().getName());
        Intent intent;
        int startId = 1;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // A second start of a service that is already running is dropped here, while Android
            // would call its onStartCommand again.
            if (!running.add(name)) continue;
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            // startId counts across all services here, while Android numbers each service's starts
            // from 1.
            ServiceController<? extends Service> started = Robolectric.buildService(cls, intent).create().startCommand(0, startId++);
            if (shadowOf(started.get()).isStoppedBySelf()) {
                started.destroy();
                running.remove(name);
            }
        }
    }

    /**
     * Runs the main looper in 10 ms steps, giving the app's own threads (the settings sync,
     * EventBus's background) real time too, until done or the given seconds have passed.
     */
    public static void runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("not reached within " + seconds + " s");
    }

    /** Runs what is due on the main thread, letting the given seconds pass. */
    public static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void start_printsTheScreenInFrontAndWritesPng() throws Exception {
        start();
        Activity front = AppManage.getInstance().currentActivity();
        View root = front.getWindow().getDecorView();
        System.out.println("screen in front: " + front.getClass().getName());
        printTexts(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("shot", "target/screenshot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out);
    }

    private static void printTexts(View view, String indent) {
        if (!view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
