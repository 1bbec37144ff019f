/*
 * Runs BindActivity through Robolectric against the watch that Launcher provides, covering binding
 * by search or by QR code, unbinding and renaming. Each flow ends when the screen shows its result
 * toast, which Launcher.runUntil waits for. It is then checked through the SPUtil keys device_mac,
 * device_name and firmware_version and through the frames the watch received. scanQrCode walks the
 * QR path by building three activities in turn and handing each result back to the one that
 * started it.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.standin.Launcher;
import com.lorretra.standin.StandInWatch;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

    @Test
    public void bindingAStandInWatch_endsInTheSettingsSync() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Launcher.host();
        StandInWatch watch = Launcher.watch;
        final BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();

        // With no watch bound, the menu button starts a device search that fills lv_device.
        bind.findViewById(R.id.tb_menu).performClick();
        final ListView devices = bind.findViewById(R.id.lv_device);
        // Waits until at least one device is listed.
        Launcher.runUntil(() -> devices.getAdapter().getCount() > 0, 5);
        TextView row = devices.getAdapter().getView(0, null, devices).findViewById(R.id.item_tv_name);
        assertEquals(watch.getName(), row.getText().toString());
        // Selecting row 0, the watch, and pressing bind starts the connection; the sync-success
        // toast marks the end of the settings sync.
        shadowOf(devices).performItemClick(0);
        bind.findViewById(R.id.bt_bind).performClick();
        final String done = bind.getString(R.string.hint_sync_suc);
        Launcher.runUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10);

        assertEquals(watch.getMac(), SPUtil.get(bind, "device_mac", ""));
        assertEquals(watch.getName(), SPUtil.get(bind, "device_name", ""));
        // firmware "1.0.0" is below 2.0.0: the sync ends after the alarms (D.5)
        byte[][] sync = {BleCmd.setTime(), BleCmd.getFirmware(), BleCmd.setUserInfo(65, 170),
                BleCmd.setSportTarget(10000), BleCmd.setSedentaryAlert(0, 0, 60, 100, new String[]{"12:00", "14:00", "09:00", "21:00"}),
                BleCmd.setLostDeviceAlert(0, 20), BleCmd.setAlarm(new String[]{"8:00", "9:00", "10:00"}, new int[]{2, 2, 2})};
        List<byte[]> sent = watch.getReceived();
        assertEquals(sync.length, sent.size());
        // the time is the phone's: its type only
        assertEquals(sync[0][1], sent.get(0)[1]);
        for (int i = 1; i < sync.length; i++) {
            // Arrays.toString gives a readable failure message that names the command's index.
            assertEquals("command " + i, Arrays.toString(sync[i]), Arrays.toString(sent.get(i)));
        }
        // bind_connect is stored as false once the sync has ended.
        assertEquals(false, SPUtil.get(bind, "bind_connect", true));
    }

    @Test
    public void unbinding_dropsTheLinkAndForgetsTheWatch() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        SPUtil.put(RuntimeEnvironment.getApplication(), "firmware_version", "2.2.2");
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        TextView name = bind.findViewById(R.id.tv_bind_name);
        Button button = bind.findViewById(R.id.bt_bind);
        assertEquals(Launcher.WATCH_NAME, name.getText().toString());
        // While a watch is bound, the menu button shows the hintIsBand toast.
        bind.findViewById(R.id.tb_menu).performClick();
        assertEquals(bind.getString(R.string.hintIsBand), ShadowToast.getTextOfLatestToast());

        button.performClick();
        // Unbinding is done once the watch reports that it is no longer connected.
        Launcher.runUntil(() -> !Launcher.watch.isConnected(), 5);

        assertEquals(bind.getString(R.string.hintUnbindSuc), ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        assertEquals(bind.getString(R.string.bindDevice), button.getText().toString());
        // With "" as the default, both a removed key and one set to "" pass.
        for (String key : new String[]{"device_name", "device_mac", "firmware_version"}) {
            assertEquals(key, "", SPUtil.get(bind, key, ""));
        }
    }

    @Test
    public void renaming_sendsTheNameKeptWithin15Utf8Bytes() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        TextView shown = bind.findViewById(R.id.tv_bind_name);
        shown.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.et_device_name);
        // typed a letter at a time: the last umlaut would make 17 bytes (14 letters) and is taken back
        for (char c : "Gr\u00fcnes Band \u00c4\u00d6".toCharArray()) {
            field.append(String.valueOf(c));
        }
        // The kept name has 13 letters: 11 one-byte ASCII characters plus two two-byte umlauts
        // make 15 bytes, exactly at the limit.
        String name = "Gr\u00fcnes Band \u00c4";
        assertEquals(name, field.getText().toString());

        dialog.findViewById(R.id.bt_ok).performClick();
        Launcher.idle(1);

        // The frame is compared with BleCmd.setDeviceName's own output for the kept name.
        assertArrayEquals(BleCmd.setDeviceName(name), Launcher.watch.lastReceived());
        assertEquals(name, shown.getText().toString());
        assertEquals(name, SPUtil.get(bind, "device_name", ""));
        assertEquals(bind.getString(R.string.hint_update_suc), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics mode makes the Bitmap pixels and PNG encoding real, so the saved file holds
     * a decodable QR code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeOfTheWatch_bindsIt_andAnyOtherTextIsRefused() throws Exception {
        // Camera and storage are granted too, so the QR entry does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Launcher.host();
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();

        // A text that is not the watch's MAC is refused with hint_qrcode_error, and nothing is
        // bound.
        scanQrCode(bind, "C0:FF:EE:00:00");
        assertEquals(bind.getString(R.string.hint_qrcode_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtil.get(bind, "device_mac", ""));

        // Scanning the watch's own MAC binds it and runs the settings sync that ends in the same
        // success toast.
        scanQrCode(bind, Launcher.WATCH_MAC);
        final String done = bind.getString(R.string.hint_sync_suc);
        Launcher.runUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10);

        assertEquals(Launcher.WATCH_MAC, SPUtil.get(bind, "device_mac", ""));
        assertEquals(Launcher.WATCH_NAME, ((TextView) bind.findViewById(R.id.tv_bind_name)).getText().toString());
    }

    @Test
    public void qrEntry_afterTheCameraIsGranted_opensOneScanner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Launcher.host();
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        bind.findViewById(R.id.iv_qrcode).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(bind).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        bind.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        List<String> opened = new ArrayList<>();
        // Reads every started activity, skipping intents without a component, so exactly one
        // scanner must have been opened after the grant.
        for (Intent i; (i = shadowOf(bind).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) opened.add(i.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(QrActivity.class.getName()), opened);
    }

    /** The QR entry, the camera's picture being a QR code of the given text, back to the screen. */
    private static void scanQrCode(BindActivity bind, String text) throws Exception {
        // Encodes the text into a 200 by 200 module matrix.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Copies the matrix into the bitmap pixel by pixel, black for set modules and white
        // otherwise.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The PNG goes into the screen's cache directory, and its path is given to QrActivity
        // below.
        File file = new File(bind.getCacheDir(), "qr.png");
        try (OutputStream os = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
        }

        bind.findViewById(R.id.iv_qrcode).performClick();
        // The QR icon starts QrActivity for a result; its intent is kept so the reply can be
        // matched to it.
        Intent toQr = shadowOf(bind).getNextStartedActivityForResult().intent;
        // A copy of that intent, plus the saved file's path under
        // CaptureActivity.EXTRA_IMAGE_PATH, builds QrActivity, which in turn starts the scanner
        // for a result.
        QrActivity qr = Robolectric.buildActivity(QrActivity.class,
                new Intent(toQr).putExtra(CaptureActivity.EXTRA_IMAGE_PATH, file.getPath())).setup().get();
        Intent toScan = shadowOf(qr).getNextStartedActivityForResult().intent;
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        // Results travel back in reverse order: the scanner's result goes to QrActivity first, and
        // only then does QrActivity's result go to the bind screen.
        shadowOf(qr).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(bind).receiveResult(toQr, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }
}
