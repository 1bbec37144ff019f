/*
 * Keeps a camera preview on a SurfaceView and takes pictures on EventBus messages. Two conditions
 * must both hold before the preview starts: the camera must be open, via openCamera from onResume
 * or after the permission answer, and the surface must exist, via surfaceCreated. Whichever of
 * these comes second starts the preview, with the camera and surfaceReady fields as the shared
 * state. onPause stops the preview and releases the camera, and onDestroy unregisters from the
 * bus.
 */
package com.lorretra.application.view;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The remote shutter: shows the camera's preview; while it is open the watch's camera request
 * (event 40011) takes a picture, saved under the app's Pictures folder, and its camera exit
 * (event 40012) closes the screen.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    SurfaceView svCamera;
    boolean surfaceReady;
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events still arrive while the screen
        // is paused. In that state takePicture finds camera null and returns.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera);
        svCamera = (SurfaceView) findViewById(R.id.sv_camera);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.hint_camera);
        svCamera.getHolder().addCallback(this);
        if (!checkPermission(Manifest.permission.CAMERA)) {
            // The answer arrives in onRequestPermissionsResult, which retries openCamera.
            requestPermissios(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; openCamera checks the permission again itself, so a
        // denial just leaves the camera closed.
        openCamera();
    }

    private void openCamera() {
        // The null check stops a second open when onResume and the permission answer both run.
        if (camera != null || !checkPermission(Manifest.permission.CAMERA)) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or cannot be
            // reached; the error is logged and the screen stays without a preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera: ", e);
            return;
        }
        // If the surface does not exist yet, surfaceCreated starts the preview once it does.
        if (camera != null && surfaceReady) {
            startPreview(svCamera.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview: ", e);
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // The preview stops while a picture is taken, so the callback restarts it after saving.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                savePicture(data);
                // Checked again because onPause may have released the camera and set the field to
                // null before the callback runs.
                if (camera != null) {
                    camera.startPreview();
                }
            }
        });
    }

    private void savePicture(byte[] data) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable; in that case, or
        // when the folder cannot be made, the picture is dropped without a message.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        // The milliseconds in the name keep two shots taken in the same second from overwriting
        // each other.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "IMG_" + name + ".jpg"))) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "savePicture: ", e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Any other message code is ignored.
        if (event.getWhat() == EventMsg.ACTION_START_CAMERA) {
            takePicture();
        } else if (event.getWhat() == EventMsg.ACTION_CAMERA_EXIT) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes a later openCamera wait for surfaceCreated before it starts the
        // preview.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            // The camera is released on every pause so it is free for other apps; onResume opens
            // it again.
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
