/*
 * Holds the text and display flags for one row that MeInfoAdapter renders: a name, an info string,
 * an avatar source and four booleans that choose which parts of the row appear. All values come
 * through the constructor and can be changed by setters; a change shows only once the adapter
 * redraws its rows.
 */
package com.valvivo.ieepparent.business_modules.me.entity;

public class MeInfoItem {
    private String name;   //名称
    private String info; //信息
    /**
     * Passed to Glide as a string; null or empty means no image is loaded.
     */
    private String avatar; //头像
    private boolean showDivider;      //是否显示分割符
    /**
     * True shows the arrow; false makes it invisible while keeping its space.
     */
    private boolean showGo;
    /**
     * False hides the avatar view whatever avatar holds.
     */
    private boolean showAvatar;
    /**
     * False hides the info text, and info is then not applied to it.
     */
    private boolean showInfo;

    public MeInfoItem(String name, String info, String avatar, boolean showDivider, boolean showGo, boolean showAvatar, boolean showInfo) {
        this.name = name;
        this.info = info;
        this.avatar = avatar;
        this.showDivider = showDivider;
        this.showGo = showGo;
        this.showAvatar = showAvatar;
        this.showInfo = showInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public boolean isShowGo() {
        return showGo;
    }

    public void setShowGo(boolean showGo) {
        this.showGo = showGo;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }
}
