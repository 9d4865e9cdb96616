/*
 * Read-only teacher entry parsed from the parentMyTeachersGetlist response. The xUtils @Id
 * annotation marks tuserid as the primary key when rows are stored through DbUtils, so it must be
 * unique for each teacher.
 */
package com.valvivo.ieepparent.business_modules.myclass.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 班级老师
 */
public class Teacher {
    @Id
    private String tuserid;
    private String headpic;
    private String name;
    private String title;
    private String ieep_rank;
    private String ieep_info;

    public String getTuserid() {
        return tuserid;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIeep_rank() {
        return ieep_rank;
    }

    public String getIeep_info() {
        return ieep_info;
    }
}
