/*
 * Checks, under Robolectric, two base classes: a fragment whose view creation runs a chain of init
 * hooks, and a list adapter that builds rows through holders. OrderFragment logs each hook it
 * overrides, so one string comparison proves both which hooks ran and in what order. The adapter
 * test counts how many views its anonymous holder builds, then passes a fresh row and a reused row
 * through getView.
 */
package com.lorretra.applib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class OrderFragment extends BaseFragment {
        /**
         * Hooks append here in call order, and the test compares the list's toString, such as [a,
         * b].
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected View initView(LayoutInflater inflater, ViewGroup container) {
            // Logs true only if mContext already equals the host activity when initView runs, so
            // the context must be set before this hook.
            calls.add("initView " + (mContext == getActivity()));
            // Kept in root so the test can check that onCreateView returns this same object.
            root = new FrameLayout(mContext);
            return root;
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
        public void initData(Bundle savedInstanceState) {
            calls.add("initData");
        }
    }

    @Test
    public void onCreateViewRunsTheInitStepsInOrderWithTheContextSetAndReturnsRoot() {
        BaseActivityTest.OrderActivity activity = Robolectric.buildActivity(BaseActivityTest.OrderActivity.class).setup().get();
        OrderFragment fragment = new OrderFragment();
        // commitNow attaches the fragment at once, so its view exists before calls is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("[initView true, initVariables, initListener, initData]", fragment.calls.toString());
        assertSame(fragment.root, fragment.getView());
    }

    @Test
    public void adapterMakesOneHolderPerRowViewAndRefillsItWhenReused() {
        // One-element array because an anonymous class cannot assign a captured local; it counts
        // the views built.
        final int[] made = {0};
        BaseAdapter<String> adapter = new BaseAdapter<String>(new ArrayList<>(Arrays.asList("a", "b"))) {
            @Override
            protected BaseHolder<String> getHolder() {
                return new BaseHolder<String>() {
                    TextView tv;

                    @Override
                    protected View initView() {
                        made[0]++;
                        tv = new TextView(RuntimeEnvironment.getApplication());
                        return tv;
                    }

                    @Override
                    protected void refreshView(String data) {
                        tv.setText(data);
                    }
                };
            }
        };
        View row = adapter.getView(0, null, null);
        assertEquals("a", ((TextView) row).getText().toString());
        // Passing the row back as convertView must reuse it and refill it with item 1, so made
        // stays at 1.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals("b", ((TextView) row).getText().toString());
        assertEquals(1, made[0]);

        adapter.addData("c");
        assertEquals(3, adapter.getCount());
        adapter.clearData();
        assertEquals(0, adapter.getCount());
    }
}
