/*
 * Runs the About, OTA and download screens against a local HTTP server from UpdateServer that
 * serves the stubs/update folder, with the ota_url preference pointing at it. A firmware check
 * compares the version stored in preferences, or reported by a connected watch, with the server's
 * entry for the firmware type. It answers with a toast, or with a dialog offering the download,
 * which then opens OtaActivity; that screen starts DfuService with the bound watch and the saved
 * zip. The server starts before and stops after each test, and many steps poll with
 * Launcher.runUntil because the work finishes later on other threads.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorretra.applib.utils.FileUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.DfuService;
import com.lorretra.application.DownloadService;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.ui.EditItem;
import com.lorretra.standin.Launcher;
import com.lorretra.standin.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

/** The update server is this machine: the stand-in UpdateServer serving stubs/update, behind the ota_url setting. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static final File FOLDER = new File("stubs/update");
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and base() gives the URL that the app then
        // reads from ota_url.
        server = UpdateServer.start(FOLDER, 0);
        SPUtil.put(app, "ota_url", UpdateServer.base(server));
        // The downloads write to external storage, so the permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
    }

    /** The screen, the watch's stored firmware 8035 at the given version, its firmware row clicked. */
    private AboutActivity checkFirmware(String version) {
        // These three preferences are what the firmware row's click checks; type 8035 matches the
        // server's X9Pro.zip entry.
        SPUtil.put(app, "device_name", "X9Pro");
        SPUtil.put(app, "firmware_version", version);
        SPUtil.put(app, "firmware_type", "8035");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.ei_firm).performClick();
        return about;
    }

    private void toast(int text) throws Exception {
        // Waits until the latest toast carries the given text, and fails after 5; a toast left
        // over from an earlier step with the same text would also satisfy it.
        Launcher.runUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()), 5);
    }

    @Test
    public void batteryAndFirmwareOfTheBoundWatch_areShownAndChecked_andLanguageOpens() throws Exception {
        Launcher.host();
        Launcher.protocol.setFirmware("2.3.0", "8035");
        Launcher.connectBoundWatch();
        // stored before the watch was updated
        SPUtil.put(app, "firmware_version", "2.2.2");
        SPUtil.put(app, "firmware_type", "8035");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        EditItem firm = about.findViewById(R.id.ei_firm);
        // The stored 2.2.2 is overwritten by what the connected watch reports, which the row shows
        // with a V prefix.
        Launcher.runUntil(() -> "V2.3.0".equals(firm.getText()), 5);
        assertEquals("8035", SPUtil.get(app, "firmware_type", ""));
        assertEquals("2.3.0", SPUtil.get(app, "firmware_version", ""));
        // the check goes by the version the watch reported: the server's 2.3.0 is current
        firm.performClick();
        toast(R.string.hintCurrentNow);

        BleService service = com.lorretra.application.Application.getInstance().getService();
        TextView percent = about.findViewById(R.id.tv_battery_num);
        ProgressBar bar = about.findViewById(R.id.pb_battery);
        // Each row holds a level, the expected fill colour and the low-battery hint's visibility:
        // 80 and 40 hide the hint, while 20 shows it.
        int[][] levels = {{80, R.color.battery_100, View.GONE}, {40, R.color.battery_60, View.GONE}, {20, R.color.battery_20, View.VISIBLE}};
        for (int[] level : levels) {
            Launcher.protocol.setBattery(level[0], false);
            service.sendCmd(BleCmd.getBattery());
            Launcher.runUntil(() -> (level[0] + "%").equals(percent.getText().toString()), 5);
            assertEquals(level[0], bar.getProgress());
            assertEquals(about.getColor(level[1]), about.colorDrawable.getColor());
            assertEquals(level[2], about.findViewById(R.id.tv_battery_low).getVisibility());
        }
        // While charging, the percent text becomes the charge hint and the bar is drawn full at
        // 100, whatever the level.
        Launcher.protocol.setBattery(20, true);
        service.sendCmd(BleCmd.getBattery());
        Launcher.runUntil(() -> about.getString(R.string.hintCharge).equals(percent.getText().toString()), 5);
        assertEquals(100, bar.getProgress());

        about.findViewById(R.id.rl_langue).performClick();
        assertEquals(LangueActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerFirmwareOnTheServer_isOfferedAndDownloadedForTheOta() throws Exception {
        AboutActivity about = checkFirmware("2.2.2");
        // A newer version on the server opens a dialog; goto_now starts the download, and
        // OtaActivity opens once the file has been saved.
        Launcher.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.goto_now).performClick();
        Launcher.runUntil(() -> shadowOf(about).peekNextStartedActivity() != null, 5);

        assertEquals(OtaActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // The saved ota.zip must equal the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(FOLDER, "8035/X9Pro.zip").toPath()),
                Files.readAllBytes(Paths.get(FileUtil.getSdCardPath(), "ota.zip")));
    }

    @Test
    public void sameFirmware_isCurrent_andAnUnreachableServerFails() throws Exception {
        // 2.10.0 is after the server's 2.3.0
        checkFirmware("2.10.0");
        toast(R.string.hintCurrentNow);
        // Without this reset, the toast left by the 2.10.0 check would satisfy the next wait on
        // its own.
        ShadowToast.reset();
        checkFirmware("2.3.0");
        toast(R.string.hintCurrentNow);
        // With the server stopped, an older version still asks the server and gets the error
        // toast.
        server.stop(0);
        checkFirmware("2.2.2");
        toast(R.string.error_update_info);
        // below 2.0.0 the server is not asked
        checkFirmware("1.9.0");
        toast(R.string.hintCurrentNow);
    }

    @Test
    public void ota_handsTheDfuLibraryTheBoundWatchAndTheZip_andShowsItsProgressAndError() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        String zip = FileUtil.getSdCardPath() + "/ota.zip";
        Files.copy(new File(FOLDER, "8035/X9Pro.zip").toPath(), Paths.get(zip), StandardCopyOption.REPLACE_EXISTING);
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class).setup().get();
        // The last service started is taken as the DFU start, so services started earlier do not
        // interfere.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent dfu = started.get(started.size() - 1);
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(Launcher.WATCH_MAC, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(Launcher.WATCH_NAME, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
        assertEquals(zip, dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        // The DFU notification channel must already exist when the service runs.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(DfuBaseService.NOTIFICATION_CHANNEL_DFU));

        // the library's progress, sent as it sends it
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, 42).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, Launcher.WATCH_MAC));
        TextView progress = ota.findViewById(R.id.tv_ota_progress);
        // The progress text is the completed hint followed by the EXTRA_DATA percent, here 42.
        assertEquals(ota.getString(R.string.hint_completed) + "42%", progress.getText().toString());
        // the library itself runs and its error reaches the screen (on this host it stops at the file: it
        // names zip entries by their path from the working directory, which is / only on a phone)
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        TextView result = ota.findViewById(R.id.tv_ota_result);
        // The library's failure takes a while to reach the screen, hence the limit of 30.
        Launcher.runUntil(() -> ota.getString(R.string.hint_update_fail).equals(result.getText().toString()), 30);
        // after a failed update OK closes the screen
        ota.findViewById(R.id.tv_ota_ok).performClick();
        assertEquals(true, ota.isFinishing());
    }

    @Test
    public void downloadService_savesTheApkAndOpensTheInstaller() throws Exception {
        Robolectric.buildService(DownloadService.class).create().get()
                .onStartCommand(new Intent().putExtra("apkUrl", UpdateServer.base(server) + "/8035/X9Pro.zip"), 0, 1);
        Launcher.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File(FOLDER, "8035/X9Pro.zip").toPath()),
                Files.readAllBytes(Paths.get(FileUtil.getSdCardPath(), "update.apk")));
    }

    @Test
    public void afterTheUpdate_okReconnectsTheWatchAndSyncsItsSettings() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class).setup().get();
        // the watch restarts with its new firmware: the link is down
        BleService service = com.lorretra.application.Application.getInstance().getService();
        // Dropping the bound device's GATT leaves the link down before OK is pressed.
        service.disconnect(service.getBindDevice().getmBluetoothGatt());
        Launcher.idle(1);

        // OK after the drop must reconnect and sync, which is shown by the sync-success toast, and
        // then close the screen.
        ota.findViewById(R.id.tv_ota_ok).performClick();
        Launcher.runUntil(() -> app.getString(R.string.hint_sync_suc).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(true, ota.isFinishing());
    }
}
