/*
 * Shows the stored correction in one edit item and lets the user pick a new value from a number
 * dialog. BaseActivity runs initView, initVariables and initListener in that order to set up the
 * layout, the stored value and the handlers. A pick is shown, saved and then written to the watch
 * through the running BleService, and the send's result is not checked.
 */
package com.lorretra.application.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Application;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.ui.DialogManage;
import com.lorretra.application.ui.EditItem;
import com.lorretra.application.ui.NumDialog;

/**
 * Heart-rate correction, the heart page's action: an offset in bpm (-10 to 10, default 0) that
 * the watch adds to its readings; stored under Global.DATA_SETTING_HRCORRECT and sent on change.
 */
public class HrCorrectActivity extends BaseActivity {

    private EditItem eiCorrect;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hr_correct);
        // Found here because initVariables and the click handler both use eiCorrect, and they run
        // after initView.
        eiCorrect = (EditItem) findViewById(R.id.ei_hr_correct);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.hint_hr_correct);
        // The "" + turns the stored Integer, or the default 0, into text; for example, a stored -3
        // shows as "-3".
        eiCorrect.setText("" + SPUtil.get(mContext, Global.DATA_SETTING_HRCORRECT, 0));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        eiCorrect.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets all 21 choices from getValues together with the text shown now.
                new DialogManage(mContext).getNumDialog(getValues(), eiCorrect.getText(),
                        new NumDialog.NumDialogListener() {
                            @Override
                            public void getNum(String str) {
                                // parseInt throws NumberFormatException on text that is not a
                                // whole number; every choice getValues offers is a whole number.
                                int value = Integer.parseInt(str);
                                eiCorrect.setText(str);
                                // The value is stored before the send, and it stays stored even
                                // when no service is running.
                                SPUtil.put(mContext, Global.DATA_SETTING_HRCORRECT, value);
                                safetySend(BleCmd.setHrCorrect(value));
                            }
                        }).setTitle(getString(R.string.hint_hr_correct));
            }
        });
    }

    private String[] getValues() {
        // Index i holds i - 10, so index 0 is "-10", index 10 is "0" and index 20 is "10".
        String[] values = new String[21];
        for (int i = 0; i < values.length; i++) {
            values[i] = (i - 10) + "";
        }
        return values;
    }

    /**
     * Returns true only when a BleService is running and its sendCmd reports success; with no
     * service it returns false and sends nothing.
     */
    private boolean safetySend(byte[] cmd) {
        BleService service = Application.getInstance().getService();
        return service != null && service.sendCmd(cmd);
    }
}
