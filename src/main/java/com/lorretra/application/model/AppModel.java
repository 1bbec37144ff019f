package com.lorretra.application.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal-persisted row of the app list: the app's package name (menuId), its label and whether
 * its notifications are forwarded to the watch.
 */
public class AppModel extends DataSupport {
    /**
     * LitePal treats a field named id as the row's primary key and fills it on save.
     */
    private int id;
    private String menuId;
    private String menuName;
    private boolean menuCheck;

    public AppModel() {
    }

    /**
     * menuId holds the package name that AppActivity matches saved rows by.
     */
    public AppModel(String menuId, String menuName, boolean menuCheck) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.menuCheck = menuCheck;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public boolean isMenuCheck() {
        return menuCheck;
    }
}
