/*
 * Robolectric tests of UserInfoActivity's save button. Each case sets device_unit, and save() then
 * opens a fresh screen, fills name, age, height, weight and step, and clicks save. Valid input
 * must be stored in the user record and sent through BleCmd.setUserInfo in cm and kg, whatever the
 * unit. Any empty or out-of-range field must show its own hint, keep the screen open, and neither
 * store nor send anything.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void savedInCmAndKgOrInchesAndPounds_isStoredAndSentInCmAndKg() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        List<byte[]> sent = Launcher.watch.getReceived();
        // Each row holds the unit, the entered height, the entered weight, the expected cm and the
        // expected kg. Row 2 enters 65 inches and 300 pounds: 65 × 2.54 = 165.1 and 300 × 0.4536 ≈
        // 136.1, so 165 and 136 are expected.
        int[][] unitHeightWeightCmKg = {{0, 170, 65, 170, 65}, {1, 65, 300, 165, 136}};
        for (int[] c : unitHeightWeightCmKg) {
            SPUtil.put(RuntimeEnvironment.getApplication(), "device_unit", c[0]);
            UserInfoActivity screen = save("Ann", "30", c[1] + "", c[2] + "");

            UserModel user = ApplicationDB.getInstance().getUser(null);
            assertEquals(c[3] + "", user.getUserHeight());
            assertEquals(c[4] + "", user.getUserWeight());
            // setUserInfo takes the weight first and the height second, and only the newest frame
            // in the received list is compared.
            assertArrayEquals(BleCmd.setUserInfo(c[4], c[3]), sent.get(sent.size() - 1));
            assertEquals(screen.getString(R.string.hintSave), ShadowToast.getTextOfLatestToast());
        }
        // A fresh screen shows the step goal of 8000 that save() entered, which proves the step
        // value was stored as well.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("8000", ((EditItem) again.findViewById(R.id.ei_step)).getContent());
    }

    @Test
    public void emptyOrOutOfRangeField_showsItsHintAndNothingIsSavedOrSent() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        Context app = RuntimeEnvironment.getApplication();
        int sent = Launcher.watch.getReceived().size();
        // Each row breaks exactly one thing and holds the unit, name, age, height, weight and the
        // expected hint. Rows with unit 1 give height and weight in inches and pounds.
        Object[][] unitFieldsHint = {
                {0, "", "30", "170", "65", R.string.hintUserNull},
                {0, "Ann", "", "170", "65", R.string.hintAgeNull},
                {0, "Ann", "30", "", "65", R.string.hintHeightNull},
                {0, "Ann", "30", "170", "", R.string.hintWeightNull},
                {0, "Ann", "101", "170", "65", R.string.error_age_max},
                {0, "Ann", "30", "29", "65", R.string.error_height_max},
                {0, "Ann", "30", "170", "256", R.string.error_weight_max},
                {1, "Ann", "30", "101", "143", R.string.error_height_max},
                {1, "Ann", "30", "67", "563", R.string.error_weight_max}};
        for (Object[] c : unitFieldsHint) {
            SPUtil.put(app, "device_unit", c[0]);
            UserInfoActivity screen = save((String) c[1], (String) c[2], (String) c[3], (String) c[4]);

            assertEquals(app.getString((int) c[5]), ShadowToast.getTextOfLatestToast());
            // After a rejected save the screen must still be open.
            assertFalse(screen.isFinishing());
        }
        // After all nine rows there is still no user record, and the watch has received no new
        // frame.
        assertNull(ApplicationDB.getInstance().getUser(null));
        assertEquals(sent, Launcher.watch.getReceived().size());
    }

    /**
     * A new screen is built on every call, so no text typed in an earlier attempt carries over
     * into the fields.
     */
    private static UserInfoActivity save(String name, String age, String height, String weight) {
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_user_name)).setText(name);
        ((EditItem) screen.findViewById(R.id.ei_age)).setContent(age);
        ((EditItem) screen.findViewById(R.id.ei_height)).setContent(height);
        ((EditItem) screen.findViewById(R.id.ei_weight)).setContent(weight);
        ((EditItem) screen.findViewById(R.id.ei_step)).setContent("8000");
        screen.findViewById(R.id.bt_save).performClick();
        Launcher.idle(1);
        return screen;
    }
}
