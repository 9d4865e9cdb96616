/*
 * Gson target for the version reply: Gson fills the fields by matching their names to the JSON
 * keys, so renaming a field breaks parsing. ResourceManagerHelper reads only resourcever.
 */
package com.valvivo.ieepparent.resourcemanager.entity;

public class VersionInfoEntity {
    private float appver;
    private float resourcever;
    private float eventsver;

    public float getAppver() {
        return appver;
    }

    public void setAppver(float appver) {
        this.appver = appver;
    }

    public float getResourcever() {
        return resourcever;
    }

    public void setResourcever(float resourcever) {
        this.resourcever = resourcever;
    }

    public float getEventsver() {
        return eventsver;
    }

    public void setEventsver(float eventsver) {
        this.eventsver = eventsver;
    }
}
