/*
 * Edits the daily step target and previews the distance and calories it implies. initVariables
 * reads the stored target and unit and calls updateTextView. The step label opens a 1000–50000
 * picker whose choice only refreshes the preview. Only the save button stores "step_target", sends
 * it to the device over Bluetooth, posts REFRESH_STEP_ALERT and closes the screen.
 */
package com.lorretra.application.fragment.alert;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorretra.applib.base.BaseFragment;
import com.lorretra.applib.utils.CheckUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.Util;
import com.lorretra.application.Application;
import com.lorretra.application.EventMsg;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.model.UserModel;
import com.lorretra.application.ui.DialogManage;
import com.lorretra.application.ui.NumDialog;

import org.greenrobot.eventbus.EventBus;

public class StepTargetFragment extends BaseFragment {
    private Button btSave;
    private TextView tvStep;
    private TextView tvKa;
    private TextView tvMi;
    private TextView tvMiUnit;
    /**
     * Display unit read from "device_unit": Global.Unit.METRIC selects kilometres, and any other
     * value selects miles.
     */
    private int unit;
    private DialogManage dialogManage;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_step_target, container, false);
        tvStep = root.findViewById(R.id.tv_target);
        tvKa = root.findViewById(R.id.tv_ka_target);
        tvMi = root.findViewById(R.id.tv_mi_target);
        tvMiUnit = root.findViewById(R.id.tv_mi_unit);
        btSave = root.findViewById(R.id.bt_save);
        return root;
    }

    @Override
    protected void initVariables() {
        dialogManage = new DialogManage(mContext);
        String target = (String) SPUtil.get(mContext, "step_target", "10000");
        unit = (int) SPUtil.get(mContext, "device_unit", 0);
        updateTextView(target);
    }

    @Override
    protected void initListener() {
        tvStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManage.getNumDialog(getTarget(), tvStep.getText().toString(),
                        new NumDialog.NumDialogListener() {
                    @Override
                    public void getNum(String str) {
                        updateTextView(str);
                    }
                }).setTitle(getString(R.string.targetSet));
            }
        });

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtil.put(mContext, "step_target", tvStep.getText().toString());
                // Parsing assumes the label holds digits, as the picker values and the default
                // "10000" do. The send result is not checked, so the target is still saved locally
                // when no service exists.
                safetySend(BleCmd.setSportTarget(Integer.parseInt(tvStep.getText().toString())));
                EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_STEP_ALERT));
                ((Activity)mContext).onBackPressed();
            }
        });
    }

    /**
     * Recomputes the preview for a step-count string. Height and weight come from the current user
     * when set and stay 0 otherwise, and both feed Util.stepToMi and Util.stepToKa. The distance
     * result is handled as metres: in metric, a distance of 8500 shows as "8.5" km; otherwise it
     * is converted with CheckUtil.metresToMi.
     */
    private void updateTextView(String str){
        UserModel userModel = Application.getInstance().getCurUser();
        int height = 0;
        int weight = 0;
        // Throws NumberFormatException if str is not an integer string.
        int stepInt = Integer.valueOf(str);

        if(null != userModel){
            if(!CheckUtil.isNull(userModel.getUserHeight())){
                height = Integer.parseInt(userModel.getUserHeight());
            }
            if(!CheckUtil.isNull(userModel.getUserWeight())){
                weight = Integer.parseInt(userModel.getUserWeight());
            }
        }
        tvStep.setText(str);
        int miInt = Util.stepToMi(stepInt,height);
        String mi;
        if(unit == Global.Unit.METRIC){
            // %.1f uses the default locale, so the decimal separator may be a comma.
            mi = String.format("%.1f",miInt/1000.0);
            tvMiUnit.setText(R.string.unitKM);
        }else {
            mi = "" + CheckUtil.metresToMi(miInt);
            tvMiUnit.setText(R.string.unit_mile);
        }
        tvMi.setText(mi);
        tvKa.setText(String.format("%.1f", Util.stepToKa(stepInt, height, weight)));
    }

    private String[] getTarget(){
        String[] strings = new String[50];
        for (int i = 0; i < strings.length; i++) {
            // Choices run from "1000" to "50000" in steps of 1000: index i holds (i + 1) * 1000.
            strings[i]= (i+1)*1000+"";
        }
        return strings;
    }

    /**
     * Sends bytes only when the Bluetooth service exists. Without one it returns false; otherwise
     * it returns the service's own result.
     */
    private boolean safetySend(byte[] data){
        BleService service = Application.getInstance().getService();
        if(null!=service){
            return service.sendCmd(data);
        }
        return false;
    }

}
