/*
 * Part of a plain stand-in written for this project for the app store's self-update SDK, not the
 * SDK's code: the answer to an update check. Status 0 means an update is offered.
 */
package com.tencent.tmassistantsdk.selfUpdateSDK;

public class TMSelfUpdateSDKUpdateInfo {

    /** Status of a check that found no update. */
    public static final int STATUS_NO_UPDATE = 1;

    private final int status;
    private final long newApkSize;
    private final String updateDownloadUrl;
    private final String newFeature;

    public TMSelfUpdateSDKUpdateInfo(int status, long newApkSize, String updateDownloadUrl, String newFeature) {
        this.status = status;
        this.newApkSize = newApkSize;
        this.updateDownloadUrl = updateDownloadUrl;
        this.newFeature = newFeature;
    }

    public int getStatus() {
        return status;
    }

    public long getNewApkSize() {
        return newApkSize;
    }

    public String getUpdateDownloadUrl() {
        return updateDownloadUrl;
    }

    public String getNewFeature() {
        return newFeature;
    }
}
