/*
 * Merges two sources into one list. The saved AppModel rows give each package's switch state, and
 * the package manager's launcher query decides which apps are shown. loadData builds menuList from
 * both and hands that same list to AppAdapter. onPause saves the list through ApplicationDB, so
 * changes made in the list are stored when the screen is left.
 */
package com.lorretra.application.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.R;
import com.lorretra.application.adapter.AppAdapter;
import com.lorretra.application.model.AppModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The apps whose notifications go to the watch: every launchable app of the phone with a switch;
 * the choice is stored with ApplicationDB.saveAppList when the screen is left, and
 * NotificationService forwards only the checked apps.
 */
public class AppActivity extends BaseActivity {
    /**
     * Built in loadData and shared with the adapter, so onPause saves the same Menu objects the
     * list shows.
     */
    ListView lvApp;
    List<AppAdapter.Menu> menuList;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app);
        lvApp = (ListView) findViewById(R.id.lv_app);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.hint_app_notifys);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void loadData() {
        // Keyed by package name; if a package has two saved rows, the later row's state wins.
        Map<String, Boolean> checked = new HashMap<>();
        for (AppModel model : ApplicationDB.getInstance().getAppList()) {
            checked.put(model.getMenuId(), model.isMenuCheck());
        }
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Saved rows for packages that no longer have a launcher entry are not carried into
        // menuList.
        menuList = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            // an app with several launcher entries is listed once
            String packageName = info.activityInfo.packageName;
            if (listed.add(packageName)) {
                // A package with no saved row, such as a newly installed app, starts unchecked;
                // the null check avoids unboxing a missing value.
                Boolean check = checked.get(packageName);
                menuList.add(new AppAdapter.Menu(packageName, info.loadLabel(pm).toString(),
                        check != null && check));
            }
        }
        lvApp.setAdapter(new AppAdapter(mContext, menuList));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // menuList is null until loadData has run, so a pause before loading skips the save.
        if (menuList != null) {
            ApplicationDB.getInstance().saveAppList(menuList);
        }
    }
}
