/*
 * Non-instantiable holder class with no members beyond its private constructor.
 */
package com.iflytek.util.data;

public final class MatrixUtils {

    private MatrixUtils() {

    }
}
