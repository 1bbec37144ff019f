/*
 * Robolectric test of WristActivity: it must first show the switch-on image. Tapping rl_menu must
 * then switch the image to off, store false under data_alert_wrist, and send the watch 0xFC, 0x15,
 * 0 padded with zeros to 20 bytes.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.R;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WristActivityTest {

    @Test
    public void wristSwitch_onAtFirstThenOffIsStoredAndSentToTheWatch() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        WristActivity screen = Robolectric.buildActivity(WristActivity.class).setup().get();
        ImageView check = screen.findViewById(R.id.iv_menu_img);
        // Robolectric's shadow records the resource id each drawable was loaded from, and that id
        // is what gets compared.
        assertEquals(R.mipmap.all_switchon, shadowOf(check.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.rl_menu).performClick();
        Launcher.idle(1);
        assertEquals(R.mipmap.all_switchoff, shadowOf(check.getDrawable()).getCreatedFromResId());
        // The read uses a default of true, so only a stored false passes.
        assertEquals(false, SPUtil.get(screen, "data_alert_wrist", true));
        // TYPE_WRIST 0x15, 0 = off
        assertArrayEquals(Arrays.copyOf(new byte[]{(byte) 0xFC, 0x15, 0}, 20), Launcher.watch.lastReceived());
    }
}
