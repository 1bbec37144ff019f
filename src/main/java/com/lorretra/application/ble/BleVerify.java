/*
 * Checks a received packet's header byte through a lazily created singleton. dataVerify stores the
 * packet, runs headCheck, and immediately calls the callback with the result and the same array.
 * head, infoType and data are overwritten on every call.
 */
package com.lorretra.application.ble;

import com.lorretra.applib.utils.BitUtil;
import com.lorretra.application.callback.OnResultCallBack;

/**
 * @Description: 蓝牙数据校验
 */
public class BleVerify {

    private final String TAG  =BleVerify.class.getSimpleName();
    private static BleVerify bleVerify;
    private byte [] data;
    private byte head;
    private byte[]body = new byte[18];
    private byte crc;
    private int infoType;

    private BleVerify(){}

    /**
     * 获取单例
     * @return
     */
    public static BleVerify getInstance(){
        if (bleVerify == null){
            bleVerify = new BleVerify();
        }
        return bleVerify;
    }

    public  void dataVerify(byte[] data, OnResultCallBack<byte[]> callBack){
        this.data = data;
        //包头校验
        callBack.onResult(headCheck(),data);

    }



    //crc校验
    private boolean crcCheck(){

        // Passes only when the last byte is 0.
        crc = data[data.length-1];
        if(crc == 0){
            return true;
        }

        return false;

    }

    //包头校验，首位为0时通过
    private boolean headCheck(){
        boolean isHead = false;
        head = data[0];
        byte[] headByte = BitUtil.getBitArray(head);
        // The top bit of the header decides validity: 0 passes and 1 fails. infoType is still computed
        // either way.
        if(headByte[0]==0){
            isHead = true;

        }else if (headByte[0]==1){
            isHead = false;
        }
        infoType = BitUtil.getInfoType(headByte);
        return isHead;
    }
}
