/*
 * Serializable model of a comment on a feed post, either parsed by Gson or built in code through
 * setters. touid starts as "-1" and torealname starts empty, so a comment stays a plain comment
 * until both reply fields are set.
 */
package com.valvivo.ieepparent.business_modules.myclass.entity;

import java.io.Serializable;

/**
 * 动态的评论；touid为"-1"时不是回复
 */
public class Comment implements Serializable {
    private String cmtid;
    private String twrid;
    private String uid;
    private String realname;
    /**
     * These defaults apply both to new objects and to Gson results whose JSON leaves the key out.
     */
    private String touid = "-1";
    private String torealname = "";
    private String content;

    /**
     * cmtid has no setter; it is filled only from parsed server data, and it is the id that
     * delComment takes.
     */
    public String getCmtid() {
        return cmtid;
    }

    public String getTwrid() {
        return twrid;
    }

    public void setTwrid(String twrid) {
        this.twrid = twrid;
    }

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

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getTorealname() {
        return torealname;
    }

    public void setTorealname(String torealname) {
        this.torealname = torealname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
