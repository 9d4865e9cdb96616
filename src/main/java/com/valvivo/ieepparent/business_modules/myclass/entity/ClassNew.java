/*
 * Serializable model of one class-feed post as parsed by Gson. It carries the author, the text,
 * media references, and its comment and liker lists. Only content, ftype and imgs have setters,
 * and these are exactly the fields addTwitter reads when it sends a new post.
 */
package com.valvivo.ieepparent.business_modules.myclass.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级动态；ftype：0文字，1图片，3视频
 */
public class ClassNew implements Serializable {
    private String twrid;
    private String uid;
    private String realname;
    private String avatar;
    private String date;
    private String content;
    private String ftype;
    /**
     * 图片地址，逗号分隔
     */
    private String imgs;
    /**
     * 视频地址
     */
    private String videoid;
    /**
     * Gson uses the default constructor, so these empty lists remain when the JSON has no comments
     * or likers key. A post built in code therefore starts with non-null lists.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private List<Liker> likers = new ArrayList<Liker>();

    public String getTwrid() {
        return twrid;
    }

    public String getUid() {
        return uid;
    }

    public String getRealname() {
        return realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getVideoid() {
        return videoid;
    }

    /**
     * Returns the stored list itself, so adding to it changes this post directly.
     */
    public List<Comment> getComments() {
        return comments;
    }

    public List<Liker> getLikers() {
        return likers;
    }
}
