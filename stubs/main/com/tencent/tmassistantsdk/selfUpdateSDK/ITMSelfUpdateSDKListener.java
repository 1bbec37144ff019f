/*
 * Part of a plain stand-in written for this project for the app store's self-update SDK, not the
 * SDK's code: the callbacks SoftwareUpgrade implements.
 */
package com.tencent.tmassistantsdk.selfUpdateSDK;

public interface ITMSelfUpdateSDKListener {

    void OnCheckNeedUpdateInfo(TMSelfUpdateSDKUpdateInfo info);

    void OnDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);

    void OnDownloadAppStateChanged(int state, int errorCode, String errorMsg);

    void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    void OnDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);
}
