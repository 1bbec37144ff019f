/*
 * Hosts a lab screen that lists three device actions and acts on a tap by the label of the tapped
 * entry. One entry sends a reset command over Bluetooth LE. Another asks for a server address,
 * then downloads a version XML and the matching firmware package on worker threads. The third
 * opens the OTA screen when the package file exists on storage. Long presses send raw query
 * commands chosen by list position, and worker threads report back through sendToast, which posts
 * to a handler so toasts appear on the UI thread. showFragment, hideCurFragment and onBackPressed
 * share the list's visibility and curFragment to swap the list for a fragment and back.
 */
package com.lorretra.application.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.CheckUtil;
import com.lorretra.applib.utils.FileUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Application;
import com.lorretra.application.R;
import com.lorretra.application.adapter.MenuAdapter;
import com.lorretra.application.bean.HttpService;
import com.lorretra.application.bean.MenuBean;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.callback.OnResultCallBack;
import com.lorretra.application.common.DomXmlParse;
import com.lorretra.application.fragment.test.TestAutoListFragment;
import com.lorretra.application.fragment.test.TestCircleFragment;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class TestActivity extends BaseActivity {


    private ListView lvTest;
    private MenuAdapter menuAdapter;
    private TestAutoListFragment testAutoListFragment;
    private TestCircleFragment testCircleFragment;
    /**
     * Fragment last shown by showFragment; hideCurFragment hides this one, so it must be set
     * before the list is ever hidden.
     */
    private Fragment curFragment;
    private boolean isChecked;
    private boolean isSwitch;

    /**
     * Base server address that the firmware dialog overwrites with the user's entry; getOTAVersion
     * builds package links from this field rather than from its argument.
     */
    String url = "http://203.0.113.15:12345";
    String version = "/version.xml";
    /**
     * Separate request codes handed to EasyPermissions so the camera request and the storage
     * request can be told apart.
     */
    private int PERMISSION_CAMERA = 10000;
    private int PERMISSION_FILE = 10001;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test);
        lvTest = (ListView) findViewById(R.id.lv_test);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView)findViewById(R.id.tb_title)).setText("实验室");
        // The adapter gets its own copy of the menu, and the click handler rebuilds it with
        // getMenuData, so positions match only because that method always returns the same three
        // entries in the same order; lvTest must already be set by initView.
        menuAdapter = new MenuAdapter(mContext,getMenuData());
        lvTest.setAdapter(menuAdapter);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lvTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the menu to map the tapped position to a label; dispatch compares label
                // text, so renaming an entry in getMenuData without changing these comparisons
                // leaves it doing nothing.
                List<MenuBean> beanList = getMenuData();
                if (position <= beanList.size()){
                    String menuName = beanList.get(position).getMenuName();
                    if ("恢复出厂".equals(menuName)){
                        // The success toast shows only when a service is available and sendCmd
                        // reports success; otherwise the tap gives no feedback.
                        if (safetySend(BleCmd.deviceReset())){
                            showToast("恢复成功");
                        }
                    }else if ("获取固件文件".equals(menuName)){
                        // When storage permission is missing, EasyPermissions starts the request
                        // and this tap stops here, so the user must tap again after granting.
                        if (requestFilePermissions()){
                            AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
                            View v= LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);

                            final EditText etName = (EditText) v.findViewById(R.id.et_device_name);
                            // Prefills the last saved address, falling back to the url field on
                            // first use, and puts the cursor at the end of it.
                            String str = (String) SPUtil.get(mContext, "ota_url", url);
                            etName.setText(str);
                            etName.setSelection(str.length());
                            AlertDialog alertDialog=builder.setView(v).create();
                            alertDialog.show();
                            v.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Saves the edited address first so the next dialog shows it;
                                    // the device type stored under firmware_type then picks which
                                    // image in the XML gets downloaded.
                                    url = etName.getText().toString();
                                    SPUtil.put(mContext, "ota_url", url);

                                    String deviceType = (String) SPUtil.get(mContext, "firmware_type", "");

                                    // For an entered base B the fetch goes to B + "/version.xml";
                                    // the dialog closes right after the fetch starts, without
                                    // waiting for its result.
                                    getOTAVersion(url+version,deviceType);

                                    alertDialog.dismiss();
                                }
                            });
                            v.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    }else if ("OTA升级".equals(menuName)) {
                        //升级
                        String path = FileUtil.getSdCardPath() + "/ota.zip";
                        // The OTA screen opens only when ota.zip exists at the storage root;
                        // otherwise the missing-file message is shown through the handler.
                        if (FileUtil.fileExist(path)) {
                            startActivity(new Intent(mContext,OtaActivity.class));
                        }else {
                            sendToast("OTA升级文件不存在");
                        }
                    }
                }
            }
        });

        lvTest.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses pick commands by raw position, not by label; returning true
                // consumes the press so no normal item click follows it.
                switch (position){
                    case 0:
                        // Builds a fixed-length frame by hand: header, type and section in the
                        // first three bytes, the remaining bytes left at zero.
                        byte[] cmd = new byte[BleCmd.LENGTH];
                        cmd[0] = BleCmd.HEAD;
                        cmd[1] = BleCmd.TYPE_SECTION;
                        cmd[2] = BleCmd.SECTION_HISTORY;
                        safetySend(cmd);
                        break;
                    case 1:
                        safetySend(BleCmd.getRunHistoryData());
                        break;
                    case 2:
                        safetySend(BleCmd.getWindowsNum());
                        break;
                    case 3:
                        safetySend(BleCmd.getWindowsSet(1));
                        break;
                    case 4:
                        safetySend(BleCmd.getWindowsRelation());
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Lets any thread show a toast: the text rides in Message.obj and handleMessage shows it on
     * the handler's thread; str must not be null because handleMessage calls toString on it.
     */
    private void sendToast(String str){
        Message message = new Message();
        message.obj = str;
        handler.sendMessage(message);
    }

    /**
     * 请求相机权限(相机/文件夹)
     */
    private boolean requestCameraPermissions() {
        // Returns true only when both camera and storage write are already granted; otherwise it
        // starts a request under PERMISSION_CAMERA and returns false, so the grant arrives later,
        // not through this return value.
        String[] perms = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "此项功能需要权限才能正常运行", PERMISSION_CAMERA, perms);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 请求文件夹权限
     */
    private boolean requestFilePermissions() {
        // Same pattern for storage alone, using PERMISSION_FILE; false means a request was just
        // started.
        String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "此项功能需要权限才能正常运行", PERMISSION_FILE, perms);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Runs the XML download on a new thread; on success the callback receives the parsed images,
     * and every image whose id equals deviceType starts a package download, e.g. id A and file F
     * give url + "/A/F". A null list returns silently, several matching images each start a
     * download, and no match produces no toast.
     */
    private void getOTAVersion(final String versionUrl, final String deviceType){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpService.getInstance().downloadXml(versionUrl, new OnResultCallBack() {
                    @Override
                    public void onResult(boolean result, Object o) {
                        if (result){
                            if (o == null)return;
                            List<DomXmlParse.Image> lists =  (List<DomXmlParse.Image>)o;
                            String fileUrl;
                            for (DomXmlParse.Image image : lists){
                                if (image.id .equals(deviceType)){
                                    sendToast("下载XML文件成功");
                                    //下载文件
                                    fileUrl = url + "/" + image.id + "/" + image.file;
                                    getOTAFile(fileUrl);
                                }
                            }
                        }else {
                            sendToast("下载XML文件失败，请检查重试!");
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Downloads the package on its own thread and reports success or failure through sendToast;
     * only the link is passed, so the file's destination is chosen inside HttpService.
     */
    private void getOTAFile(final String fileUrl){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpService.getInstance().downloadOTAFile(fileUrl, new OnResultCallBack() {
                    @Override
                    public void onResult(boolean result, Object o) {
                        if (result){
                            sendToast("下载OTA文件成功");
                        }else {
                            sendToast("下载OTA文件失败，请检查重试!");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so with no Looper
     * given it binds to the main looper and toasts sent from worker threads show on the UI thread.
     */
    android.os.Handler handler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            showToast(msg.obj.toString());
        }
    };


    /**
     * Hides the list, then shows the fragment if it is already attached or adds it into fl_content
     * the first time, so repeat calls reuse one instance; recording curFragment here is what lets
     * back navigation hide it later.
     */
    private void showFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fmTans = fm.beginTransaction();
        fmTans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        lvTest.setVisibility(View.GONE);
        if (fragment.isAdded()){
            fmTans.show(fragment);
        }else {
            fmTans.add(R.id.fl_content,fragment);
        }
        curFragment = fragment;
        fmTans.commit();
    }

    /**
     * Hides rather than removes the fragment so a later showFragment can show it again; requires
     * curFragment from an earlier showFragment.
     */
    private void hideCurFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fmTans = fm.beginTransaction();
        fmTans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fmTans.hide(curFragment);
        fmTans.commit();
        lvTest.setVisibility(View.VISIBLE);
    }



    /**
     * Creates a new list on every call; its order defines the positions used by both the adapter
     * and the click handler.
     */
    private List<MenuBean> getMenuData(){
        List<MenuBean> list = new ArrayList<>();
        list.add(new MenuBean("恢复出厂",R.mipmap.set_about_icon));
        list.add(new MenuBean("获取固件文件",R.mipmap.set_about_icon));
        list.add(new MenuBean("OTA升级",R.mipmap.set_about_icon));
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with result_type 1 has result_string checked as a Bluetooth address; a valid
        // one opens BindActivity with it as device_mac, and an invalid one only shows a toast.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    if (!CheckUtil.checkBluetoothAddress(result)){
                        sendToast("手环信息错误,请重新尝试!");
                    }else {
                        Intent intent = new Intent(mContext, BindActivity.class);
                        intent.putExtra("device_mac", result);
                        startActivity(intent);
                    }
                } else if (bundle.getInt("result_type") == 2) {

                }
            }
        }
    }


    /**
     * Returns false when no BLE service is available, otherwise whatever sendCmd reports.
     */
    private boolean safetySend(byte[] cmd) {
        BleService bleService = Application.getInstance().getService();
        return bleService != null && bleService.sendCmd(cmd);
    }

    @Override
    public void onBackPressed() {
        // The list is hidden only while a fragment from showFragment is on screen, so a hidden
        // list means back closes that fragment instead of the activity.
        if (lvTest.getVisibility() == View.VISIBLE){
            super.onBackPressed();
        }else {
            hideCurFragment();
        }
    }
}
