/*
 * Serializable record of one user who liked a post, holding uid, realname and the post's twrid.
 * Its fields are filled by Gson or through the setters.
 */
package com.valvivo.ieepparent.business_modules.myclass.entity;

import java.io.Serializable;

/**
 * 点赞的人
 */
public class Liker implements Serializable {
    private String uid;
    private String realname;
    private String twrid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setTwrid(String twrid) {
        this.twrid = twrid;
    }
}
