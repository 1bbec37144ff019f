/*
 * A plain stand-in written for this project for the app store's self-update SDK, not the SDK's
 * code. There is no app store here: every check answers that there is no update (a status other
 * than 0). Downloads go nowhere.
 */
package com.tencent.tmassistantsdk.selfUpdateSDK;

import android.content.Context;

public class TMSelfUpdateSDK {

    private static TMSelfUpdateSDK instance;

    private ITMSelfUpdateSDKListener listener;

    public static synchronized TMSelfUpdateSDK getInstance() {
        if (instance == null) {
            instance = new TMSelfUpdateSDK();
        }
        return instance;
    }

    public void initTMSelfUpdateSDK(Context context, long appId, String channelId, ITMSelfUpdateSDKListener listener) {
        // context, appId and channelId are ignored; only the listener is kept.
        this.listener = listener;
    }

    public void destroySelfUpdateSDK(ITMSelfUpdateSDKListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /** Answers the registered listener at once. */
    public void checkNeedUpdate() {
        if (listener != null) {
            listener.OnCheckNeedUpdateInfo(
                    new TMSelfUpdateSDKUpdateInfo(TMSelfUpdateSDKUpdateInfo.STATUS_NO_UPDATE, 0, "", ""));
        }
    }

    /** 1 when the app store is installed; it never is here. */
    public int checkYYBInstalled() {
        return 0;
    }

    /** Would hand the download to the app store; there is none, so nothing starts. */
    public void startSaveUpdate(Context context) {
    }

    public void onResume(Context context) {
    }
}
