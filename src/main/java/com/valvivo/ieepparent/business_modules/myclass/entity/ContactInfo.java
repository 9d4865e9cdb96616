/*
 * Read-only contact profile returned by viewInfo and parsed by Gson. Every field is a string and
 * none has a setter. Field names, child_health_url included, must match the JSON keys exactly,
 * since no naming annotations are used.
 */
package com.valvivo.ieepparent.business_modules.myclass.entity;

/**
 * 联系人详细资料；gender："3"男，"2"女；role为"2"时有健康档案
 */
public class ContactInfo {
    private String uid;
    private String gender;
    private String account;
    private String birthday;
    private String telephone;
    private String role;
    private String avatar;
    private String realname;
    private String child_health_url;

    public String getUid() {
        return uid;
    }

    public String getGender() {
        return gender;
    }

    public String getAccount() {
        return account;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getRole() {
        return role;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRealname() {
        return realname;
    }

    public String getChild_health_url() {
        return child_health_url;
    }
}
