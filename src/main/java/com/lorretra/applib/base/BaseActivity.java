/*
 * Gives every screen a fixed start-up sequence and keeps the app-wide activity list in step with
 * its lifecycle: creation and each resume put it on top of AppManage, and destruction takes it
 * off. It also bundles helpers the screens share: status-bar colour, runtime permission checks and
 * requests, toasts, snackbars, one reusable blocking progress dialog and a jump to the app's
 * system settings.
 */
package com.lorretra.applib.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.lorretra.applib.common.AppManage;
import com.lorretra.applib.utils.ToastUtil;

/**
 * Base of every screen: onCreate runs initView, initVariables, initListener and loadData in this
 * order, and AppManage always knows the activity in front.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected String TAG;
    /**
     * Made on the first showProgress and reused by every later call. It is not cancelable, so only
     * dismissProgress closes it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext and TAG are set before the hooks run, so subclasses may use them inside
        // initView.
        mContext = this;
        TAG = getClass().getSimpleName();
        // Registered before initView, so AppManage.currentActivity already returns this screen
        // while it initialises.
        AppManage.getInstance().addActivity(this);
        initView(savedInstanceState);
        initVariables();
        initListener();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen moves it to the top again; addActivity removes it first, so
        // it is never held twice.
        AppManage.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManage.getInstance().removeActivity(this);
    }

    /** Binds the views; subclasses call setContentView here. */
    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initVariables();

    protected abstract void initListener();

    /**
     * Optional last step of onCreate; the default does nothing.
     */
    protected void loadData() {
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both flag changes are needed for setStatusBarColor to show; below Lollipop the
            // method does nothing.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /** True when every one of the permissions is granted. */
    public boolean checkPermissions(String[] permissions) {
        // Stops at the first denied permission; an empty array gives true.
        for (String permission : permissions) {
            if (!checkPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissios(String[] permissions, int requestCode) {
        // The answer comes back through onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /** True when the user denied the permission before without "don't ask again". */
    public boolean checkShouldShow(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    public void showSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        // Calling again while the dialog shows only replaces its text.
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgress() {
        // Does nothing when no dialog was ever made or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Opens this app's details screen in the system settings, where permissions are granted. */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
