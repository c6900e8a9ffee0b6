/*
 * Checked exception for database operations, carrying a message, a cause, or both.
 */
package com.drasarel.core.xutils.exception;

/**
 * 数据库操作异常
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
