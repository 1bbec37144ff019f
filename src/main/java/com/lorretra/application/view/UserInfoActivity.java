/*
 * Shows and edits the current user's profile, which Application holds: name, sex, age, height,
 * weight, step value and a round avatar picture. loadData copies the stored user into the fields,
 * and initUnit shows height and weight in inches and pounds when the saved unit preference is
 * British. On save the values are range-checked, converted back to cm and kg, written to
 * Application and sent to the BLE service as a user-info command. The avatar flow chains activity
 * results: a gallery pick or camera capture leads to a crop request, and the cropped bitmap is
 * rounded, encoded and stored on the user. initView must run before initVariables, and both before
 * initListener and loadData, because the later steps use the views and curUser that those two set.
 */
package com.lorretra.application.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.BitmapUtil;
import com.lorretra.applib.utils.CheckUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Application;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.model.UserModel;
import com.lorretra.application.ui.DialogManage;
import com.lorretra.application.ui.EditItem;
import com.lorretra.application.ui.ListDialog;
import com.lorretra.application.ui.NumDialog;

import java.io.File;

/**
 * 用户信息界面
 */
public class UserInfoActivity extends BaseActivity {

    private TextView tbTitle;
    private TextView tbMenu;
    private ImageView ivUserIcon;
    private TextView tvSetIcon;
    private EditText etUserName;
    private EditItem eiSex;
    private EditItem eiAge;
    private EditItem eiHeight;
    private EditItem eiWeight;
    private EditItem eiStep;
    private Button btSave;

