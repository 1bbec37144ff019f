/*
 * Runs the phone's link to a bound BLE wearable: it delegates scanning, connecting and writing to
 * a BluetoothLeManager, and turns local GATT broadcasts and system Bluetooth state changes into
 * EventBus events and a foreground notification. Commands go to the device whose MAC is stored
 * under "device_mac". A settings sync is driven by syncAlert: send writes the command for
 * syncIndex and arms a 3-second timeout, and each matching reply that arrives while isSync is true
 * goes through parse to next, which moves to the next step. The handler resends on timeout until
 * the retry budget runs out. A background thread retries the connection every 20 seconds once an
 * unexpected disconnect has been reported.
 */
package com.lorretra.application.ble;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorretra.applib.utils.BitUtil;
import com.lorretra.applib.utils.LogUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.VersionUtil;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.callback.OnResultCallBack;
import com.lorretra.application.model.ClockModel;
import com.lorretra.application.model.UserModel;
import com.lorretra.application.view.MainActivity;
import com.lorretra.blelib.BluetoothLeDevice;
import com.lorretra.blelib.BluetoothLeManager;
import com.lorretra.blelib.conn.BleCallback;
import com.lorretra.blelib.conn.BleConnectCallback;
import com.lorretra.blelib.exception.BleException;
import com.lorretra.blelib.exception.InitiatedException;
import com.lorretra.blelib.scan.TimeMacScanCallback;
import com.lorretra.blelib.scan.TimeScanCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 蓝牙服务
 */
public class BleService extends Service {

