/*
 * Robolectric tests of CameraActivity as the watch drives it. One test grants the camera
 * permission and connects the bound watch through Launcher. It then checks that each shutter event
 * from the watch saves a non-empty picture, and that the leave event finishes the screen. The
 * other test runs without the permission and checks that the start-camera event asks for it and
 * saves nothing. Pictures are counted in the activity's external Pictures directory.
 */
package com.lorretra.application.view;

import android.Manifest;
import android.os.Environment;

import com.lorretra.application.EventMsg;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.standin.Launcher;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private static int pictureCount(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory does not exist or cannot be read; that counts as
        // zero pictures, so counting never throws.
        return files == null ? 0 : files.length;
    }

    @Test
    public void theWatchTakesPicturesAndThenClosesTheScreen() throws Exception {
        // The permission is granted before setup. In the second test the permission is missing, so
        // the screen asks for it instead of taking a picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Launcher.host();
        Launcher.connectBoundWatch();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // the watch's shutter: BleParse.parseOther posts event 40011
        Launcher.protocol.camera(false);
        // Idling after each shutter event lets the posted work run, so both pictures exist when
        // they are counted.
        Launcher.idle(1);
        Launcher.protocol.camera(false);
        Launcher.idle(1);
        assertEquals(2, pictureCount(dir));
        for (File picture : dir.listFiles()) {
            assertTrue(picture.length() > 0);
        }
        assertFalse(activity.isFinishing());

        // the watch leaves the camera: event 40012
        Launcher.protocol.camera(true);
        Launcher.idle(1);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // a closed screen no longer answers the watch
        EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_START_CAMERA));
        assertEquals(2, pictureCount(dir));
    }

    @Test
    public void withoutTheCameraPermissionItIsAskedForAndNoPictureIsTaken() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();

        EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_START_CAMERA));
        assertEquals(0, pictureCount(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        controller.pause().stop().destroy();
    }
}
