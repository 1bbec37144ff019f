/*
 * Posts the query and register requests on EventBus for other code to handle. Draws the QR each
 * time the screen resumes, so a code stored while the screen was hidden shows on return. showQr
 * turns the stored text into a black-and-white bitmap of at least 400 by 400. With no text, or
 * when encoding fails, the image is cleared and tvQr shows instead.
 */
package com.lorretra.application.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.EventMsg;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat sport pairing: shows the watch's QR code, made from the text kept under
 * Global.DATA_WECHAT_QR, asks for the watch's WeChat state on opening (event 40017) and asks
 * to register it from the button (event 40018).
 */
public class WechatActivity extends BaseActivity {
    ImageView ivQr;
    TextView tvQr;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wechat);
        ivQr = (ImageView) findViewById(R.id.iv_wechat_qr);
        tvQr = (TextView) findViewById(R.id.tv_wechat_qr);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.hint_wechat_sport);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.bt_wechat_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_WECHAT_REGIST));
            }
        });
    }

    @Override
    protected void loadData() {
        // loadData runs once after initListener when the screen is created, so the query goes out
        // once per creation and not on every resume.
        EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_WECHAT_QUERY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so the views from initView already exist; the default ""
        // leads to the no-code state.
        showQr((String) SPUtil.get(mContext, Global.DATA_WECHAT_QR, ""));
    }

    private void showQr(String text) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                // The matrix can be larger than asked, so width and height are read back from it
                // rather than taken as 400.
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
                int width = matrix.getWidth();
                int height = matrix.getHeight();
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Pixels are stored row by row: point (x, y) goes to y * width + x, so
                        // with a width of 400 the point (3, 2) lands at 803. Set bits become
                        // black.
                        pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            } catch (WriterException | IllegalArgumentException e) {
                // Either failure leaves bitmap null, so the hint text shows instead of an image.
                bitmap = null;
            }
        }
        // setImageBitmap(null) clears any earlier code, and tvQr is visible exactly when no image
        // is set.
        ivQr.setImageBitmap(bitmap);
        tvQr.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
    }
}
