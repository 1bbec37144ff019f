package com.lorretra.application.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.lorretra.applib.utils.FileUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.DownloadService;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleService;
import com.lorretra.standin.Launcher;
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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The update server is this machine: a local HTTP server behind the ota_url setting. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/version.xml", "<images><image><id>8011</id><least>9.0.0</least><file>other.zip</file></image>"
                + "<image><id>8035</id><least>2.3.0</least><file>X9Pro.zip</file></image></images>");
        reply("/8035/X9Pro.zip", "firmware 2.3.0");
        reply("/app.apk", "apk");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void reply(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, b.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(b);
            }
        });
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
    }

    @Test
    public void newerFirmwareOnTheServer_isDownloadedForTheOta() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SPUtil.put(app, "ota_url", base);
        SPUtil.put(app, "device_name", "X9Pro");
        SPUtil.put(app, "firmware_version", "2.2.2");
        SPUtil.put(app, "firmware_type", "8035");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.ei_firm).performClick();
        Launcher.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.goto_now).performClick();
        Launcher.runUntil(() -> shadowOf(about).peekNextStartedActivity() != null, 5);

        assertEquals(OtaActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertEquals("firmware 2.3.0", new String(Files.readAllBytes(new File(FileUtil.getSdCardPath() + "/ota.zip").toPath())));
    }

    @Test
    public void downloadService_savesTheApkAndOpensTheInstaller() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(DownloadService.class).create().get()
                .onStartCommand(new Intent().putExtra("apkUrl", base + "/app.apk"), 0, 1);
        Launcher.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("apk", new String(Files.readAllBytes(new File(FileUtil.getSdCardPath() + "/update.apk").toPath())));
    }

    @Test
    public void afterTheUpdate_okReconnectsTheWatchAndSyncsItsSettings() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Launcher.host();
        Launcher.connectBoundWatch();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class).setup().get();
        // the watch restarts with its new firmware: the link is down
        BleService service = com.lorretra.application.Application.getInstance().getService();
        service.diConnect(service.getBindDevice().getmBluetoothGatt());
        Launcher.idle(1);

        ota.findViewById(R.id.tv_ota_ok).performClick();
        Launcher.runUntil(() -> app.getString(R.string.hint_sync_suc).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(true, ota.isFinishing());
    }
}