    private String TAG = "BleService";
    private BluetoothLeManager bleManager;
    /**
     * Assigned only in init and used as the Context for preference reads in send and in the
     * reconnect thread, so both need init to have run.
     */
    private BleService mContext;
    /**
     * True from syncAlert until the sequence finishes or fails; only while it is true are incoming
     * packets fed to parse.
     */
    boolean isSync = false;
    /**
     * Current step of the sync sequence, from 0 up to 11; it changes only in syncAlert (reset) and
     * next (increment).
     */
    int syncIndex = 0;
    /**
     * Reset only in syncAlert and not per step, so the three resends are shared by every step of
     * one sync run.
     */
    int errorNum =0;
    /**
     * Lets only the first time reply of a run advance the sequence; any later TYPE_TIME packets in
     * the same run are ignored.
     */
    boolean isFirstSetTime = true;
    private BroadcastReceiver bleReceiver;
    private BroadcastReceiver stateReceiver;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (errorNum<3){
                send();
                errorNum++;
            }else {
                EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SYNC_ERROR));
                isSync = false;
            }
        }
    };

    /**
     * 初始化
     */
    public void init(){
        // Must run before any other method, because bleManager, mContext and both receivers are
        // created only here.
        mContext = this;
        bleManager = new BluetoothLeManager(this);
        // The GATT receiver goes on LocalBroadcastManager, which carries in-process broadcasts.
        // The adapter-state receiver is registered with the system, which sends
        // ACTION_STATE_CHANGED.
        bleReceiver = getBleReceiver();
        initBroadcast(bleReceiver);
        // The phone's Bluetooth switched on, off or turning on: 1001 / 1002 / 1003 for the step ring.
        registerReceiver(stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields ERROR, which matches no branch. STATE_TURNING_OFF also
                // posts nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) EventBus.getDefault().post(new MessageEvent(EventMsg.BLUETOOTH_ENABLE));
                else if (state == BluetoothAdapter.STATE_OFF) EventBus.getDefault().post(new MessageEvent(EventMsg.BLUETOOTH_DISENABLE));
                else if (state == BluetoothAdapter.STATE_TURNING_ON) EventBus.getDefault().post(new MessageEvent(EventMsg.BLUETOOTH_RUNNING_ENABLE));
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * 是否支持低功耗蓝牙
     * @return bool
     */
    public boolean bluetoothLeSupport() {
        return bleManager.bluetoothLeSupport();
    }

    /**
     * 有权限判断是否打开蓝牙
     * @return bool
     */
    public boolean isBluetoothEnable() {
        return bleManager.isBluetoothEnable();
    }

    /**
     * 打开蓝牙
     */
    public void bluetoothEnable(Context context) {
        bleManager.bluetoothEnable(context);
    }

    /**
     * 连接设备
     * @param device
     * @param isReConnect
     * @param connectCallback
     */
    public void connect(BluetoothDevice device, boolean isReConnect, BleConnectCallback connectCallback) {
        bleManager.connect(device, isReConnect, connectCallback);
    }

    /**
     * 断开连接
     * @param bluetoothGatt
     */
    public void disconnect(BluetoothGatt bluetoothGatt) {
        bleManager.disconnect(bluetoothGatt);
    }

    /**
     * 扫描
     * @param scanCallback
     * @return
     */
    public boolean startScan(TimeScanCallback scanCallback) {
        return bleManager.startScan(scanCallback);
    }

    /**
     * 根据Mac获取DEV
     * @param scanCallback
     */
    public void findDevice(TimeMacScanCallback scanCallback){
        bleManager.findDevice(scanCallback);
    }

    /**
     * 获取DEVICE
     * @param mac
     * @return
     */
    public BluetoothDevice getDev(String mac){
       // Returns the platform BluetoothDevice, while getDevice returns the manager's
       // BluetoothLeDevice record for a MAC.
       return bleManager.getDevice(mac);
    }

    /**
     * 停止扫描
     * @param mLeScanCallback
     */
    public void stopScan(BluetoothAdapter.LeScanCallback mLeScanCallback) {
        bleManager.stopScan(mLeScanCallback);
    }

    public boolean isScanning(){
       return bleManager.isScanning();
    }

    /**
     * 写入命令
     * @param cmd
     */
    public void sendCmd(byte[] cmd, BleCallback bleCallback){
        // Only a failed write reaches the callback, with an InitiatedException. On success this
        // method does not call bleCallback.
        if (!sendCmd(cmd)){
            bleCallback.onResult(new InitiatedException());
        }
    }
    public boolean sendCmd(byte[] cmd){
        // Returns false without writing when no MAC is bound or the manager has no record for it.
        // Otherwise it returns whatever writeCharacteristic reports.
        BluetoothLeDevice bindDevice = getBindDevice();
        if (bindDevice == null)return false;
        LogUtil.e(TAG,"蓝牙写入----写入:"+BitUtil.parseByte2HexStr(cmd));
        return bleManager.writeCharacteristic(bindDevice.getmBluetoothGatt(), cmd);
    }

    /**
     * 获取BluetoothLeDevice
     * @param mac
     * @return
     */
    public BluetoothLeDevice getDevice(String mac){
        return bleManager.getBluetoothLeDevice(mac);
    }

    /**
     * 获取绑定BluetoothLeDevice
     * @return
     */
    public BluetoothLeDevice getBindDevice(){
        // An empty stored MAC, the default, means no device is bound.
        String bindMac = (String) SPUtil.get(this,"device_mac","");
        if (bindMac.isEmpty())return null;
        return getDevice(bindMac);
    }

    /**
     * 从记录中删除
     * @param bluetoothGatt
     */
    public void removeBluetoothLe(BluetoothLeDevice bluetoothGatt){
        if(bluetoothGatt!= null){
            bleManager.removeBluetoothLe(bluetoothGatt.getmBluetoothGatt());
        }
    }

    /**
     * 清空
     */
    public void clearBluetoothLe(){
        bleManager.clearBluetoothLe();
    }


    public void initBroadcast(BroadcastReceiver broadcastReceiver){
        IntentFilter filter=new IntentFilter();
        // These action strings must match exactly what the in-process sender broadcasts, since the
        // filter compares them literally.
        filter.addAction("ACTION_GATT_CONNECT");//连接成功
        filter.addAction("ACTION_GATT_DISCONNECTED");//连接已断开
        filter.addAction("ACTION_GATT_RECONNECT"); //重新连接中(意外断开)
        filter.addAction("ACTION_SERVICES_DISCOVERED"); //发现服务
        filter.addAction("ACTION_NOTIFICATION_ENABLE");//写入通知成功
        filter.addAction("ACTION_DATA_AVAILABLE");//接收数据
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * 设定连接广播处理
     */
    boolean isConnectRun;
    /**
     * Dispatches each GATT broadcast by its action string. Both the connect and disconnect cases
     * update the foreground notification.
     */
    private BroadcastReceiver getBleReceiver(){
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
           String action=intent.getAction();
           switch (action){
               case "ACTION_GATT_CONNECT"://连接成功
                   LogUtil.e(TAG,"蓝牙状态----蓝牙已连接");
                   // State 2 selects the "connecting" text in getState. The connected text (1) is
                   // shown only once notifications are enabled.
                   showNotification(2);
                   break;
               case "ACTION_GATT_DISCONNECTED"://连接已断开
                   LogUtil.e(TAG,"蓝牙状态----蓝牙已断开");
                   // Waits 20 seconds and posts ACTION_GATT_DISCONNECTED only if the bound device
                   // is still not connected, so a reconnect within that window never reaches
                   // listeners. Nothing is posted if no bound device record exists.
                   new Handler().postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           BluetoothLeDevice bindDevice = getBindDevice();
                           if (bindDevice != null && !getBindDevice().IsConnect()){
                               EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_GATT_DISCONNECTED));
                           }
                       }
                   },20000);
                   showNotification(0);
                   break;
               case "ACTION_GATT_RECONNECT"://重新连接中(意外断开)
                   LogUtil.e(TAG,"蓝牙状态----蓝牙重连中");
                   // The flag ensures start() is called at most once, because a Thread cannot be
                   // started twice.
                   if (!isConnectRun){isConnectRun = true;connectWardThread.start();}
                   break;
               case "ACTION_SERVICES_DISCOVERED"://发现服务
                   LogUtil.e(TAG,"蓝牙状态----发现服务");
                   break;
               case "ACTION_NOTIFICATION_ENABLE": //写入通知成功
                    LogUtil.e(TAG,"蓝牙状态----打开通知");
                    // Listeners get ACTION_GATT_CONNECTED here, after notifications are enabled,
                    // rather than on GATT connect, so data can already arrive when they react.
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_GATT_CONNECTED));
                    showNotification(1);
                   break;
               case "ACTION_DATA_AVAILABLE"://接受数据
                   byte []  data =   intent.getByteArrayExtra("BLUETOOTH_DATA");
                   // During a sync each reply is also checked by parse, which may advance the
                   // sequence before the general parsing below.
                   if (isSync){
                      parse(data);
                   }
                   // Every packet is also verified. If the header check passes, the packet goes to
                   // bodyParse. Otherwise it goes to parseOther, but only when its first byte
                   // equals BleCmd.HEAD. The callback's data is the same array passed in.
                   BleVerify.getInstance().dataVerify(data, new OnResultCallBack<byte[]>() {
                       @Override
                       public void onResult(boolean suc, byte[] data) {
                           if (suc){
                               BleParse.getInstance().bodyParse(data);
                           }else {
                               if (data[0] == BleCmd.HEAD ){
                                   BleParse.getInstance().parseOther(data);
                               }
                           }
                       }
                   });
                   LogUtil.e(TAG,"蓝牙状态----数据:"+BitUtil.parseByte2HexStr(data));
                   break;
           }
            }
        };
    }

    //开始同步闹钟
    public void syncAlert(){
        // Resets all sync state and starts at step 0. Calling it during a run restarts that run,
        // and send clears the old pending timeout before arming a new one.
        isFirstSetTime = true;
        isSync = true;
        errorNum = 0;
        syncIndex = 0;
        send();
    }

    /**
     * Sends the command for the current syncIndex and re-arms the 3-second retry timer. The
     * sequence ends at index 11, or at index 7 when the stored firmware version is below
     * "2.0.0".
     */
    private synchronized void send() {
        // The end checks come before the switch. Example: with firmware "1.5.0" stored, or nothing
        // stored so the default "1.0.0" applies, compare is negative, so the run succeeds after
        // steps 0–6 and steps 7–10 are never sent.
        if (syncIndex == 7){
            String firmware = (String) SPUtil.get(mContext, "firmware_version", "1.0.0");
            if (VersionUtil.compare(firmware, "2.0.0")<0){
                handler.removeMessages(0);
                EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SYNC_SUCCESS));
                isSync = false;
                return;
            }
        }else if (syncIndex == 11){
            // Index 11 is reached only after the reply to step 10 calls next.
            handler.removeMessages(0);
            EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SYNC_SUCCESS));
            isSync = false;
            return;
        }
        switch (syncIndex){
            case  0: sendCmd(BleCmd.setTime());break;
            case  1: sendCmd(BleCmd.getFirmware());break;
            case  2:
                // Falls back to a default user when there is no user or either field is null. A
                // stored value that is not numeric makes parseInt throw.
                UserModel user = ApplicationDB.getInstance().getUser(null);
                if (user == null || user.getUserHeight() == null ||user.getUserWeight() ==null){
                    user = new UserModel("170","65");
                }
                int weight = Integer.parseInt(user.getUserWeight());
                int height = Integer.parseInt(user.getUserHeight());
                sendCmd(BleCmd.setUserInfo(weight,height));
                break;
            case  3:
                // The step target is stored as a string, with a default of "10000".
                String stepTarget= (String) SPUtil.get(mContext,"step_target","10000");
                sendCmd(BleCmd.setSportTarget(Integer.parseInt(stepTarget)));
                break;
            case  4:
                boolean isOpenSedentary = (boolean) SPUtil.get(mContext,"sedentary_alert",false);
                boolean isOpenSedentaryDisturb = (boolean) SPUtil.get(mContext,"sedentary_disturb",false);
                String mSedentaryStartTime = (String) SPUtil.get(mContext,"sedentary_start_time","09:00");
                String mSedentaryEndTime = (String) SPUtil.get(mContext,"sedentary_end_time","21:00");
                int spaceTime = (int) SPUtil.get(mContext,"sedentary_space",60);
                // The first do-not-disturb window is fixed at 12:00–14:00. The second uses the
                // user's sedentary start and end times.
                String[] disturbTime = {"12:00","14:00",mSedentaryStartTime,mSedentaryEndTime};
                sendCmd(BleCmd.setSedentaryAlert(isOpenSedentary?1:0,isOpenSedentaryDisturb?1:0, spaceTime,100,disturbTime));
                break;
            case  5:
                boolean isLostAlert= (boolean) SPUtil.get(mContext,"lost_alert",false);
                int lostAlertTime = 20;
                sendCmd(BleCmd.setLostDeviceAlert(isLostAlert?1:0,lostAlertTime));
                break;
            case  6:
                List<ClockModel> clockList = ApplicationDB.getInstance().getClockList();
                // With no saved alarms, three default alarms are sent, all switched off.
                if (clockList == null || clockList.size() == 0){
                    clockList = new ArrayList<>();
                    clockList.add(new ClockModel("8:00" ,false));
                    clockList.add(new ClockModel("9:00" ,false));
                    clockList.add(new ClockModel("10:00" ,false));
                }
                // Exactly three alarms are sent. The loop reads indices 0 to 2, so a saved list
                // holding only one or two entries throws IndexOutOfBoundsException. An on alarm is
                // encoded as 1 and an off alarm as 2.
                String []  clockTime = {"","",""};
                int [] clockSwitch = new int[3];
                for (int i = 0; i < clockSwitch.length; i++) {
                    clockTime[i] =  clockList.get(i).getClockTime();
                    clockSwitch[i] = clockList.get(i).isClockOnOFF()?1:2;
                }
                sendCmd(BleCmd.setAlarm(clockTime,clockSwitch));
                break;
            case  7:
                boolean screen = (boolean) SPUtil.get(mContext,"data_alert_wrist",true);
                sendCmd(BleCmd.setWristOnOff(screen?1:0));
                break;
            case  8:
                int light = (int) SPUtil.get(mContext,"data_setting_light",2);
                sendCmd(BleCmd.setLight(light));
                break;
            case  9:int hour = (int) SPUtil.get(mContext, "device_hour", 0);
                sendCmd(BleCmd.setHourSelect(hour));
                break;
            case 10:int unit = (int) SPUtil.get(mContext, "device_unit", 0);
                sendCmd(BleCmd.setUnit(unit));
                break;


        }

        // Clearing the pending message first keeps a single timeout outstanding. The timer is
        // armed even when sendCmd returned false because no device is bound, so the handler's
        // retries and the final error still follow.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000);
        Log.d(TAG, "send() called syncIndex == " + syncIndex);
    }

    /**
     * The first byte selects the reply type. Every listed type calls next without checking that it
     * answers the current step, so any such reply during a sync moves the sequence forward by one.
     * Unlisted types are ignored.
     */
    private synchronized void parse(byte[] data) {
        Log.d(TAG, "send() called parse == " + syncIndex);
        switch (data[0]) {
            case  BleCmd.TYPE_TIME:
                if (isFirstSetTime){next();isFirstSetTime = false;}
                break;
            case  BleCmd.TYPE_ALARM:
                next();
                break;
            case  BleCmd.TYPE_USER:
                next();
                break;
            case  BleCmd.TYPE_TARGET:
                next();
                break;
            case  BleCmd.TYPE_INFO:
                // An info reply advances only when its second byte is INFO_FIRMWARE, INFO_LIGHT or
                // 0. Other info subtypes leave the step unchanged.
                if (data[1] == BleCmd.INFO_FIRMWARE){
                    next();
                }else if (data[1] == BleCmd.INFO_LIGHT || data[1] == 0){
                    next();
                }
                break;
            case  BleCmd.TYPE_FIND:
                next();
                break;
            case  BleCmd.TYPE_WRIST:
                next();
                break;
            case  BleCmd.TYPE_SEDENTARY:
                next();
                break;
            case  BleCmd.TYPE_UNIT:
                next();
                break;
            case  BleCmd.TYPE_HOUR:
                next();
                break;
        }

    }

    /**
     * Runs from inside parse, which is synchronized. The call to the synchronized send re-enters
     * the same lock. The timeout set by the previous send is replaced there.
     */
    private void next(){
        syncIndex ++;
        send();
    }

    /**
     * 自动连接
     */
    Thread connectWardThread = new Thread(){
        // Each pass sleeps 20 seconds and then reads the bound MAC. If the manager has no
        // connected record for it, the thread starts a MAC scan with 3000 passed to the scan
        // callback, and connects with isReConnect set to true when the device is found.
        @Override
        public void run() {
            super.run();
            // isConnectRun is set before start() and cleared, with an interrupt, in onDestroy.
            while (isConnectRun){
                try {
                    // The sleep comes first, so the first check happens 20 seconds after start. An
                    // interrupt from onDestroy ends the loop here.
                    sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                Log.d(TAG, "connectWardThread isConnectRun() =================");
                String mac = (String) SPUtil.get(mContext, "device_mac", "");
                try {
                    BluetoothLeDevice bleDev = bleManager.getBluetoothLeDevice(mac);
                    if (bleDev == null || !bleDev.IsConnect()){
                        findDevice(new TimeMacScanCallback(mac,3000) {
                            @Override
                            public void onDeviceFound(boolean isFound, BluetoothDevice bluetoothDevice) {
                                if (isFound){
                                    connect(bluetoothDevice, true, new BleConnectCallback() {
                                        @Override
                                        public void onResult(BleException e) {
                                            Log.d(TAG, "connectWardThread() called with: e = [" + e + "]");
                                        }
                                    });
                                }
                            }
                        });
                        Log.d(TAG, "connectWardThread run() =================");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };



    /**
     * Notification id 1 is passed to startForeground on every call, so each state change replaces
     * the same notification and keeps the service in the foreground. Any exception is logged
     * rather than thrown.
     */
    private void showNotification(int connectState) {
        try {
            String stateText = getState(connectState);
            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(stateText)
                    .setAutoCancel(true).setWhen(System.currentTimeMillis())//设置通知时间  显示通知的时间
                    .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                    .setOngoing(false);
            //创建延期任务 点击通知提醒后的动作
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            //点击通知提醒之后跳转到对应的Activity
            mBuilder.setContentIntent(intent);
            Notification notification = mBuilder.build();
            startForeground(1,notification);
        } catch (Exception e) {
            Log.e(TAG, "showNotification: ", e);
        }
    }

    /**
     * 移除通知
     */
    public void stopNotification(){
        // true also removes the notification that showNotification posted.
        stopForeground(true);
    }

    @NonNull
    private String getState(int connectState) {
        String stateText = getString(R.string.hint_watch_unconnect);
        if (connectState == 1) {
            stateText = getString(R.string.hint_watch_connect);
        }else if (connectState ==2){
            stateText = getString(R.string.hint_watch_connecting);
        }
        return stateText;
    }

    /**
     * Lets a client in the same process get this service instance and call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BleService service() {
            return BleService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing every connection through the manager happens whenever a client unbinds.
        bleManager.closeALLBluetoothLe();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Clearing the flag and interrupting wakes the reconnect thread from its sleep so it
        // exits. Interrupting a thread that was never started has no effect.
        isConnectRun = false;
        connectWardThread.interrupt();
        // bleReceiver is non-null only after init, which also registered stateReceiver, so both
        // are unregistered together.
        if (bleReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(bleReceiver);
            unregisterReceiver(stateReceiver);
        }
        super.onDestroy();
    }


}
