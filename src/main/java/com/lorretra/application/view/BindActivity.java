/*
 * Runs the device binding screen: the user searches for BLE devices, picks one from the list and
 * binds to it, unbinds it, renames it, or binds from a scanned QR code or a MAC passed in the
 * launching intent. The search fills the list through timeScanCallback, a tap sets curDevice, and
 * bind() connects through the app's BleService, saves the device name and MAC with SPUtil, then
 * runs syncAlert on a worker thread. The sync outcome returns as an EventBus event to
 * onEventMainThread, which closes the progress and clears the "bind_connect" flag. curDevice and
 * isBind are the shared state, and a saved "device_name" is what marks the bound state when the
 * screen reopens. initVariables uses views found in initView, so initView must run first; EventBus
 * registration in initVariables pairs with unregistration in onDestroy.
 */
package com.lorretra.application.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.CheckUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Application;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.adapter.DeviceAdapter;
import com.lorretra.application.bean.DeviceBean;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.blelib.BluetoothLeDevice;
import com.lorretra.blelib.conn.BleConnectCallback;
import com.lorretra.blelib.exception.BleException;
import com.lorretra.blelib.scan.TimeScanCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 设备绑定
 */
public class BindActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the location permission. When onRequestPermissionsResult sees it granted,
     * it starts a search as if the menu had been tapped.
     */
    private static final int PERMISSION_BLUETOOTH_LOCATION = 1;
    /**
     * Request code for the system location settings screen. onActivityResult starts a search if
     * GPS is on afterwards, and closes this screen if it is not.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    private static final int PERMISSION_CAMERA = 3;

    private ListView lvDevice;
    private Button btBind;
    private TextView tvBindState;
    private TextView tvBindName;
    private ImageView ivLock;
    private ImageView ivRefresh;
    private ImageView ivQrCode;
    private TextView tbMenu;
    private TextView tbTitle;

    private DeviceAdapter deviceAdapter;
    /**
     * Handed to DeviceAdapter. Later code goes through the adapter's addData, clearData and
     * getData instead of using this list directly.
     */
    private List<DeviceBean> list = new ArrayList<>();
    /**
     * Device picked for binding, set by a list tap, a QR result or the intent MAC. While it is
     * null, bind() does nothing.
     */
    private DeviceBean curDevice;
    /**
     * True when a device is saved or just bound. It makes the search menu show a hint instead of
     * scanning.
     */
    private boolean isBind = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Every findViewById below depends on this layout, and the other init methods and
        // listeners use the fields set here.
        setContentView(R.layout.fragment_bind_device);
        lvDevice = (ListView) findViewById(R.id.lv_device);
        ivLock = (ImageView) findViewById(R.id.rl_image);
        tvBindState = (TextView) findViewById(R.id.tv_bind_state);
        tvBindName = (TextView) findViewById(R.id.tv_bind_name);
        btBind = (Button) findViewById(R.id.bt_bind);
        ivRefresh = (ImageView) findViewById(R.id.iv_ble_refresh);

        tbMenu = (TextView) findViewById(R.id.tb_menu);
        tbTitle = (TextView) findViewById(R.id.tb_title);
        ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
    }


    @Override
    protected void initVariables() {
        // While registered, onEventMainThread receives the sync results that bind() waits for.
        EventBus.getDefault().register(this);//注册事件
        tbTitle.setText(R.string.DeviceBind);
        tbMenu.setText(R.string.search);
        deviceAdapter = new DeviceAdapter(mContext, list);
        lvDevice.setAdapter(deviceAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解注册事件
    }

    @Override
    protected void initListener() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tbMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is looked up on each tap. If the service is null, the tap does
                // nothing and shows no message.
                BleService bleService = Application.getInstance().getService();
                if (isBind)
                    showToast(getString(R.string.hintIsBand));
                else {
                    if (bleService != null) {
                        if (bleService.isScanning()) {
                            showToast(getString(R.string.hintScaning));
                        } else {
                            // Old results are cleared before a new search, and the bind button is
                            // shown so a found device can be bound.
                            deviceAdapter.clearData();
                            ivRefresh.setVisibility(View.GONE);
                            btBind.setVisibility(View.VISIBLE);
                            try {
                                // Found devices arrive through timeScanCallback. If the start
                                // throws, an error toast is shown and no scan runs.
                                bleService.startScan(timeScanCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.error_bluetooth));
                            }
                        }
                    }
                }
            }
        });
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's own data is read so that the tapped position matches the row
                // shown.
                List<DeviceBean> datas = deviceAdapter.getData();
                curDevice = datas.get(position);
                // Tapping the selected row clears every selection and curDevice, so bind does
                // nothing until a row is picked again; tapping another row leaves only that row
                // selected.
                if (curDevice.isSelect()) {
                    for (DeviceBean data : datas) {
                        data.setSelect(false);
                    }
                    curDevice = null;
                } else {
                    for (DeviceBean data : datas) {
                        data.setSelect(false);
                    }
                    curDevice.setSelect(true);
                }
                // Redraws the rows so the selection change becomes visible.
                deviceAdapter.notifyDataSetChanged();
            }
        });
        btBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text serves as the state. bindView sets it to unbind and unBindView
                // sets it to bind, so the same button runs either action.
                if (btBind.getText().toString().equals(getString(R.string.bindDevice))) {
                    bind();
                } else if (btBind.getText().toString().equals(getString(R.string.unBindDevice))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unbinding uses the MAC saved at bind time. If none was saved, the
                            // empty string is used.
                            String mac = (String) SPUtil.get(mContext, "device_mac", "");
                            unBind(mac);
                        }
                    });
                }
            }
        });
        tvBindName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final BleService bleService = Application.getInstance().getService();
                if (bleService != null) {
                    // Renaming is offered only when the service's bound device exists and reports
                    // connected. Otherwise the long press is still consumed and no dialog opens.
                    BluetoothLeDevice device = bleService.getBindDevice();
                    if (device != null && device.IsConnect()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);
                        final EditText etName = (EditText) layout.findViewById(R.id.et_device_name);
                        etName.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // 设备名最多15字节(UTF-8)，超出则删掉刚输入的字符
                                try {
                                    int selectStart = etName.getSelectionStart();
                                    int selectEnd = etName.getSelectionEnd();
                                    // The limit is counted in UTF-8 bytes, not characters. For
                                    // example, five Chinese characters take 3 bytes each, 15 in
                                    // total, and pass. A sixth makes 18, so the character just
                                    // before the cursor is removed.
                                    byte[] b_name = String.valueOf(s).getBytes("UTF-8");
                                    if (b_name.length > 15) {
                                        s.delete(selectStart - 1, selectEnd);
                                        // Setting the text back makes the change visible in the
                                        // field, and the cursor is then placed at the end.
                                        etName.setText(s);
                                        etName.setSelection(s.length());
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        final AlertDialog alertDialog = builder.setView(layout).create();
                        alertDialog.show();
                        layout.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String name = etName.getText().toString();
                                // An empty name is ignored and the dialog stays open. A non-empty
                                // name is sent to the device, shown, and saved under "device_name"
                                // so that loadData restores it.
                                if (!name.isEmpty()) {
                                    safetySend(BleCmd.setDeviceName(name));
                                    alertDialog.dismiss();
                                    tvBindName.setText(name);
                                    SPUtil.put(mContext, "device_name", name == null ? "UNNAME DEVICE" : name);
                                    showToast(getString(R.string.hint_update_suc));
                                }
                            }
                        });
                        layout.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BleService bleService = Application.getInstance().getService();
                if (bleService != null) {
                    bleService.startScan(new TimeScanCallback(3000) {
                        @Override
                        public void onScanEnd() {
                        }

                        @Override
                        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                        }
                    });
                }
                // Opens the QR scanner at once if camera and storage are granted, and asks for
                // them first otherwise. The scan comes back in onActivityResult under
                // REQUEST_CODE.
                requestCodeQRCodePermissions();
            }
        });
    }

    @Override
    protected void loadData() {
        // On Android M and later this may show a dialog or open location settings. Those paths
        // later start a search on their own.
        checkPermission();
        // A saved name is the only marker of a bound device. An empty string, which is the
        // default, means unbound.
        String name = (String) SPUtil.get(mContext, "device_name", "");
        if (name.isEmpty()) {
            unBindView();
            isBind = false;
        } else {
            bindView(name);
            isBind = true;
        }
        // A caller may pass "device_mac" to bind right away. The service resolves the address to a
        // device and bind() connects without a tap from the user.
        String mac = getIntent().getStringExtra("device_mac");
        if (mac != null && !mac.isEmpty()) {
            BleService bleService = Application.getInstance().getService();
            if (bleService != null) {
                BluetoothDevice device = bleService.getDev(mac);
                curDevice = new DeviceBean(device, false);
                bind();
            }
        }
    }



    /**
     * A single callback instance is shared, so bind() can pass the same object to stopScan to end
     * the search the menu started.
     */
    TimeScanCallback timeScanCallback = new TimeScanCallback(10000) {
        @Override
        public void onScanEnd() {
            showToast(getString(R.string.hintScaned));
        }

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Adapter changes are posted to the UI thread, because the list view may only be
            // changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.addData(new DeviceBean(device, false));
                }
            });
        }
    };

    private void bind() {
        // If nothing is chosen, or the chosen row was tapped again to deselect it, the bind
        // request is dropped with no message.
        if (curDevice != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(getString(R.string.hintBinding));
                    final BleService bleService = Application.getInstance().getService();
                    if (bleService != null) {
                        // Stops the menu search before connecting.
                        bleService.stopScan(timeScanCallback);
                        // The "bind_connect" flag stays true through connecting and syncing. It is
                        // cleared when sync reports success or error, or when the connection
                        // fails.
                        SPUtil.put(mContext, "bind_connect", true);
                        // The result may be delivered off the UI thread, so both branches post
                        // their view changes through runOnUiThread.
                        bleService.connect(curDevice.getDevice(), true, new BleConnectCallback() {
                            @Override
                            public void onResult(BleException exception) {
                                if (exception == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            SPUtil.put(mContext, "device_sync_alert", true);
                                            // A device without a name is saved as "UNKOWN DEVICE"
                                            // instead of null. This keeps the saved name
                                            // non-empty, so loadData treats the device as bound
                                            // next time.
                                            SPUtil.put(mContext, "device_name", curDevice.getDevice().getName() == null ? "UNKOWN DEVICE" : curDevice.getDevice().getName());
                                            SPUtil.put(mContext, "device_mac", curDevice.getDevice().getAddress());
                                            bindView(curDevice.getDevice().getName());
                                            showToast(getString(R.string.hintBindSuc));
                                            isBind = true;
                                            // This second progress stays up until
                                            // onEventMainThread receives RESULT_SYNC_SUCCESS or
                                            // RESULT_SYNC_ERROR.
                                            showProgress(getString(R.string.hint_sync_seting));
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // syncAlert runs on its own thread so the UI thread
                                                    // is not blocked. Its outcome arrives later as an
                                                    // EventBus event.
                                                    bleService.syncAlert();
                                                }
                                            }).start();
                                        }
                                    });
                                } else {
                                    // On failure the progress is closed, the connection is
                                    // dropped, the choice is cleared and the unbound view is
                                    // shown. Any exception thrown during this cleanup is printed
                                    // and swallowed.
                                    try {
                                        dismissProgress();
                                        BleService bleService = Application.getInstance().getService();
                                        if (bleService != null) {
                                            bleService.disconnect(getBluetoothGatt());
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    curDevice = null;
                                                    unBindView();
                                                    showToast(getString(R.string.hintBindFail));
                                                }
                                            });
                                            SPUtil.put(mContext, "bind_connect", false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns false when there is no service, and otherwise whatever sendCmd reports. The rename
     * dialog ignores the returned value.
     */
    private boolean safetySend(byte[] cmd) {
        boolean result = false;
        BleService bleService = Application.getInstance().getService();
        if (bleService != null) {
            result = bleService.sendCmd(cmd);
        }
        return result;
    }

    /**
     * Disconnects the device if the service knows its MAC. It then removes the saved name, MAC and
     * firmware version, so the next loadData shows the unbound state. Nothing happens at all if
     * the service is null.
     */
    private void unBind(String mac) {
        BleService bleService = Application.getInstance().getService();
        if (bleService != null) {
            BluetoothLeDevice device = bleService.getDevice(mac);
            if (device != null) {
                bleService.disconnect(device.getmBluetoothGatt());
            }
            SPUtil.remove(mContext, "device_name");
            SPUtil.remove(mContext, "device_mac");
            SPUtil.remove(mContext, "firmware_version");
            showToast(getString(R.string.hintUnbindSuc));
            // REFRESH_DEVICE_STATE is posted for other subscribers. onEventMainThread here ignores
            // that code.
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_DEVICE_STATE));
            unBindView();
            curDevice = null;
            isBind = false;
        }
    }

    /**
     * Switches the screen to the bound state. The button text becomes unbind, which the bind
     * button's click handler reads; the QR icon is hidden and the search results are emptied.
     */
    private void bindView(String name) {
        ivLock.setImageResource(R.mipmap.device_connect);
        tvBindState.setText(R.string.bindedDevice);
        tvBindName.setText(name);
        btBind.setText(R.string.unBindDevice);
        btBind.setVisibility(View.VISIBLE);
        ivQrCode.setVisibility(View.GONE);
        deviceAdapter.clearData();
    }

    /**
     * The reverse of bindView. It also stops the service's notifications, and any exception thrown
     * by these steps is only printed.
     */
    private void unBindView() {
        try {
            ivLock.setImageResource(R.mipmap.device_disconnect);
            tvBindState.setText(R.string.unBindedDevice);
            tvBindName.setText("");
            btBind.setText(R.string.bindDevice);
            deviceAdapter.clearData();
            ivQrCode.setVisibility(View.VISIBLE);
            BleService bleService = Application.getInstance().getService();
            if (bleService != null) {
                bleService.stopNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK to the caller. The toolbar back arrow uses this path too.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 检查定位权限
     */
    private void checkPermission() {
        // Runtime permissions exist only from Android M onward, so on older versions nothing is
        // checked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog asks for the permission when it is dismissed, whether
                // through OK or otherwise. The answer goes to onRequestPermissionsResult.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                builder.setTitle(R.string.hintAccreditAlert);
                builder.setMessage(R.string.hintBLEAccredit);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_BLUETOOTH_LOCATION);
                        }
                    }
                });
                builder.show();

            } else {
                // If the permission is held but location is off, the settings screen is opened.
                // onActivityResult then decides whether to search or to close.
                if (!CheckUtil.isGpsEnable(mContext)) {
                    showToast(getString(R.string.hintLocation));
                    Intent turnOntogps = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(turnOntogps, REQUEST_CODE_LOCATION_SETTINGS);
                }
            }
        }
    }


    /**
     * Only the two sync outcomes are handled here. Every other event code, including
     * REFRESH_DEVICE_STATE, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        if (event.getWhat() == EventMsg.RESULT_SYNC_SUCCESS) {
            dismissProgress();
            showToast(getString(R.string.hint_sync_suc));
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_DEVICE_STATE));//发送命令，副刷新
            // Clears the flag that bind() set before connecting.
            SPUtil.put(mContext, "bind_connect", false);
        } else if (event.getWhat() == EventMsg.RESULT_SYNC_ERROR) {
            dismissProgress();
            showToast(getString(R.string.hint_sync_fail));
            SPUtil.put(mContext, "bind_connect", false);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // EasyPermissions calls this after the camera grant; the method annotated with
        // @AfterPermissionGranted below is then run again and opens the QR screen.
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Request code for QrActivity. It is checked in onActivityResult separately from the location
     * settings code.
     */
    private static final int REQUEST_CODE = 10000;

    @AfterPermissionGranted(PERMISSION_CAMERA)
    private void requestCodeQRCodePermissions() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both camera and storage must be held. If either is missing, EasyPermissions shows the
        // rationale and requests both.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.hint_camera_alert), PERMISSION_CAMERA, perms);
        } else {
            Intent qrintent = new Intent(BindActivity.this, QrActivity.class);
            startActivityForResult(qrintent, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_BLUETOOTH_LOCATION) {
            // An empty result array is treated as a denial. Granting starts a search, and denial
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast(getString(R.string.hintAccreditSuccess));
                tbMenu.callOnClick();
            } else {
                showToast(getString(R.string.hintAccreditFail));
                finish();
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            // Camera results are handed to EasyPermissions, which calls the callbacks here and
            // reruns the annotated request method.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // The user may return without enabling location. Only if GPS is now on does a search
            // begin.
            if (CheckUtil.isGpsEnable(mContext)) {
                tbMenu.callOnClick();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Type 1 carries the scanned text in "result_string", and it must pass as a
                    // Bluetooth address before anything is bound. Type 2 is accepted but does
                    // nothing.
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        if (!CheckUtil.checkBluetoothAddress(result)) {
                            showToast(getString(R.string.hint_qrcode_error));
                        } else {
                            BleService bleService = Application.getInstance().getService();
                            if (bleService != null) {
                                // The same path as the intent MAC in loadData: the address becomes
                                // an unselected DeviceBean, and bind() connects to it.
                                BluetoothDevice device = bleService.getDev(result);
                                curDevice = new DeviceBean(device, false);
                                bind();
                            }
                        }
                    } else if (bundle.getInt("result_type") == 2) {
                    }
                }
            }
        }
    }
}
