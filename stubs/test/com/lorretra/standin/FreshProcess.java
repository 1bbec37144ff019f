package com.lorretra.standin;

import android.support.v4.content.LocalBroadcastManager;

import com.lorretra.applib.common.AppManage;
import com.lorretra.application.Application;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.ble.BleParse;
import com.lorretra.application.ble.BleService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A host stand-in: Robolectric runs every test's app in one JVM, where a phone starts each app
 * in a new process. After each test (Robolectric resets its providers, this one is named in
 * META-INF/services) the singletons a new process would make anew are dropped: the event bus,
 * the local broadcasts, the app's parser and database holders and its activity list, so what
 * one test's app left behind neither hears nor answers the next one. The old process's threads
 * would die with it: BleService's reconnect loop is told to end.
 */
public class FreshProcess implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        try {
            BleService service = Application.getInstance() == null ? null : Application.getInstance().getService();
            if (service != null) {
                Field run = BleService.class.getDeclaredField("isConnectRun");
                run.setAccessible(true);
                run.setBoolean(service, false);
            }
            clear(EventBus.class, "defaultInstance");
            clear(LocalBroadcastManager.class, "mInstance");
            clear(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
            clear(BleParse.class, "instance");
            clear(ApplicationDB.class, "instance");
            Field activities = AppManage.class.getDeclaredField("activities");
            activities.setAccessible(true);
            ((List<?>) activities.get(AppManage.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
