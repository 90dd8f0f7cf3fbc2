/*
 * Non-instantiable holder with a private constructor and no members.
 */
package com.iflytek.util.data;

public final class DbUtils {
    private DbUtils() {
    }
}
