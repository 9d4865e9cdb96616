/*
 * Holds a single, lazily created CourseViewModel that getInstance returns. The class has no other
 * members.
 */
package com.valvivo.ieepparent.business_modules.course;

/**
 * 课程
 */
public class CourseViewModel {
    public static final String TAG = "CourseViewModel";

    private static CourseViewModel courseViewModel = null;
    public static CourseViewModel getInstance(){
        if (courseViewModel == null){
            courseViewModel = new CourseViewModel();
        }
        return courseViewModel;
    }
}
