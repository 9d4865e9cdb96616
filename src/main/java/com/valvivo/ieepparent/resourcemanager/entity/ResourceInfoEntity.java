/*
 * Data holder with one field, the url of a resource package, exposed read-only through getUrl.
 */
package com.valvivo.ieepparent.resourcemanager.entity;

/**
 * 最新离线资源包
 */
public class ResourceInfoEntity {
    private String url;

    public String getUrl() {
        return url;
    }
}
