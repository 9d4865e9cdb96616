// Stand-in for xUtils 2's DbException (not served by any registry): the checked error of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
