/*
 * Defines two shared string constants, "title" and "content", used as parameter keys.
 */
package com.valvivo.ieepparent.business_modules.me;

public class UpdateInfoHelper {
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_CONTENT = "content";
}
