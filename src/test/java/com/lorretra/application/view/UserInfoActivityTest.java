package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.model.UserModel;
import com.lorretra.application.ui.EditItem;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void savedInInchesAndPounds_isStoredAndSentInCmAndKg() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        SPUtil.put(RuntimeEnvironment.getApplication(), "device_unit", 1);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_user_name)).setText("Ann");
        ((EditItem) screen.findViewById(R.id.ei_age)).setContent("30");
        ((EditItem) screen.findViewById(R.id.ei_height)).setContent("65");
        ((EditItem) screen.findViewById(R.id.ei_weight)).setContent("121");

        screen.findViewById(R.id.bt_save).performClick();
        Launcher.idle(1);

        UserModel user = ApplicationDB.getInstance().getUser(null);
        assertEquals("165", user.getUserHeight());
        assertEquals("55", user.getUserWeight());
        List<byte[]> sent = Launcher.watch.getReceived();
        assertArrayEquals(BleCmd.setUserInfo(55, 165), sent.get(sent.size() - 1));
    }
}
