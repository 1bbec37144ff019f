package com.lorretra.application.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.R;
import com.lorretra.application.ui.SelectItem;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlertSetActivityTest {

    @Test
    public void phoneAlert_asksForEveryPermissionItNeedsAndThenSwitchesOff() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        AlertSetActivity screen = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        SelectItem phone = screen.findViewById(R.id.si_phone_alert);

        phone.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(true, SPUtil.get(screen, "phone_alert", false));

        // all granted now: switching off is stored at once
        phone.performClick();
        assertFalse(phone.getSwicthOnOff());
        assertEquals(false, SPUtil.get(screen, "phone_alert", true));
    }
}
