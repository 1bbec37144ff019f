package com.lorretra.application.fragment;

import android.os.Bundle;

import com.lorretra.applib.base.BaseFragment;
import com.lorretra.application.Application;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleService;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the live and history fragments: registers with EventBus in onCreate, before the view
 * is built and initData posts the fragment's first load event, and unregisters in onDestroy.
 * Subclasses mark their overrides with @Subscribe (MAIN and BACKGROUND).
 */
public abstract class BaseEventFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onCreate, so events still reach the fragment while its view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    public abstract void onMainEvent(MessageEvent messageEvent);

    public abstract void onBackgroundEvent(MessageEvent messageEvent);

    /**
     * Sends a command to the watch; false when the service is not bound yet or nothing is sent.
     */
    protected boolean safetySend(byte[] cmd) {
        BleService bleService = Application.getInstance().getService();
        return bleService != null && bleService.sendCmd(cmd);
    }
}
