/*
 * Runs a firmware update of the bound Bluetooth device with the Nordic DFU library, then
 * resynchronises the device settings. loadData asks for storage permission, and once it is granted
 * start() sends ota.zip from the SD card path to the stored MAC address. The progress listener is
 * registered only between onResume and onPause, and it swaps the progress ring for a success or
 * failure message. The button then finishes the screen after a failure. Otherwise it reconnects if
 * needed and calls syncAlert, and the sync result arriving over EventBus finishes the activity.
 */
package com.lorretra.application.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.FileUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Application;
import com.lorretra.application.DfuService;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.ui.CircularView;
import com.lorretra.blelib.BluetoothLeDevice;
import com.lorretra.blelib.conn.BleConnectCallback;
import com.lorretra.blelib.exception.BleException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtaActivity extends BaseActivity {

    private TextView tvResult;
    private TextView tvBt;
    private TextView tvProgress;
    private ImageView ivIcon;
    private CircularView cvProgress;
    /**
     * Returned by start() and used by onBackPressed to pause the transfer; it stays null until
     * start() has run.
     */
    private DfuServiceController controller;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_ota);
        ivIcon = (ImageView) findViewById(R.id.iv_ota);
        tvResult = (TextView) findViewById(R.id.tv_ota_result);
        tvBt = (TextView) findViewById(R.id.tv_ota_ok);
        tvProgress = (TextView) findViewById(R.id.tv_ota_progress);
        cvProgress = (CircularView) findViewById(R.id.cv_ota);

    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initListener() {
        tvBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The result text is the only record of failure. After onError the button just
                // closes the screen, and after success it starts the settings sync.
                if (tvResult.getText().toString().equals(getString(R.string.hint_update_fail))){
                    finish();
                }else {
                    final BleService bleService = Application.getInstance().getService();
                    if (bleService.getBindDevice().IsConnect()){
                        showProgress(getString(R.string.update_sync));
                        bleService.syncAlert();
                    }else {
                        showProgress(getString(R.string.update_connect));
                        final BluetoothLeDevice bluetoothLeDevice = bleService.getBindDevice();
                        if (bluetoothLeDevice!=null){
                            // The "bind_connect" flag is set to true while this reconnect is under
                            // way. It is reset to false on a connect error and on either sync
                            // result.
                            SPUtil.put(mContext,"bind_connect",true);
                            bleService.connect(bluetoothLeDevice.getmBluetoothGatt().getDevice(), true, new BleConnectCallback() {
                                @Override
                                public void onResult(BleException error) {
                                    // A successful reconnect goes straight into syncAlert; its
                                    // outcome comes back as a RESULT_SYNC_SUCCESS or
                                    // RESULT_SYNC_ERROR event.
                                    if (error==null){
                                        bleService.syncAlert();
                                    }else {
                                        SPUtil.put(mContext,"bind_connect",false);
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        try {
            // Request code 0 is answered in onRequestPermissionsResult, which calls loadData again
            // on a grant. Any exception here is only printed, so no update starts.
            if (!checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                requestPermissios(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
            }else {
                start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void start() {
        // Both values default to an empty string when nothing has been stored.
        String mac = (String) SPUtil.get(mContext,"device_mac","");
        String name = (String) SPUtil.get(mContext,"device_name","");
        // The builder keeps the bond after the update and turns off the library's own progress
        // notification.
        DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                .setDeviceName(name)
                .setDisableNotification(true)
                .setKeepBond(true);

        // Lets the library switch a device that runs buttonless Secure DFU into its bootloader
        // without a button press.
        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // The package is given by file path only, so no Uri is passed.
        starter.setZip(null,FileUtil.getSdCardPath()+"/"+"ota.zip");
        // the library runs as a foreground service: from Android 8 its notification needs this channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) DfuServiceInitiator.createDfuNotificationChannel(this);
        // The library runs the transfer in DfuService; progress and errors arrive through
        // mDfuProgressListener.
        controller=starter.start(this, DfuService.class);
    }

    /**
     * Copies a bundled asset zip from the class loader into hex.zip on external storage, 1024
     * bytes at a time. I/O errors are only printed.
     */
    private void  load(){
        InputStream is = mContext.getClass().getClassLoader().getResourceAsStream("assets/nrf51422_xxac_s110_1.hex.zip");
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            File file =new File(Environment.getExternalStorageDirectory()+"/hex.zip");
            FileOutputStream fos = new FileOutputStream(file);
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                fos.flush();
            }
            is.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection and start callbacks only log; progress and error callbacks drive the result
     * views.
     */
    private DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.d(TAG, "onDeviceConnecting() called with: deviceAddress = [" + deviceAddress + "]");

        }
        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Log.d(TAG, "onDfuProcessStarting() called with: deviceAddress = [" + deviceAddress + "]");

        }
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);

            // For example, percent 42 sets the ring to 42 and shows the completed hint followed by
            // "42%".
            cvProgress.setProgress(percent);
            tvProgress.setText(getString(R.string.hint_completed)+percent+"%");
            // At 100 the ring is reset and the progress views are swapped for the success text and
            // the button.
            if (percent == 100){
                cvProgress.setProgress(0.0F);
                ivIcon.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                tvBt.setVisibility(View.VISIBLE);
                tvResult.setVisibility(View.VISIBLE);
                tvResult.setText(R.string.hint_update_success);
                // After 1000 ms the device-state refresh is posted, so other screens reload the
                // device state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_DEVICE_STATE));
                    }
                },1000);
            }
            Log.d(TAG, "onProgressChanged() called with: deviceAddress = [" + deviceAddress + "], percent = [" + percent + "], speed = [" + speed + "], avgSpeed = [" + avgSpeed + "], currentPart = [" + currentPart + "], partsTotal = [" + partsTotal + "]");

        }
        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);

            cvProgress.setProgress(0.0F);
            ivIcon.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
            tvBt.setVisibility(View.VISIBLE);
            tvResult.setVisibility(View.VISIBLE);
            // Red text marks the failure. Its string is what the button checks to decide whether
            // to finish.
            tvResult.setTextColor(Color.RED);
            tvResult.setText(R.string.hint_update_fail);

            Log.d(TAG, "onError() called with: deviceAddress = [" + deviceAddress + "], error = [" + error + "], errorType = [" + errorType + "], message = [" + message + "]");
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Both sync outcomes close the progress dialog, clear "bind_connect" and finish the
        // screen. Only success also posts a device-state refresh.
        if (event.getWhat() == EventMsg.RESULT_SYNC_SUCCESS) {
            dismissProgress();
            showToast(getString(R.string.hint_sync_suc));
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_DEVICE_STATE));
            SPUtil.put(mContext,"bind_connect",false);
            finish();
        }else if (event.getWhat() == EventMsg.RESULT_SYNC_ERROR){
            dismissProgress();
            showToast(getString(R.string.hint_sync_fail));
            SPUtil.put(mContext,"bind_connect",false);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registration is paired with the unregister in onPause, so progress reaches the
        // views only while the screen is in front.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first, and then a running transfer is paused through the
        // controller if start() created one.
        super.onBackPressed();
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission was requested. If it is
        // denied, nothing happens and no update runs.
        if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
