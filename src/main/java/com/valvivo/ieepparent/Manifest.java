/*
 * Permission name constants for push messaging, each prefixed with the app's package name and
 * ".permission.".
 */
package com.valvivo.ieepparent;

public final class  Manifest {
    public static final class permission {
        /**
         * Permission that is needed to process mipush messages
         */
        public static final java.lang.String MIPUSH_RECEIVE="com.valvivo.ieepparent.permission.MIPUSH_RECEIVE";
        public static final java.lang.String PROCESS_PUSH_MSG="com.valvivo.ieepparent.permission.PROCESS_PUSH_MSG";
        public static final java.lang.String PUSH_PROVIDER="com.valvivo.ieepparent.permission.PUSH_PROVIDER";
        public static final java.lang.String PUSH_WRITE_PROVIDER="com.valvivo.ieepparent.permission.PUSH_WRITE_PROVIDER";
    }
}
