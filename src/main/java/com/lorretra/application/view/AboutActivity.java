/*
 * Shows an about screen with the app version, the connected device's firmware version and battery
 * level, and entry points for app and firmware updates. Battery and firmware readings arrive as
 * EventBus messages after BLE commands are sent through the shared BleService. The first battery
 * reply triggers a firmware query, and the firmware reply is saved with SPUtil so showFirmVersion
 * can show it again on resume. A firmware update fetches a version XML on a worker thread, offers
 * a dialog when a newer image exists, then downloads it and opens OtaActivity. Background threads
 * report back by posting MSG_OTA_TOAST events, which the main-thread subscriber shows as toasts.
 */
package com.lorretra.application.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.VersionUtil;
import com.lorretra.application.Application;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.SoftwareUpgrade;
import com.lorretra.application.bean.HttpService;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.callback.OnResultCallBack;
import com.lorretra.application.common.DomXmlParse;
import com.lorretra.application.ui.EditItem;
import com.tencent.bugly.beta.Beta;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity {
    private RelativeLayout rlBattery;
    private EditItem eiUpdate;
    private EditItem eiFirm;
    private TextView tbTitle;
    private TextView tvBatteryNum;
    private TextView tvBatteryAlert;
    private ProgressBar pbBattery;
    private RelativeLayout rlHelp;
    private RelativeLayout rlLangue;
    /**
     * Current firmware version string, set from SPUtil in showFirmVersion and from the device's
     * reply in onEventMainThread, and compared against "2.0.0" and against image.least in
     * getOTAVersion.
     */
    String firmVer;
    /**
     * Firmware type reported by the device; getOTAVersion only considers XML images whose id
     * equals this value.
     */
    private String deviceType;
    /**
     * Request codes that let onRequestPermissionsResult tell which update item asked for
     * permissions, so it can replay that item's click.
     */
    private int PERMISSION_SOFT_UPDATE = 0x61;
    private int PERMISSION_FIRM_UPDATE = 0x60;
    /**
     * Base of every OTA request: the version XML is url + version, and image files are
     * url/id/file.
     */
    String url = "http://203.0.113.10:12345";
    String version = "/version.xml";
    SoftwareUpgrade softwareUpgrade;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onEventMainThread to receive battery, firmware and toast
        // events; onDestroy undoes it so a destroyed screen gets no further events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(softwareUpgrade!=null)SoftwareUpgrade.release();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_about);
        eiUpdate = (EditItem) findViewById(R.id.ei_update);
        eiFirm = (EditItem) findViewById(R.id.ei_firm);
        tbTitle = (TextView) findViewById(R.id.tb_title);
        tvBatteryNum = (TextView) findViewById(R.id.tv_battery_num);
        tvBatteryAlert = (TextView) findViewById(R.id.tv_battery_low);
        pbBattery = (ProgressBar) findViewById(R.id.pb_battery);
        rlBattery = (RelativeLayout) findViewById(R.id.rl_battery);
        rlHelp = (RelativeLayout) findViewById(R.id.rl_help);
        rlLangue = (RelativeLayout) findViewById(R.id.rl_langue);
    }

    /**
     * colorDrawable is wrapped by clipDrawable, so changing its color in onEventMainThread
     * recolors the battery bar without building a new drawable.
     */
    ColorDrawable colorDrawable;
    ClipDrawable clipDrawable;
    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        // tbTitle must already be bound by initView, or this call throws.
        tbTitle.setText(R.string.about);
        // The update server is a setting (the one TestActivity edits); the address above is its default.
        url = (String) SPUtil.get(mContext, "ota_url", url);
        //设置电池等级颜色
        colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.battery_100));
        clipDrawable = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rlHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,RepairActivity.class));
            }
        });
        eiUpdate.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkPermissions(new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE})) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE}, PERMISSION_SOFT_UPDATE);
                    } else {
                        // Beta.checkUpgrade runs the app-update check; on M and above it is only
                        // reached once both permissions are held.
                        Beta.checkUpgrade(true,false);
                    }
                } else {
                    Beta.checkUpgrade(true,false);
                }
            }
        });
        eiFirm.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_FIRM_UPDATE);
                    }else
                    { if (VersionUtil.compare(firmVer, "2.0.0")>0){
                        getOTAVersion(url+version);
                    }else {
                        showToast(getString(R.string.hintCurrentNow));
                    }
                    }
                }else
                {    if (VersionUtil.compare(firmVer, "2.0.0")>0){
                    getOTAVersion(url+version);
                }else {
                    showToast(getString(R.string.hintCurrentNow));
                }}
            }
        });
        rlLangue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,LangueActivity.class));
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        //app版本号
        String verName = VersionUtil.getVersionName(mContext);
        eiUpdate.setText("V" + verName);
        // The battery reply to this command arrives as ACTION_GET_BATTERY, and it is also what
        // starts the firmware query while isFirst is true.
        safetySend(BleCmd.getBattery());
    }
    @Override
    protected void onResume() {
        super.onResume();
        showFirmVersion();
    }
    private void showFirmVersion(){
        String name = (String) SPUtil.get(mContext,"device_name","");
        // With no saved device_name the firmware row is hidden. Otherwise the saved version is
        // shown, defaulting to "1.0.0".
        if (!name.isEmpty()){
            firmVer = (String) SPUtil.get(mContext,"firmware_version","1.0.0");
            deviceType = (String) SPUtil.get(mContext,"firmware_type","");
            eiFirm.setText("V" + firmVer);
            // A version below 2.0.0 with no known type clears the item's unit and disables it. A
            // type saved earlier keeps it enabled.
            if (VersionUtil.compare(firmVer, "2.0.0")<0){
               if (deviceType.isEmpty()){
                   eiFirm.setUnit("");
                   eiFirm.setEnabled(false);
               }
            }
            eiFirm.setVisibility(View.VISIBLE);
        }else {
            eiFirm.setVisibility(View.GONE);
        }
    }
    /**
     * Returns false without sending when the application has no BleService yet. Otherwise it
     * returns whatever sendCmd reports.
     */
    private boolean safetySend(byte[] cmd) {
        BleService service = Application.getInstance().getService();
        if (service != null) {
            return service.sendCmd(cmd);
        }
        return false;
    }

    /**
     * 检查更新界面
     */
    private void checkNewView() {
        String serVer = (String) SPUtil.get(mContext, "service_version", "1.0.0");
        String appVer = VersionUtil.getVersionName(mContext);
        // Marks the update item "New" only when the saved server version is strictly greater than
        // the installed version name.
        if (VersionUtil.compare(serVer, appVer) > 0) {
            eiUpdate.setAlert("New");
        }
    }

    /**
     * 检查固件版本
     * @param versionUrl version.xml地址
     */
   private  void getOTAVersion(final String versionUrl){
       new Thread(new Runnable() {
           @Override
           public void run() {
               // The callback gets a parsed List of DomXmlParse.Image on success. A successful
               // result with a null object shows nothing at all.
               HttpService.getInstance().downloadXml(versionUrl, new OnResultCallBack() {
                   @Override
                   public void onResult(boolean result, Object object) {
                       if(result){
                           boolean isNew = false;
                           if(object != null){
                               List<DomXmlParse.Image> list = (List<DomXmlParse.Image>)object;
                               for (DomXmlParse.Image image : list) {
                                   // Each image whose id matches deviceType and whose least is
                                   // newer than firmVer opens its own dialog. For example, id "A1"
                                   // and file "f.bin" give url + "/A1/f.bin".
                                   if(image.id.equals(deviceType)){
                                   if(VersionUtil.compare(image.least, firmVer) > 0){
                                       isNew = true;
                                       final String fileUrl = url + "/" + image.id +"/" + image.file;
                                       // show builds and displays a dialog, so it is posted to the
                                       // UI thread from this worker callback.
                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                              show(fileUrl);
                                           }
                                       });
                                   }
                                   }
                               }
                               // The toast goes through EventBus because this runs off the main
                               // thread; the MAIN thread mode of the subscriber delivers it on the
                               // UI thread.
                               if(!isNew)EventBus.getDefault().post(new MessageEvent(EventMsg.MSG_OTA_TOAST, getString(R.string.hintCurrentNow)));
                           }
                       }else {
                           EventBus.getDefault().post(new MessageEvent(EventMsg.MSG_OTA_TOAST, getString(R.string.error_update_info)));
                       }
                   }
               });
           }
       }).start();
   }

    /**
     * 下载OTA文件
     * @param fileUrl OTA文件地址
     */
   private void getOTAFile(final String fileUrl){
       new Thread(new Runnable() {
           @Override
           public void run() {
               HttpService.getInstance().downloadOTAFile(fileUrl, new OnResultCallBack() {
                   @Override
                   public void onResult(boolean result, Object object) {
                      if(result){
                          EventBus.getDefault().post(new MessageEvent(EventMsg.MSG_OTA_TOAST, getString(R.string.hint_ota_down)));
                          // The OTA screen is opened only after the download reports success.
                          startActivity(new Intent(mContext,OtaActivity.class));
                      }else {
                          EventBus.getDefault().post(new MessageEvent(EventMsg.MSG_OTA_TOAST, getString(R.string.hint_ota_down_fail)));
                      }
                   }
               });
           }
       }).start();
   }

   private void show(final String fileUrl){
       View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_normal, null);
       final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
       builder.setView(view);
       final AlertDialog dialog = builder.create();
       view.findViewById(R.id.goto_cancel).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (dialog != null && dialog.isShowing()) {
                   dialog.dismiss();
               }
           }
       });
       view.findViewById(R.id.goto_now).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Starts the download on its own thread, announces the start as a toast event, and
               // closes the dialog; cancel only closes it.
               getOTAFile(fileUrl);
               EventBus.getDefault().post(new MessageEvent(EventMsg.MSG_OTA_TOAST, getString(R.string.hint_start_down)));
               dialog.dismiss();
           }
       });
       dialog.show();
   }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent mes) {
        // strs[0] is the firmware version and strs[1] its type. Both are saved so showFirmVersion
        // can restore them, and clearing isFirst stops later battery replies from asking for the
        // firmware again.
        if (mes.getWhat() == EventMsg.ACTION_GET_FIRMWARE) {
            String[] strs = (String[])mes.getObject();
            eiFirm.setText("V"+strs[0]);
            SPUtil.put(mContext,"firmware_version",strs[0]);
            SPUtil.put(mContext,"firmware_type",strs[1]);
            firmVer = strs[0];
            deviceType = strs[1];
            isFirst=false;
        }
        else if(mes.getWhat() == EventMsg.ACTION_GET_BATTERY)
        {    if(isFirst){
                // Every battery reply that arrives before the firmware reply schedules a firmware
                // request 500 ms later, using the firmware view's handler.
                eiFirm.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       safetySend(BleCmd.getFirmware());
                    }
                },500);
            }
            //设置电池显示逻辑
            if (mes.getMsg().equals("1")) {
                pbBattery.setProgressDrawable(clipDrawable);
                pbBattery.setProgress(100);
                tvBatteryNum.setText(R.string.hintCharge);
                rlBattery.setVisibility(View.VISIBLE);
            }
            else if(mes.getMsg().equals("0"))
            {  int n = (int) mes.getObject();
                // Colour bands: 0–20 shows the low-battery alert with battery_20, 21–60 uses
                // battery_60, and 61–100 uses battery_100. A value outside 0–100 keeps the
                // previous colour and alert state but is still set as progress and text.
                if (n >= 0 && n <= 20) {
                    tvBatteryAlert.setVisibility(View.VISIBLE);
                    colorDrawable.setColor(getResources().getColor(R.color.battery_20));
                } else if (n > 20 && n <= 60) {
                    tvBatteryAlert.setVisibility(View.GONE);
                    colorDrawable.setColor(getResources().getColor(R.color.battery_60));
                } else if (n > 60 && n <= 100) {
                    tvBatteryAlert.setVisibility(View.GONE);
                    colorDrawable.setColor(getResources().getColor(R.color.battery_100));
                }
                pbBattery.setProgressDrawable(clipDrawable);
                pbBattery.setProgress(n);
                tvBatteryNum.setText(n + "%");
                rlBattery.setVisibility(View.VISIBLE);
            }

        }
        else if (mes.getWhat() == EventMsg.RESULT_UPGRADE_NEW_VERSION) {

        } else if (mes.getWhat() == EventMsg.MSG_OTA_TOAST) {
            showToast(mes.getMsg());
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // can ends false if any permission in the result was denied. An empty grantResults array
        // leaves it true.
        boolean can = true;
        for (int b : grantResults) {
            if (b != PackageManager.PERMISSION_GRANTED) {
                can = false;
            }
        }
        if (requestCode == PERMISSION_SOFT_UPDATE) {
            // Replays the original click, which now passes the permission check and goes on to the
            // update logic.
            if (can)  eiUpdate.callOnClick();
        }else if (requestCode == PERMISSION_FIRM_UPDATE){
            if (can)  eiFirm.callOnClick();
        }
    }

    /**
     * Stays true until the device's firmware reply has been handled.
     */
    boolean isFirst =true;
}
