/*
 * Part of a small replacement written for this project for the lib_zxing QR scanner, not the
 * library's code. The camera is a device, so this screen decodes the picture whose file path is in
 * its start intent (EXTRA_IMAGE_PATH) with zxing core. It returns "result_type" 1 with the text in
 * "result_string", or 2 when nothing decodes.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    /** Intent extra: path of the image file to decode. */
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an image path this finishes at once with result_type 2; the library opens the
        // camera.
        String text = decode(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        Bundle bundle = new Bundle();
        if (text != null) {
            bundle.putInt(RESULT_TYPE, RESULT_SUCCESS);
            bundle.putString(RESULT_STRING, text);
        } else {
            bundle.putInt(RESULT_TYPE, RESULT_FAILED);
            bundle.putString(RESULT_STRING, "");
        }
        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    /** The text of the code in the image, or null when there is no image or no code in it. */
    static String decode(String path) {
        Bitmap bitmap = null;
        if (path != null) {
            // read through a stream: decodeFile's own close of the file fails on this host
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), null).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
