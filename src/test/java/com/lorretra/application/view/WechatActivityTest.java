/*
 * Robolectric test of how WechatActivity shows the QR code, with its requests observed as
 * MessageEvent posts on the default EventBus. With nothing stored under Global.DATA_WECHAT_QR, the
 * image is empty and the tv_wechat_qr text is visible. With a stored link, a bitmap appears, the
 * text is hidden, and the register button posts ACTION_WECHAT_REGIST.
 */
package com.lorretra.application.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.EventMsg;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WechatActivityTest {
    /**
     * Holds the what value of every MessageEvent this instance receives while registered, in the
     * order they were posted.
     */
    final List<Integer> asked = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        asked.add(event.getWhat());
    }

    private static Bitmap qrOf(WechatActivity activity) {
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_wechat_qr)).getDrawable();
        // Returns null when the ImageView has no drawable, which lets the test assert the empty
        // case.
        return qr == null ? null : qr.getBitmap();
    }

    @Test
    public void showsTheStoredQrAndAsksTheWatch() {
        EventBus.getDefault().register(this);
        WechatActivity none = Robolectric.buildActivity(WechatActivity.class).setup().get();
        assertNull(qrOf(none));
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_wechat_qr).getVisibility());

        SPUtil.put(RuntimeEnvironment.getApplication(), Global.DATA_WECHAT_QR, "http://we.qq.com/d/AbCd");
        WechatActivity shown = Robolectric.buildActivity(WechatActivity.class).setup().get();
        assertNotNull(qrOf(shown));
        assertEquals(View.GONE, shown.findViewById(R.id.tv_wechat_qr).getVisibility());
        shown.findViewById(R.id.bt_wechat_regist).performClick();
        // Unregisters before the asserts so that a failing assert cannot leave this instance on
        // the process-wide default bus.
        EventBus.getDefault().unregister(this);
        assertEquals(3, asked.size());
        assertEquals(EventMsg.ACTION_WECHAT_QUERY, (int) asked.get(0));
        assertEquals(EventMsg.ACTION_WECHAT_REGIST, (int) asked.get(2));
    }
}
