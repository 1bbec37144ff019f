package com.lorretra.application.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorretra.applib.common.AppManage;
import com.lorretra.application.Application;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.ui.CircularView;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void start_bindsBleServiceAndShowsTheFiveLivePages() throws Exception {
        Activity main = Launcher.start();

        assertSame(main, AppManage.getInstance().currentActivity());
        BleService service = Application.getInstance().getService();
        assertNotNull(service);
        // the Application's connection got the service Android created for the manifest entry
        assertEquals(BleService.class, service.getClass());

        // no watch bound yet: the step ring offers binding
        CircularView ring = main.findViewById(R.id.cv_step);
        assertEquals(main.getString(R.string.hintInBind), ring.getText().toString());

        ViewPager pages = main.findViewById(R.id.vp_view);
        TextView title = main.findViewById(R.id.tb_title);
        assertEquals(5, pages.getAdapter().getCount());
        int[] titles = {R.string.step, R.string.sleep, R.string.heart, R.string.blood, R.string.bo};
        for (int i = titles.length - 1; i >= 0; i--) {
            pages.setCurrentItem(i, false);
            Launcher.idle(1);
            assertEquals(main.getString(titles[i]), title.getText().toString());
            assertNotNull(((android.support.v4.app.Fragment) pages.getAdapter().instantiateItem(pages, i)).getView());
        }
    }
}
