/*
 * Holds a user's messages split into two lists, system and public, with plain accessors. Each list
 * is null until set and is stored by reference.
 */
package com.valvivo.ieepparent.business_modules.home.entity;

import java.util.List;

public class MyMessageEntity {
    private List<Message> systems;
    private List<Message> publics;

    public List<Message> getSystems() {
        return systems;
    }

    public void setSystems(List<Message> systems) {
        this.systems = systems;
    }

    public List<Message> getPublics() {
        return publics;
    }

    public void setPublics(List<Message> publics) {
        this.publics = publics;
    }
}
