/*
 * Android application object that starts app-wide services and holds shared state for the rest of
 * the app. onCreate stores the singleton, binds BleService and initialises LitePal before loading
 * the first stored user through ApplicationDB. It then sets up Bugly, the skin manager and the QR
 * library, and applies the saved UI language. Other code reads the bound service and the current
 * user through getService and getCurUser.
 */
package com.lorretra.application;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.model.UserModel;
import com.lorretra.application.view.LangueActivity;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import org.litepal.LitePalApplication;

import skin.support.SkinCompatManager;

public class Application extends android.app.Application {

    private static String TAG = Application.class.getSimpleName();
    private static Application instance;
    private ServiceConnection serviceConnection;
    private BleService service;
    private UserModel curUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance already works for anything called later in onCreate.
        instance = this;
        initBleService();
        // Must run before ApplicationDB.getInstance, because that constructor opens the database
        // through LitePal's Connector.
        LitePalApplication.initialize(this);
        curUser = ApplicationDB.getInstance().getUser(null);
        initBugly();
        SkinCompatManager.init(this).loadSkin();
        ZXingLibrary.initDisplayOpinion(this);
        initLangue();
    }

    /**
     * 系统升级库
     */
    private void initBugly() {
        Bugly.init(getApplicationContext(), "BUGLY_APP_ID", false);
        // initDelay is in milliseconds, so upgrade checks start five seconds after launch.
        Beta.initDelay = 5 * 1000;
    }


    /**
     *
     * 获取全局对象
     *
     * @return ApplicationContext
     */
    public synchronized static Application getInstance() {
        return instance;
    }


    /**
     * 初始化服务 启动服务，并绑定
     */
    private void initBleService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // The cast only works for the in-process BleService bound below, and init runs
                // again on every connection.
                Application.this.service = ((BleService.LocalBinder) service).service();
                Application.this.service.init();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent bindIntent = new Intent(this,BleService.class);
        // Binding is asynchronous, so getService returns null until onServiceConnected has run;
        // BIND_AUTO_CREATE starts the service if needed.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    public BleService getService() {
        return service;
    }


    public UserModel getCurUser() {
        // Never returns null: when no user was stored, a new unsaved UserModel is cached and
        // returned.
        if (curUser == null){
            curUser = new UserModel();
        }
        return curUser;
    }


    public void setCurUser(UserModel curUser) {
        this.curUser = curUser;
        this.curUser.save();
    }

    /**
     * 初始化语言
     */
    private void initLangue() {
        // A stored choice of 0 means follow the system locale; any other value is mapped through
        // LangueActivity.getLocale.
        int curSelect = (int) SPUtil.get(this, Global.DATA_APP_LANGUE, 0);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // From Android N, choice 0 re-applies the first configured locale; below N, every choice,
        // 0 included, goes through getLocale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (curSelect == 0){
                conf.setLocale(conf.getLocales().get(0));
            }else {
                conf.setLocale(LangueActivity.getLocale(curSelect));
            }
        } else {
            conf.locale = LangueActivity.getLocale(curSelect);
        }
        // Pushes the changed locale into the application's Resources so later string lookups use
        // it.
        res.updateConfiguration(conf, dm);
    }
}
