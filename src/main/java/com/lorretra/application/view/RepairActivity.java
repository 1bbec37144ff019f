/*
 * Shows a firmware repair screen for a connected device. On each resume it reads the stored device
 * name, firmware version and firmware type, decides whether that combination qualifies for repair,
 * and relabels the button if so. A click then sends the repair command through the app-wide BLE
 * service and confirms with a toast. The qualifying result is kept in a field shared between the
 * resume check and the click handler.
 */
package com.lorretra.application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.ToastUtil;
import com.lorretra.applib.utils.VersionUtil;
import com.lorretra.application.Application;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.bean.HttpService;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.callback.OnResultCallBack;

import org.greenrobot.eventbus.EventBus;

public class RepairActivity extends BaseActivity{
    private TextView tbTitle;
    private Button btRepair;
    /**
     * Recomputed on every resume and read only by the repair button's click listener, so a click
     * acts on whatever the most recent resume decided.
     */
    private boolean isRepairVersion;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_repair);
        tbTitle = (TextView) findViewById(R.id.tb_title);
        btRepair = (Button) findViewById(R.id.bt_repair);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With nothing stored, the version defaults to "1.0.0", which is below every threshold
        // used here. The name defaults to empty, which matches no case and lands in the default
        // branch.
        String firmVer = (String) SPUtil.get(mContext, "firmware_version", "1.0.0");
        String deviceName = (String) SPUtil.get(mContext, "device_name", "");
        String deviceID = (String) SPUtil.get(mContext, "firmware_type", "");
        // The flag is reset before the switch because an earlier resume may have set it to true.
        // Without this reset, a device that no longer qualifies would keep the old true value.
        isRepairVersion = false;
        switch (deviceName){
            case "MCPlus2":
                // The versions are compared part by part as numbers, so "2.10.0" is later than
                // "2.1.1"; the flag is set once the stored version is 2.1.1 or later.
                if (VersionUtil.compare("2.1.1", firmVer)>0){
                    isRepairVersion = false;
                }else{
                    isRepairVersion = true;
                }
                if (isRepairVersion){
                    // The text is only ever set, never restored. When the flag is false, the
                    // button keeps its layout text or the text set on an earlier resume.
                    btRepair.setText("开始修复");
                }
                break;
            case "X9_00":
                // For X9_00 the repair check applies only to these two firmware types; any other
                // type leaves isRepairVersion false.
                if ("8011".equals(deviceID)||"8037".equals(deviceID)){
                    if (VersionUtil.compare("2.3.3", firmVer)>0){
                        isRepairVersion = false;
                    }else{
                        isRepairVersion = true;
                    }
                    if (isRepairVersion){
                        btRepair.setText("开始修复");
                    }
                }
                break;
            case "X9Pro":
                // X9Pro follows the same pattern as X9_00, but with types 8000 and 8035 and a
                // 2.2.2 threshold. For example, a stored "2.2.1" leaves the flag false.
                if ("8000".equals(deviceID)||"8035".equals(deviceID)){
                    if (VersionUtil.compare("2.2.2", firmVer)>0){
                        isRepairVersion = false;
                    }else{
                        isRepairVersion = true;
                    }
                    if (isRepairVersion){
                        btRepair.setText("开始修复");
                    }
                }
                break;
            case "DB-01":
            // DB-01 and unlisted names fall through with no change, so the flag stays false and
            // the button text is left untouched.
            default:
        }
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        tbTitle.setText(R.string.hint_menu_help);
        btRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is false, a click does nothing and shows no message.
                if (isRepairVersion){
                    // The toast shows only when safetySend returned true.
                    if (safetySend(BleCmd.deviceRepair(true)))
                        ToastUtil.showToast(Application.getInstance(),"修复指令发送成功");
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // The toolbar back control behaves the same as the system back action.
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getOTAFile(final String fileUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpService.getInstance().downloadOTAFile(fileUrl, new OnResultCallBack() {
                    @Override
                    public void onResult(boolean isSuccess, Object object) {
                        if (isSuccess){
                            EventBus.getDefault().post(new MessageEvent(EventMsg.MSG_OTA_TOAST,getString(R.string.hint_ota_down)));
                            RepairActivity.this.startActivityForResult(new Intent(mContext,OtaActivity.class),10000);
                        }else{
                            EventBus.getDefault().post(new MessageEvent(EventMsg.MSG_OTA_TOAST,getString(R.string.hint_ota_down_fail)));
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Returns false when the Application has no BleService yet; otherwise it returns whatever
     * sendCmd reports. The caller's toast therefore reflects only whether the command was handed
     * off, not whether the repair finished.
     */
    private boolean safetySend(byte[] data) {
        boolean isSend = false;
        BleService service = Application.getInstance().getService();
        if (service != null){
            isSend = service.sendCmd(data);
        }
        return isSend;
    }
}
