/*
 * Holds one menu entry: a title, an icon given as an int resource id, optional alert text and a
 * class name string. The constructors set the title and icon, and optionally the class, but never
 * the alert, which stays null until setMenuAlert is called.
 */
package com.lorretra.application.bean;

public class MenuBean {
    String menuName;
    int    menuIcon;
    /**
     * When this is null or empty, the menu row shows no alert.
     */
    String menuAlert;
    String menuClass;

    public MenuBean() {
    }

    public MenuBean(String mName,int mIcon){
        this.menuName = mName;
        this.menuIcon = mIcon;
    }

    public MenuBean(String mName,int mIcon,String mClass){
        this.menuName = mName;
        this.menuIcon = mIcon;
        this.menuClass = mClass;
    }
    public String getMenuName() {
        return menuName;
    }
    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
    public int getMenuIcon() {
        return menuIcon;
    }
    public void setMenuIcon(int menuIcon) {
        this.menuIcon = menuIcon;
    }
    public String getMenuAlert() {
        return menuAlert;
    }
    public void setMenuAlert(String menuAlert) {
        this.menuAlert = menuAlert;
    }
    public String getMenuClass() {
        return menuClass;
    }
    public void setMenuClass(String menuClass) {
        this.menuClass = menuClass;
    }
}
