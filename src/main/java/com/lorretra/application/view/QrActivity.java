package com.lorretra.application.view;

import android.content.Intent;
import android.os.Bundle;

import com.lorretra.applib.base.BaseActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

/**
 * The QR bind screen: scans the code on the watch through the QR scanner and hands back its
 * "result_type" (1 decoded, 2 not) and "result_string" (the watch's MAC) to BindActivity.
 * The start intent's extras go on to the scanner.
 */
public class QrActivity extends BaseActivity {

    private static final int REQUEST_SCAN = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The scanner is started only on first creation; after a recreation it is already open and
        // its result still reaches onActivityResult.
        if (savedInstanceState == null) {
            Intent scan = new Intent(this, CaptureActivity.class);
            if (getIntent().getExtras() != null) scan.putExtras(getIntent().getExtras());
            startActivityForResult(scan, REQUEST_SCAN);
        }
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            // The scanner's result code and data go back unchanged, a cancel included.
            setResult(resultCode, data);
            finish();
        }
    }
}
