/*
 * Runs the app's Bluetooth command path end to end under Robolectric. BleCmd builds request
 * frames, and a BluetoothLeManager writes them onto the GATT link of a StandInWatch driven through
 * WatchProtocol. The watch's answers come back as BleParse callbacks, LitePal rows and EventBus
 * MessageEvents. Both tests register this instance on EventBus, so every MessageEvent posted while
 * they run lands in the shared events list. Each write is followed by advancing the main looper,
 * so the answer has been handled before the assertions read it.
 */
package com.lorretra.application.ble;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.callback.OnResultCallBack;
import com.lorretra.application.callback.OnTypeResultCallback;
import com.lorretra.application.model.HeartModel;
import com.lorretra.application.model.StepModel;
import com.lorretra.blelib.BluetoothLeManager;
import com.lorretra.blelib.conn.BleConnectCallback;
import com.lorretra.blelib.exception.BleException;
import com.lorretra.standin.StandInWatch;
import com.lorretra.standin.WatchProtocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** BleCmd's commands through blelib to the stand-in watch, and its answers back into BleParse. */
@RunWith(RobolectricTestRunner.class)
public class WatchRoundTripTest {
    private static final String MAC = "C0:FF:EE:00:00:01";

    /**
     * Filled by BleParse's step and heart callbacks, in the order the answers are parsed; the step
     * check removes its entry, so the heart check starts from an empty list.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * The what code of every MessageEvent posted while this instance is registered, including
     * events posted by services other than the one under test.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.getWhat());
    }

    @Test
    public void stepsAndHeartRateAnsweredByTheWatchAreDecoded() {
        Context app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        // the app's BleService (bound by the Application) hands each frame to BleVerify and BleParse
        BleParse.getInstance().setOnStepCallback(new OnResultCallBack<StepModel>() {
            @Override
            public void onResult(boolean isSuccess, StepModel step) {
                results.add(step);
            }
        });
        BleParse.getInstance().setOnHeartCallback(new OnTypeResultCallback<HeartModel>() {
            @Override
            public void onResult(int type, HeartModel heart) {
                // Each heart reading is flattened to a "type date rate" string, so the whole list
                // can be compared by one toString assertion.
                results.add(type + " " + heart.getHeartDate() + " " + heart.getHeartRate());
            }
        });
        WatchProtocol watch = new WatchProtocol(new StandInWatch(MAC, "LORRETRA"));
        BluetoothLeManager manager = new BluetoothLeManager(app);
        manager.bluetoothEnable(app);
        // The connect outcome is ignored here; the link is judged only by the answers that arrive
        // after idle() has let the connect steps run.
        manager.connect(manager.getDevice(MAC), false, new BleConnectCallback() {
            @Override
            public void onResult(BleException e) {
            }
        });
        idle();

        watch.setSport(4321, 3000, 150);
        send(manager, BleCmd.getSport(3));
        // The cast assumes the sport answer is the first entry; remove(0) also empties the list
        // before the heart requests.
        StepModel step = (StepModel) results.remove(0);
        assertEquals(4321, step.getStepNum());
        assertEquals(3000, step.getStepMileage());
        assertEquals(150, step.getStepCalorie());

        watch.addHeart("2026-12-11 22:10:05", 64);
        watch.addHeart("2026-12-12 08:30:15", 72);
        send(manager, BleCmd.getHrData(1));
        // handed over once: the next request finds an empty record, which is not kept
        send(manager, BleCmd.getHrData(1));
        assertEquals("[1 2026-12-11 22:10:05 64, 1 2026-12-12 08:30:15 72]", results.toString());
        // Both readings were stored as HeartModel rows, and heartDay holds only the date, so
        // exactly one row matches the second reading's day.
        assertEquals(2, DataSupport.findAll(HeartModel.class).size());
        assertEquals(1, DataSupport.where("heartDay = ?", "2026-12-12").count(HeartModel.class));

        // the watch's own requests come back as 0xFC frames
        send(manager, BleCmd.setHrTest(2));
        watch.findPhone(true);
        idle();
        // The events arrive in order: first the one from the heart test command, then the one from
        // the watch's find-phone request.
        assertEquals("[40015, 40000]", events.toString());
    }

    @Test
    public void aDestroyedServiceStopsReconnectingAndHearsNoMoreLinkBroadcasts() throws Exception {
        EventBus.getDefault().register(this);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // create() runs the service's onCreate, and init() is then called by hand; once the
        // controller destroys the service, the test expects connectWardThread to stop.
        ServiceController<BleService> controller = Robolectric.buildService(BleService.class).create();
        BleService service = controller.get();
        service.init();
        // two unexpected drops in a row: one reconnect loop
        broadcasts.sendBroadcastSync(new Intent("ACTION_GATT_RECONNECT"));
        broadcasts.sendBroadcastSync(new Intent("ACTION_GATT_RECONNECT"));
        broadcasts.sendBroadcastSync(new Intent("ACTION_NOTIFICATION_ENABLE"));
        // each live service posts 30000: this one and the Application's
        int heard = events.size();
        controller.destroy();
        // join waits up to one second for the reconnect thread to end, so the isAlive check does
        // not race its last loop.
        service.connectWardThread.join(1000);
        assertFalse(service.connectWardThread.isAlive());
        events.clear();
        broadcasts.sendBroadcastSync(new Intent("ACTION_NOTIFICATION_ENABLE"));
        assertEquals(heard - 1, events.size());
    }

    /**
     * Writes a frame straight onto the connected device's GATT, then idles, so the watch's reply
     * is parsed before the caller asserts.
     */
    private void send(BluetoothLeManager manager, byte[] cmd) {
        manager.writeCharacteristic(manager.getBluetoothLeDevice(MAC).getmBluetoothGatt(), cmd);
        idle();
    }

    private void idle() {
        // Runs the tasks posted to the main looper that fall due within the next 100 ms; anything
        // delayed longer stays queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
