package com.iflytek.cache.exception;

/**
 * It's used to notify the error of database generation
 * 
 */
public class DatabaseGenerateException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * Prefix for the message; the table name is appended after it.
     */
    public static final String TABLE_DOES_NOT_EXIST_WHEN_EXECUTING = "Table doesn't exist when executing ";

    public DatabaseGenerateException(String info) {
        super(info);
    }
}
