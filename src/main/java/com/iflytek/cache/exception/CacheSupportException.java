/*
 * Unchecked exception that carries only a message; the constants are ready-made messages to pass
 * to the constructor.
 */
package com.iflytek.cache.exception;

public class CacheSupportException extends RuntimeException {
 
    private static final long serialVersionUID = 1L;

    public final static String NO_CACHE_DATA_SUPPORT = "not set cache_support data";
    
    public final static String NO_MEM_AND_DB_SUPPORT = "neither support memery cache nor support database cache";
    
    /**
     * The %s placeholder must be filled, for example with String.format, before the message is
     * passed in.
     */
    public final static String NOT_SUPPORT_DATE_TYPE = "not support cache data field tyep : %s";
 
     
    public CacheSupportException(String errorMessage) {
        super(errorMessage);
    }
}
