/*
 * Runs on the IntentService worker thread, one intent at a time. It saves the file to update.apk
 * under FileUtil.getSdCardPath() through HttpService.downloadFile, which deletes the file and
 * returns false on failure. It then opens the file with an ACTION_VIEW intent of the APK MIME
 * type.
 */
package com.lorretra.application;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lorretra.applib.utils.FileUtil;
import com.lorretra.applib.utils.LogUtil;
import com.lorretra.application.bean.HttpService;

import java.io.File;

/**
 * Downloads the new app version from the extra "apkUrl" (SoftwareUpgrade's update dialog) and
 * hands the file to the package installer.
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
        if (apkUrl == null || apkUrl.isEmpty()) return;
        File apk = new File(FileUtil.getSdCardPath() + "/update.apk");
        if (!HttpService.getInstance().downloadFile(apkUrl, apk)) {
            LogUtil.e(TAG, "download failed: " + apkUrl);
            return;
        }
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.lorretra.application.fileprovider", apk)
                : Uri.fromFile(apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service context, and the read grant lets
        // the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
