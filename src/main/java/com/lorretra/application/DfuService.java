/*
 * Nordic DFU firmware-update service whose notifications open AboutActivity when tapped.
 */
package com.lorretra.application;

import android.app.Activity;

import com.lorretra.application.view.AboutActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService  extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return AboutActivity.class;
    }
}
