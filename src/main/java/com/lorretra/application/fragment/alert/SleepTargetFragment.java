/*
 * Shows the sleep-hour target and lets the user change it from a number picker. initView binds the
 * item, initVariables fills it from the stored "sleep_target" preference, and initListener opens
 * the picker. Each pick is shown, stored under the same key at once, and announced with
 * REFRESH_SLEEP_ALERT so other screens can reload.
 */
package com.lorretra.application.fragment.alert;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretra.applib.base.BaseFragment;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ui.DialogManage;
import com.lorretra.application.ui.EditItem;
import com.lorretra.application.ui.NumDialog;

import org.greenrobot.eventbus.EventBus;

public class SleepTargetFragment extends BaseFragment {
    private EditItem eiTarget;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_sleep_target, container, false);
        eiTarget = root.findViewById(R.id.ei_sleep_target);
        return root;
    }

    @Override
    protected void initVariables() {
        // The value is stored as a String and falls back to "8" when nothing has been saved yet.
        String target = (String) SPUtil.get(mContext, "sleep_target", "8");
        eiTarget.setText(target);
    }

    @Override
    protected void initListener() {
        eiTarget.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogManage(mContext).getNumDialog(getTarget(),
                        eiTarget.getText(), new NumDialog.NumDialogListener() {
                            @Override
                            public void getNum(String str) {
                                eiTarget.setText(str);
                                // The value is written at once, with no save step, and before the
                                // refresh event is posted, so listeners read the new value.
                                SPUtil.put(mContext, "sleep_target", str);
                                EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_SLEEP_ALERT));
                            }
                        }).setTitle(getString(R.string.targetSet));
            }
        });
    }

    /**
     * Picker choices run from "1" to "24": index i holds i + 1, so strings[7] is "8".
     */
    private String[] getTarget(){
        String[] strings = new String[24];
        for (int i = 0; i < strings.length; i++) {
            strings[i]= i+1+"";
        }
        return strings;
    }

}
