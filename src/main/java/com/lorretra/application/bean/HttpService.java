package com.lorretra.application.bean;

import com.lorretra.applib.utils.FileUtil;
import com.lorretra.application.callback.OnResultCallBack;
import com.lorretra.application.common.DomXmlParse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs for the firmware update: the server's version.xml and the OTA file. Callers
 * run it on a worker thread; the callback is called on that thread when the request ends.
 */
public class HttpService {

    private static HttpService instance;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized HttpService getInstance() {
        if (instance == null) instance = new HttpService();
        return instance;
    }

    private HttpService() {
    }

    /**
     * Hands back (true, List of DomXmlParse.Image), or (false, null) when the request or the
     * parse fails.
     */
    public void downloadXml(String url, OnResultCallBack cb) {
        try {
            HttpURLConnection conn = open(url);
            // The stream closes before the finally block disconnects.
            try (InputStream in = conn.getInputStream()) {
                cb.onResult(true, DomXmlParse.parse(in));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(false, null);
        }
    }

    /**
     * Saves the file as FileUtil.getSdCardPath() + "/ota.zip", where OtaActivity reads it.
     */
    public void downloadOTAFile(String url, OnResultCallBack cb) {
        // Each download overwrites the previous ota.zip.
        File file = new File(FileUtil.getSdCardPath() + "/ota.zip");
        boolean suc = downloadFile(url, file);
        cb.onResult(suc, suc ? file.getPath() : null);
    }

    /**
     * Writes the body to the file; false (and no file) when the request fails.
     */
    public boolean downloadFile(String url, File file) {
        try {
            HttpURLConnection conn = open(url);
            // FileOutputStream truncates an existing file, so an earlier download at this path is
            // replaced.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return true;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Leaves no partial file; when the request fails before writing, a file already at
            // this path is deleted as well.
            file.delete();
            return false;
        }
    }

    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 20 s between reads; a timeout throws and counts as a failure.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        // Reading the code sends the request; any final code but 200 is a failure.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new Exception("HTTP " + code + " " + url);
        }
        return conn;
    }
}
