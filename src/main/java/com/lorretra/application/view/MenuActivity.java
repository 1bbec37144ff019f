/*
 * Builds the settings screen: a toolbar, a header with the current user's name and icon, and a
 * list of menu entries that open other activities. On each resume the list is rebuilt from the
 * stored firmware version, and firmware above 1.3.4 gets six extra device entries. The first entry
 * and the icon open the user-info screen for a result, so the header is reloaded when it returns.
 * The activity listens on EventBus from initVariables until onDestroy. An upgrade event can tag
 * the "about" entry with "New", and the back key reads the toolbar title to decide between
 * finishing and hiding the current fragment.
 */
package com.lorretra.application.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.BitmapUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.VersionUtil;
import com.lorretra.application.Application;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.adapter.MenuAdapter;
import com.lorretra.application.bean.MenuBean;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuActivity extends BaseActivity {

    private ListView      lvMenu;
    private List<MenuBean> menuBeanList;
    private TextView tbBack;
    private TextView tbTitle;
    private TextView tbMenu;
    private TextView   tvName;
    private ImageView  ivIcon;
    private LinearLayout llView;
    private TextView   tvSetIcon;
    private LinearLayout llContent;

    private Application mApplication;
    /**
     * Menu layout flag: 0 for the short list and 1 for the extended list. checkNewView uses it to
     * locate the "about" entry, so it must match the list that initMenu built last.
     */
    int type;
    /**
     * Set by showFragment and read by hideCurFragment; it stays null until a fragment has been
     * shown.
     */
    private Fragment      curFragment;
    private MenuAdapter   menuAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu);
        tbBack = (TextView) findViewById(R.id.tb_back);
        tbTitle = (TextView) findViewById(R.id.tb_title);
        tbMenu = (TextView) findViewById(R.id.tb_menu);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        lvMenu = (ListView) findViewById(R.id.lv_set);
        llView = (LinearLayout) findViewById(R.id.ll_view);
        tvName = (TextView) findViewById(R.id.tv_user_name);
        ivIcon = (ImageView) findViewById(R.id.iv_user_icon);
        tvSetIcon = (TextView) findViewById(R.id.tv_set_icon);
    }

    @Override
    protected void initVariables() {
        // Registration is paired with the unregister in onDestroy, so events reach this screen for
        // its whole lifetime.
        EventBus.getDefault().register(this);
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        mApplication = (Application) getApplication();
        // The title doubles as navigation state. onBackPressed finishes the activity only while it
        // reads this string, and tbTitle must already be bound by initView.
        tbTitle.setText(R.string.set);
    }

    private void initMenu() {
        // With no stored value the default "1.0.0" is not above 1.3.4, so the short menu is used.
        // A stored "1.4.0" would compare above it and select type 1.
        String firmVer = (String) SPUtil.get(mContext, "firmware_version", "1.0.0");
        type = 0;
        if (VersionUtil.compare(firmVer, "1.3.4") > 0) {
            type = 1;
        }
        // The list and adapter are replaced on every call, so any "New" tag set earlier by
        // checkNewView is dropped here.
        menuBeanList = getMenuData(type);
        menuAdapter = new MenuAdapter(mContext, menuBeanList);
        lvMenu.setAdapter(menuAdapter);
    }

    @Override
    protected void initListener() {
        tbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is launched for a result with request code 0, which onActivityResult uses
                // to reload the header after the user edits the profile.
                if (position == 0) {
                    startActivityForResult(new Intent(mContext, UserInfoActivity.class),0);
                } else {
                    try {
                        // Other rows resolve the fully qualified class name stored in the bean. If
                        // a name does not match a real class, the exception is only printed and
                        // the tap does nothing.
                        Class mClass = Class.forName(menuBeanList.get(position).getMenuClass());
                        startActivity(new Intent(mContext, mClass));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ivIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, UserInfoActivity.class),0);
            }
        });
        // A long press on the title opens the test screen, and returning true stops the press from
        // also counting as a click.
        tbTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(mContext, TestActivity.class));
                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        initIconAndName();
    }

    private void checkNewView(){
        // Shows the tag only when the stored service version compares above the installed app
        // version. With nothing stored, "1.0.0" is compared against the app's own version.
        String serVer = (String) SPUtil.get(mContext, "service_version", "1.0.0");
        String appVer = VersionUtil.getVersionName(mContext);
        if (VersionUtil.compare(serVer, appVer) > 0) {
            // index of the "about" entry in the menu list
            int itemIndex = 4;
            // Short list: userInfo, bind, alert, unit, about, so "about" is at 4. The extended
            // list adds six rows after alert, which moves "about" to 3+6+1 = 10.
            if (type==1){
                itemIndex = 10;
            }
            // The adapter exists only once onResume has run initMenu, so an event that arrives
            // earlier is ignored.
            if (menuAdapter != null) {
                MenuBean menuBean = (MenuBean) menuAdapter.getItem(itemIndex);
                if (menuBean != null) {
                    menuBean.setMenuAlert("New");
                }
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setMenuItem(int type,int position){
    }

    private List<MenuBean> getMenuData(int type) {
        List<MenuBean> list = new ArrayList<>();
        list.add(new MenuBean(getResources().getString(R.string.userInfo), R.mipmap.set_userinfo, "com.lorretra.application.view.UserInfoActivity"));
        list.add(new MenuBean(getResources().getString(R.string.DeviceBind), R.mipmap.set_bluetooth, "com.lorretra.application.view.BindActivity"));
        list.add(new MenuBean(getResources().getString(R.string.alertSet), R.mipmap.set_remind, "com.lorretra.application.view.AlertSetActivity"));
        // The six extra rows sit between alertSet and unit, and this is what shifts the "about"
        // index in checkNewView.
        if (type == 1) {
            list.add(new MenuBean(getString(R.string.hint_app_notifys), R.mipmap.remind_app, "com.lorretra.application.view.AppActivity"));
            list.add(new MenuBean(getString(R.string.hint_wrist), R.mipmap.set_wrist, "com.lorretra.application.view.WristActivity"));
            list.add(new MenuBean(getString(R.string.hint_wechat_sport), R.mipmap.set_wechat, "com.lorretra.application.view.WechatActivity"));
            list.add(new MenuBean(getString(R.string.hint_camera), R.mipmap.set_take, "com.lorretra.application.view.CameraActivity"));
            list.add(new MenuBean(getString(R.string.hint_light), R.mipmap.set_dimming, "com.lorretra.application.view.LightActivity"));
            list.add(new MenuBean(getString(R.string.hint_time_type), R.mipmap.set_time, "com.lorretra.application.view.TimeActivity"));
        }
        list.add(new MenuBean(getString(R.string.hint_unitset), R.mipmap.set_unit, "com.lorretra.application.view.UnitActivity"));
        list.add(new MenuBean(getResources().getString(R.string.about), R.mipmap.set_about, "com.lorretra.application.view.AboutActivity"));
        return list;
    }

    /**
     * Hides the settings list container and shows the fragment in fl_content. It remembers the
     * fragment so that hideCurFragment can undo this.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        llContent.setVisibility(View.GONE);
        // A fragment already in the manager is only shown again rather than added a second time.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        curFragment = fragment;
        transaction.commit();
    }

    /**
     * Requires a prior showFragment call because curFragment must be non-null. It brings the
     * settings list back and restores the top-level title, so the next back press finishes the
     * activity.
     */
    private void hideCurFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.hide(curFragment);
        transaction.commit();
        llContent.setVisibility(View.VISIBLE);
        tbTitle.setText(R.string.set);
    }

    private void initIconAndName(){
        UserModel curUser = mApplication.getCurUser();
        // A null name or icon leaves the header view as it was. The icon is kept as a string and
        // decoded into a bitmap by BitmapUtil.
        if (curUser.getUserName() != null){
            tvName.setText(curUser.getUserName());
        }
        if (curUser.getUserIcon() != null){
            ivIcon.setImageBitmap(BitmapUtil.convertStringToIcon(curUser.getUserIcon()));
        }
    }

    /**
     * Exposes the toolbar menu view outside this class; onBackPressed clears its text when it
     * leaves the bind, alert and about screens.
     */
    public TextView getTbMenu() {
        return tbMenu;
    }

    /**
     * Dispatches on the toolbar title: the top-level title finishes the activity, and four
     * sub-screen titles hide the current fragment. Any other title makes the back key do nothing.
     */
    @Override
    public void onBackPressed() {
        if (tbTitle.getText().equals(getString(R.string.set))) {
            finish();
        } else if (tbTitle.getText().equals(getString(R.string.userInfo))) {
            hideCurFragment();
        } else if (tbTitle.getText().equals(getString(R.string.DeviceBind))) {
            tbMenu.setText("");
            hideCurFragment();
        } else if (tbTitle.getText().equals(getString(R.string.alertSet))) {
            tbMenu.setText("");
            hideCurFragment();
        } else if (tbTitle.getText().equals(getString(R.string.about))) {
            tbMenu.setText("");
            hideCurFragment();
        }
    }

    /**
     * MAIN thread mode lets the handler touch views directly. Upgrade results refresh the "about"
     * tag, and file messages are shown in a snackbar anchored on the name view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        if (event.getWhat() == EventMsg.RESULT_UPGRADE_NEW_VERSION) {
            checkNewView();
        } else if (event.getWhat() == EventMsg.RESULT_FILE_MSG) {
            showSnackbar(tvName,event.getMsg());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the user-info screen, triggers a header reload; the result code is
        // not checked.
        if (requestCode==0){
            initIconAndName();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up a firmware version that was stored while another
        // screen was in front.
        initMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
