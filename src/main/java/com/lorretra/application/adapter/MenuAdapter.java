/*
 * Shows a menu as rows of title, icon and optional alert text taken from MenuBean items. The
 * constructor keeps only the application context, which initView then uses to inflate each row.
 * refreshView fills the views that initView found, so it depends on initView having run first for
 * that holder.
 */
package com.lorretra.application.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.applib.base.BaseAdapter;
import com.lorretra.applib.base.BaseHolder;
import com.lorretra.application.R;
import com.lorretra.application.bean.MenuBean;

import java.util.List;

public class MenuAdapter extends BaseAdapter<MenuBean> {
    private Context mContext;

    public MenuAdapter(Context context, List<MenuBean> data) {
        super(data);
        // Keeps the application context, so the adapter does not hold a reference to the context
        // passed in, such as an activity.
        this.mContext = context.getApplicationContext();
    }

    @Override
    protected BaseHolder<MenuBean> getHolder() {
        return new MenuHolder();
    }

    private class MenuHolder extends BaseHolder<MenuBean>{
        TextView menuName;
        ImageView menuIcon;
        TextView menuAlert;
        @Override
        protected void refreshView(MenuBean data) {
            menuName.setText(data.getMenuName());
            menuIcon.setImageResource(data.getMenuIcon());
            // The alert view is shown only for non-empty text. Null or "" hides it with GONE, so
            // it takes no space in the row.
            if(data.getMenuAlert()!=null && !data.getMenuAlert().isEmpty()){
                menuAlert.setText(data.getMenuAlert());
                menuAlert.setVisibility(View.VISIBLE);
            } else {
                menuAlert.setVisibility(View.GONE);
            }
        }

        @Override
        protected View initView() {
            View view = View.inflate(mContext,R.layout.item_menu,null);
            menuName = (TextView) view.findViewById(R.id.tv_set_title);
            menuIcon = (ImageView) view.findViewById(R.id.iv_set_icon);
            menuAlert = (TextView) view.findViewById(R.id.tv_set_alert);
            return view;
        }
    }
}
