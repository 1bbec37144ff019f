package com.lorretra.application.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lorretra.applib.base.BaseAdapter;
import com.lorretra.applib.base.BaseHolder;
import com.lorretra.application.R;

import java.util.List;

/**
 * List adapter for the phone's apps, one row per app with its name and a switch that sets whether
 * its notifications are forwarded to the watch.
 */
public class AppAdapter extends BaseAdapter<AppAdapter.Menu> {
    private Context mContext;

    public AppAdapter(Context context, List<Menu> data) {
        super(data);
        mContext = context;
    }

    @Override
    protected BaseHolder<Menu> getHolder() {
        return new AppHolder();
    }

    /**
     * One app: its package name, its label and whether its switch is on.
     */
    public static class Menu {
        public String menuId;
        public String menuName;
        public boolean menuCheck;

        public Menu(String menuId, String menuName, boolean menuCheck) {
            this.menuId = menuId;
            this.menuName = menuName;
            this.menuCheck = menuCheck;
        }
    }

    /**
     * Holders are reused across rows, so menu tracks the item the row currently shows.
     */
    private class AppHolder extends BaseHolder<Menu> {
        TextView name;
        Switch check;
        Menu menu;

        @Override
        protected void refreshView(Menu data) {
            // Set before setChecked, whose listener writes to the row's current item.
            menu = data;
            name.setText(data.menuName);
            // A state change fires the listener, which writes the same value back into data.
            check.setChecked(data.menuCheck);
        }

        @Override
        protected View initView() {
            View view = View.inflate(mContext, R.layout.item_app, null);
            name = (TextView) view.findViewById(R.id.item_app_name);
            check = (Switch) view.findViewById(R.id.item_app_check);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes straight into the list item, so the caller's list holds every switch
                    // state; nothing is saved here.
                    menu.menuCheck = isChecked;
                }
            });
            return view;
        }
    }
}
