/*
 * Wraps TMSelfUpdateSDK in a lazily created singleton whose static methods do nothing until
 * getInstance has initialised the SDK. A check call asks the SDK for update info, and the
 * listener's OnCheckNeedUpdateInfo stores the parsed result in updateInfo. In notify mode the
 * listener also posts an EventBus event and reports to the caller's UpdateListener.
 * startSaveUpdate needs a finished check: it builds an UpgradeDialog from updateInfo, and SDK
 * download callbacks then drive that dialog's progress on the main thread.
 */
package com.lorretra.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.lorretra.applib.utils.LogUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.bean.MessageEvent;
import com.tencent.tmassistantsdk.selfUpdateSDK.ITMSelfUpdateSDKListener;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDK;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDKUpdateInfo;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 软件升级类处理有关升级的业务。
 */
public class SoftwareUpgrade{

    private final static String TAG = "SoftwareUpgrade";
    private final static String CHANNEL_ID = "1002593";             // 渠道号
    private final static long APP_ID = 0L;                          // 升级服务的应用ID（占位）
    /**
     * Stays null until getInstance succeeds and again after release.
     */
    private static SoftwareUpgrade instance=null;
    private Context ctx = null;
    private TMSelfUpdateSDK sdk = null;
    private Handler handler = null;
    /**
     * Set false by checkNeedUpdate and true by checkNeedUpdateNeedNotify; whichever ran last
     * decides whether the next check result is reported.
     */
    private boolean isNeedNotify = false;

    /**
     * Replaced by every check result and null before the first one arrives.
     */
    private SoftwareUpdateInfo updateInfo = null;
    private UpgradeDialog updateDialog = null;

    /**
     * Static and set only by checkNeedUpdateNeedNotify, so it persists across instances and
     * release.
     */
    private static UpdateListener mUpdateListener;

    /** 软件升级 Callback接口回调*/
    public interface UpdateListener{
        public void onUpdate(boolean hasNewVersion);
    }

    /** 软件升级信息 */
    private class SoftwareUpdateInfo{
        public boolean  hasNewVersion = false;
        public String   newVersion = "";
        public String   updateContent = "";
        public String   updateSize = "";
        public String   updateUrl = "";
    }


    /**
     * 构造函数
     */
    private SoftwareUpgrade(){
        // SDK callbacks post their dialog updates through this main-looper handler so the views
        // are changed on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        // 获取SDK实例并初始化
        try{
            sdk = TMSelfUpdateSDK.getInstance();
            // The field initialiser for selfUpdateSDKListener runs before this constructor body,
            // so a non-null listener is registered here; release later hands the same listener to
            // destroySelfUpdateSDK.
            sdk.initTMSelfUpdateSDK(Application.getInstance().getApplicationContext(), APP_ID, CHANNEL_ID, selfUpdateSDKListener);
        }catch (Exception e){
            // Leaving sdk null makes getInstance throw this instance away.
            sdk = null;
            LogUtil.d(TAG,"Init TMSelfUpdateSDK failed!");
        }
    }

    /**
     * 获得升级信息
     * @return 升级信息
     */
    public static SoftwareUpdateInfo getUpdateInfo(){
        return instance != null?instance.updateInfo:null;
    }


    public static SoftwareUpgrade getInstance(){
        // When SDK initialisation failed, the instance is discarded and null is returned, so the
        // next call tries creation again.
        if (instance==null){
            instance=new SoftwareUpgrade();
        }
        if (instance.sdk == null){
            instance = null;
        }
        return instance;
    }

    public static void release(){
        if (instance!=null&&instance.sdk!=null){
            instance.sdk.destroySelfUpdateSDK(instance.selfUpdateSDKListener);
            instance=null;
        }
    }

    public static void checkNeedUpdate(){
        if(instance != null &&instance.sdk!=null){
            // Silent check: the result only refreshes updateInfo, with no event or listener call.
            instance.isNeedNotify = false;
            instance.sdk.checkNeedUpdate();
        }
    }

    public static void checkNeedUpdateNeedNotify(Context context,UpdateListener updateListener){
        if (instance != null &&instance.sdk!=null){
            mUpdateListener = updateListener;
            // The context is kept for the string lookups in the check callback.
            instance.ctx = context;
            instance.isNeedNotify = true;
            instance.sdk.checkNeedUpdate();
        }
    }