    private DialogManage dialogManage;
    private Application mApplication;
    /**
     * The Application's current user object; save and avatar crop edit it in place and then hand
     * it back through setCurUser.
     */
    private UserModel curUser;
    /**
     * Unit preference from "device_unit", read once; comparing it with Global.Unit.BRITISH chooses
     * in/lb or cm/kg for display, validation and conversion.
     */
    private int unit;
    /**
     * Request code that matches the storage permission result in onRequestPermissionsResult to the
     * avatar click.
     */
    private int PERMISSION_ICON = 98;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_user_info);
        ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        tvSetIcon = (TextView) findViewById(R.id.tv_set_icon);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        eiSex = (EditItem) findViewById(R.id.ei_sex);
        eiAge = (EditItem) findViewById(R.id.ei_age);
        eiHeight = (EditItem) findViewById(R.id.ei_height);
        eiWeight = (EditItem) findViewById(R.id.ei_weight);
        eiStep = (EditItem) findViewById(R.id.ei_step);
        btSave = (Button) findViewById(R.id.bt_save);
        tbTitle = (TextView) findViewById(R.id.tb_title);
    }

    @Override
    protected void initVariables() {
        unit = (int) SPUtil.get(mContext, "device_unit", 0);
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        tbTitle.setText(R.string.userInfo);
        dialogManage = new DialogManage(mContext);
        mApplication = (Application) mContext.getApplicationContext();
        curUser = mApplication.getCurUser();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without read-storage permission the click only asks for it and returns; a grant
                // replays this click so the picker dialog then opens.
                if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissios(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_ICON);
                    return;
                }
                dialogManage.getListDialog(getIconData(), new ListDialog.ListDialogListener() {
                    @Override
                    public void onItemClick(ListDialog listDialog, int position) {
                        try {
                            listDialog.dismiss();
                            // Position 0 is the gallery entry and 1 the camera entry, in the order
                            // getIconData builds.
                            switch (position) {
                                case 0:
                                    try {
                                        startActivityForResult(BitmapUtil.getPickIntent(), Global.IconIntent.LOCAL);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uriSrc = FileProvider.getUriForFile(UserInfoActivity.this.mContext.getApplicationContext(),
                                                "com.lorretra.application.fileprovider", new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                                    } else {
                                        uriSrc = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                                    }
                                    // uriSrc stays in a field so the camera result on older
                                    // versions can pass that same file to the crop step.
                                    startActivityForResult(BitmapUtil.getCameraIntent(uriSrc), Global.IconIntent.CAMERA);
                                    break;
                            }
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                });
            }
        });
        // 打开性别选择对话框
        eiSex.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current sex label, and the chosen label is written back
                // as text; save later maps that text to 0 or 1.
                dialogManage.getNumDialog(getSexData(), eiSex.getText(), new NumDialog.NumDialogListener() {
                    @Override
                    public void getNum(String num) {
                        eiSex.setText(num);
                    }
                });
            }
        });
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Required fields are checked in order (name, age, height, weight), and the first
                // empty one shows its hint and stops the save; the step field is not checked.
                if (etUserName.getText().toString().isEmpty()) {
                    showToast(getString(R.string.hintUserNull));
                } else if (eiAge.getContent().isEmpty()) {
                    showToast(getString(R.string.hintAgeNull));
                } else if (eiHeight.getContent().isEmpty()) {
                    showToast(getString(R.string.hintHeightNull));
                } else if (eiWeight.getContent().isEmpty()) {
                    showToast(getString(R.string.hintWeightNull));
                } else {
                    // Fields are parsed as whole numbers and range-checked in the unit they
                    // display, before any conversion; for age, 0 and 101 are rejected while 1 and
                    // 100 pass.
                    int age = Integer.valueOf(eiAge.getContent());
                    int height = Integer.valueOf(eiHeight.getContent());
                    int weight = Integer.valueOf(eiWeight.getContent());
                    if (age > 100 || age < 1) {
                        showToast(getString(R.string.error_age_max));
                        return;
                    }
                    // 30 to 255 cm, or 12 to 100 in when unit is 1.
                    if (unit != Global.Unit.BRITISH && (height > 255 || height < 30) || (unit == Global.Unit.BRITISH && height > 100) || (unit == Global.Unit.BRITISH && height < 12)) {
                        showToast(getString(R.string.error_height_max));
                        return;
                    }
                    // 5 to 255 kg, or 10 to 562 lb when unit is 1.
                    if (unit != Global.Unit.BRITISH && (weight > 255 || weight < 5) || (unit == Global.Unit.BRITISH && weight > 562) || (unit == Global.Unit.BRITISH && weight < 10)) {
                        showToast(getString(R.string.error_weight_max));
                        return;
                    }
                    curUser.setUserName(etUserName.getText().toString());
                    // Sex is stored as 0 only when the text equals the man string; any other text
                    // stores 1.
                    curUser.setUserSex(eiSex.getText().equals(getString(R.string.man)) ? 0 : 1);
                    curUser.setUserAge(eiAge.getContent());
                    // British input goes through CheckUtil before it is stored, so both branches
                    // leave height and weight in cm and kg on curUser.
                    if (unit == Global.Unit.BRITISH) {
                        curUser.setUserHeight(CheckUtil.inToCm(Double.valueOf(eiHeight.getContent())) + "");
                        curUser.setUserWeight(CheckUtil.lbToKg(Double.valueOf(eiWeight.getContent())) + "");
                    } else {
                        curUser.setUserHeight(eiHeight.getContent());
                        curUser.setUserWeight(eiWeight.getContent());
                    }
                    curUser.setUserStep(eiStep.getContent());
                    // Application is updated before the BLE command is built, and the command
                    // reads its values back from curUser.
                    mApplication.setCurUser(curUser);
                    showToast(getString(R.string.hintSave));
                    // Sends the cm/kg values stored above, whatever unit the fields show.
                    safetySend(BleCmd.setUserInfo(Integer.valueOf(curUser.getUserWeight()), Integer.valueOf(curUser.getUserHeight())));
                    // finish runs whether or not safetySend reached a service.
                    finish();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        if (curUser.getUserIcon() != null && !curUser.getUserIcon().isEmpty()) {
            ivUserIcon.setImageBitmap(BitmapUtil.convertStringToIcon(curUser.getUserIcon()));
        }
        if (curUser.getUserName() != null) {
            etUserName.setText(curUser.getUserName());
        }
        eiSex.setText((curUser.getUserSex() == 0) ? getString(R.string.man) : getString(R.string.woman));
        if (curUser.getUserAge() != null) {
            eiAge.setContent(curUser.getUserAge());
        }
        if (curUser.getUserHeight() != null) {
            eiHeight.setContent(curUser.getUserHeight());
        }
        if (curUser.getUserWeight() != null) {
            eiWeight.setContent(curUser.getUserWeight());
        }
        if (curUser.getUserStep() != null) {
            eiStep.setContent(curUser.getUserStep());
        }
        initUnit();
    }

    private void initUnit() {
        // Stored metric strings are parsed with Double.valueOf and converted for display, so each
        // field shows the converted number's string form; a null value leaves whatever loadData
        // put there.
        if (unit == Global.Unit.BRITISH) {
            eiHeight.setUnit("(in)");
            eiWeight.setUnit("(lb)");
            if (curUser.getUserHeight() != null)
                eiHeight.setContent(CheckUtil.cmToIn(Double.valueOf(curUser.getUserHeight())) + "");
            if (curUser.getUserWeight() != null)
                eiWeight.setContent(CheckUtil.kgToLb(Double.valueOf(curUser.getUserWeight())) + "");
        } else {
            eiHeight.setUnit("(cm)");
            eiWeight.setUnit("(kg)");
            if (curUser.getUserHeight() != null)
                eiHeight.setContent(curUser.getUserHeight());
            if (curUser.getUserWeight() != null)
                eiWeight.setContent(curUser.getUserWeight());
        }
    }

    /**
     * Order matters: the save handler compares the text against the man string at index 0.
     */
    private String[] getSexData() {
        return new String[]{getString(R.string.man), getString(R.string.woman)};
    }

    /**
     * Index 0 (gallery) and index 1 (camera) must stay in step with the switch in the avatar click
     * listener.
     */
    private String[] getIconData() {
        return new String[]{getString(R.string.local), getString(R.string.camera)};
    }

    private void setImageToView(Intent data) {
        // The crop result carries its bitmap in the "data" extra. It is rounded, shown, encoded
        // into the user's icon string and saved to Application straight away, without waiting for
        // the Save button. It also hides the set-icon hint.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            Bitmap photo = BitmapUtil.toRoundBitmap(bitmap);
            ivUserIcon.setImageBitmap(photo);
            curUser.setUserIcon(BitmapUtil.convertIconToString(photo));
            tvSetIcon.setVisibility(View.GONE);
            mApplication.setCurUser(curUser);
        }
    }

    /**
     * Set by the camera branch of the avatar dialog and read by the camera result on versions
     * below N.
     */
    public Uri uriSrc;

    private boolean safetySend(byte[] bytes) {
        // Returns what sendCmd reports, or false when Application has no BLE service.
        BleService bleService = Application.getInstance().getService();
        if (bleService != null) {
            return bleService.sendCmd(bytes);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Camera and gallery results both start a crop
        // request, and the crop result ends the chain in setImageToView.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Global.IconIntent.CAMERA:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On N and later the crop is built from the file itself through mContext;
                        // below N it reuses the file URI kept in uriSrc.
                        startActivityForResult(BitmapUtil.startPhotoZoom(mContext, new File(Environment.getExternalStorageDirectory(), "image.jpg")), Global.IconIntent.CROP);
                    } else {
                        startActivityForResult(BitmapUtil.startPhotoZoom(uriSrc), Global.IconIntent.CROP);
                    }
                    break;
                case Global.IconIntent.CROP:
                    setImageToView(data);
                    break;
                case Global.IconIntent.LOCAL:
                    startActivityForResult(BitmapUtil.startPhotoZoom(data.getData()), Global.IconIntent.CROP);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which fits the single permission requested; on a
        // grant callOnClick reruns the avatar listener, which now passes its permission check.
        if (requestCode == PERMISSION_ICON && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ivUserIcon.callOnClick();
            }
        }
    }
}
