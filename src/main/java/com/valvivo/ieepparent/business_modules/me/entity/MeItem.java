/*
 * Holds one menu row: an icon resource id, a name and right-side info text. Only the info can
 * change after construction, through setInfo.
 */
package com.valvivo.ieepparent.business_modules.me.entity;

/**
 * 菜单项：图标、名称、右侧信息
 */
public class MeItem {
    private int resId;
    private String name;
    private String info;

    public MeItem(int resId, String name, String info) {
        this.resId = resId;
        this.name = name;
        this.info = info;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