    /**
     * 开启下载。
     * @param ctx 上下文.
     */
    public static void startSaveUpdate(final Context ctx){
        if(instance!=null&&instance.sdk!=null&&ctx!=null){
            // Reads updateInfo fields directly, so a check result must already have arrived; the
            // new version is saved under "service_version" before the dialog appears.
            SPUtil.put(ctx,"service_version", instance.updateInfo.newVersion);
            // 构建自己的升级提示框并显示
            instance.updateDialog = new UpgradeDialog(ctx);
            instance.updateDialog.setVersion(instance.updateInfo.newVersion);
            instance.updateDialog.setUpdateContent(instance.updateInfo.updateContent);
            instance.updateDialog.setUpdateSize(instance.updateInfo.updateSize);
            instance.updateDialog.setUpdateButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If checkYYBInstalled returns 1, the URL from the last check goes to
                        // DownloadService. Any other value hands the download to the SDK's own
                        // startSaveUpdate.
                        if (instance.sdk.checkYYBInstalled()==1){
                            Intent intent = new Intent(ctx, DownloadService.class);
                            intent.putExtra("apkUrl",instance.updateInfo.updateUrl);
                            ctx.startService(intent);
                        }else {
                            instance.sdk.startSaveUpdate(ctx);
                            instance.updateDialog.dismiss();
                        }
                        // Both branches end here; a second dismiss after the one in the else
                        // branch does nothing because UpgradeDialog.dismiss checks isShowing.
                        instance.updateDialog.dismiss();
                    }catch (Exception e){
                        Log.e(TAG, "onClick: e"+e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 生命周期通知
     */
    public static void onResume(){
        if (instance!= null &&instance.sdk!=null) instance.sdk.onResume(Application.getInstance().getApplicationContext());
    }

    /**
     * Under 1024 KB gives whole kilobytes, e.g. 1,048,575 bytes gives "1023k". Above that it gives
     * megabytes with one decimal, e.g. 2,000,000 bytes gives 1.907, shown as "1.9M".
     */
    private String getDataSize(long dataSize){
        String size = "";
        // Integer division truncates, so 1,500 bytes gives "1k" and anything under 1024 bytes
        // gives "0k".
        long dataSizeK = dataSize / 1024;
        if(dataSizeK < 1024){
            size = dataSizeK + "k";
        }else{
            // This branch starts at 1,048,576 bytes, so the ".0" pattern never has to print a
            // value below 1.0.
            double dataSizeM = dataSize / 1024.0 / 1024.0;
            DecimalFormat df = new DecimalFormat(".0");
            size = df.format(dataSizeM) + "M";
        }
        return size;
    }

    /** 软件升级SKD */
    private ITMSelfUpdateSDKListener selfUpdateSDKListener = new ITMSelfUpdateSDKListener() {

        @Override
        public void OnCheckNeedUpdateInfo(TMSelfUpdateSDKUpdateInfo tmSelfUpdateSDKUpdateInfo) {
            // A fresh object each time means a null or non-qualifying result resets hasNewVersion
            // to false.
            updateInfo = new SoftwareUpdateInfo();
            // 如果有更新信息，则对更新信息进行解析
            if(tmSelfUpdateSDKUpdateInfo != null ){
                // Only status 0 together with a positive APK size counts as an available update.
                if (tmSelfUpdateSDKUpdateInfo.getStatus() == 0 && tmSelfUpdateSDKUpdateInfo.getNewApkSize() > 0){
                    // 解析升级信息
                    String updateUrl = tmSelfUpdateSDKUpdateInfo.getUpdateDownloadUrl();
                    String newVersion = "";
                    if(null != updateUrl && updateUrl.length() > 0){
                        // The version is the second underscore-separated piece and needs at least
                        // three pieces: "a_1.2.0_b.apk" gives "1.2.0", while "a_1.2.0" leaves it
                        // "".
                        String[] temp = updateUrl.split("_");
                        if(temp.length > 2){
                            newVersion = temp[1];
                        }
                    }
                    // 设置升级信息
                    updateInfo.hasNewVersion = true;
                    updateInfo.updateUrl = updateUrl;
                    updateInfo.newVersion = newVersion;
                    updateInfo.updateContent = tmSelfUpdateSDKUpdateInfo.getNewFeature();
                    updateInfo.updateSize = getDataSize(tmSelfUpdateSDKUpdateInfo.getNewApkSize());
                }
            }

            if(isNeedNotify){
                if(updateInfo.hasNewVersion){
                    // ctx and mUpdateListener are both set by checkNeedUpdateNeedNotify, the only
                    // caller that turns isNeedNotify on.
                    Log.e(TAG,ctx.getString(R.string.hintHasNewVersion));
                    EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_UPGRADE_NEW_VERSION));
                }else{
                    Log.e(TAG,ctx.getString(R.string.hintCurrentNow));
                }
                mUpdateListener.onUpdate(updateInfo.hasNewVersion);
            }
        }

        @Override
        public void OnDownloadYYBStateChanged(final String url, final int state, final int errorCode, final String errorMsg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only states 1, 4 and 5 touch the dialog. State 1 swaps the button row for
                    // the progress row, and 4 and 5 close it; all other states are ignored.
                    switch(state){
                        case 1:
                            if(updateDialog != null){
                                updateDialog.startProgress();
                                updateDialog.setProgressText(R.string.hintAwait);
                            }
                            break;
                        case 4:
                            if(updateDialog != null){
                                updateDialog.setProgressText(R.string.hintDownloaded);
                                updateDialog.dismiss();
                            }
                            break;
                        case 5:
                            if(updateDialog != null){
                                updateDialog.dismiss();
                                updateDialog.setProgressText(R.string.hintAccreditFail);
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void OnDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
            // 非应用宝市场下载
        }


        @Override
        public void OnDownloadAppProgressChanged(final long receiveDataLen,final long totalDataLen) {
            // 非应用宝市场下载
        }

        @Override
        public void OnDownloadYYBProgressChanged(final String url, final long receiveDataLen, final long totalDataLen) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(updateDialog != null){
                        // The product is taken in long before dividing, e.g. 512,000 of 2,048,000
                        // bytes gives 25 on the 0–100 bar.
                        updateDialog.setProgress((int)((double)(receiveDataLen * 100) / totalDataLen));
                        // Shows text such as "500k / 1.9M", using the same size formatting as the
                        // update button.
                        updateDialog.setProgressText(getDataSize(receiveDataLen) + " / " + getDataSize(totalDataLen));
                    }
                }
            });

        }
    };
}
