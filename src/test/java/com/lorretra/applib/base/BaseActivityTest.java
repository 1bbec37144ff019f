/*
 * Robolectric tests of BaseActivity and BaseHandler. The first test drives OrderActivity through
 * creation, records each init hook, then opens a second instance and closes both in turn. It
 * checks that AppManage's current activity always follows the front one. The second test checks
 * that BaseHandler passes messages to its owner while the owner is reachable and drops them once
 * it is collected.
 */
package com.lorretra.applib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.lorretra.applib.common.AppManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class OrderActivity extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void initView(Bundle savedInstanceState) {
            // Records whether mContext is the activity itself, together with TAG; the expected
            // text needs both set before initView, with TAG equal to the simple class name.
            calls.add("initView " + (mContext == this) + " " + TAG);
        }

        @Override
        protected void initVariables() {
            calls.add("initVariables");
        }

        @Override
        protected void initListener() {
            calls.add("initListener");
        }

        @Override
        protected void loadData() {
            // Calls super first so the base loadData still runs, and records its own step after
            // it.
            super.loadData();
            calls.add("loadData");
        }
    }

    @Test
    public void onCreateRunsTheInitStepsInOrderAndAppManageFollowsTheFrontActivity() {
        ActivityController<OrderActivity> first = Robolectric.buildActivity(OrderActivity.class).setup();
        assertEquals("[initView true OrderActivity, initVariables, initListener, loadData]",
                first.get().calls.toString());
        assertSame(first.get(), AppManage.getInstance().currentActivity());

        ActivityController<OrderActivity> second = Robolectric.buildActivity(OrderActivity.class).setup();
        assertSame(second.get(), AppManage.getInstance().currentActivity());
        second.pause().stop().destroy();
        // Restart and resume bring the first activity back to the front once the second is
        // destroyed.
        first.restart().resume();
        assertSame(first.get(), AppManage.getInstance().currentActivity());
        first.pause().stop().destroy();
        // With both activities destroyed, AppManage reports no current activity.
        assertEquals(null, AppManage.getInstance().currentActivity());
    }

    @Test
    public void handlerForwardsToItsOwnerAndDropsMessagesOnceTheOwnerIsGone() throws Exception {
        final List<Object> handled = new ArrayList<>();
        Object owner = new Object();
        // The weak reference shows when the owner is collected without keeping it alive; the hash
        // is saved so the expected text is still known after owner is cleared.
        WeakReference<Object> gone = new WeakReference<>(owner);
        BaseHandler<Object> handler = new BaseHandler<Object>(owner) {
            @Override
            public void handleMessage(Message msg, Object owner) {
                handled.add(msg.what + " " + owner.hashCode());
            }
        };
        int hash = owner.hashCode();
        handler.sendEmptyMessage(1);
        // The main looper is paused under Robolectric, so idle() runs the queued message; without
        // it, handled would stay empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1 " + hash + "]", handled.toString());

        owner = null;
        // System.gc() does not promise a collection, so it is retried up to 50 times with 10 ms
        // pauses, about half a second at most.
        for (int i = 0; i < 50 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertEquals(null, gone.get());
        handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays 1: message 2 reached the handler but was not passed on, because its
        // owner is gone.
        assertEquals(1, handled.size());
    }
}
