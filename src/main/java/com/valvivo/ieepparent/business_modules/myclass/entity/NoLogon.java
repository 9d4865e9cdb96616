/*
 * Plain data holder for a student count kept as a string and a URL, with getters and setters and
 * no other logic.
 */
package com.valvivo.ieepparent.business_modules.myclass.entity;

/**
 * 功能：未登录学生
 */
public class NoLogon {
    /**
     * stucnt：XX个学生没有登录过首页
     */
    private String stucnt;
    /**
     * URL：跳转至页面
     */
    private String url;

    public String getStucnt() {
        return stucnt;
    }

    public void setStucnt(String stucnt) {
        this.stucnt = stucnt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
