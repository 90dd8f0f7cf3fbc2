/*
 * Maps the stored integer sex code (0, 1, 2) to an enum, back to an int or a decimal string, and
 * to a localized label read from string resources.
 */
package com.obsalin.watch2.GuangChuang.Model.Shared;

import android.content.Context;

import com.obsalin.watch2.GuangChuang.R;

public enum Sex {
    Unknown(0),
    Man(1),
    Woman(2);

    private Sex(int value) {
        this.value = value;
    }

    private int value;

    public String toString(Context context) {
        switch (this) {
            case Man:
                return context.getString(R.string.man);
            case Woman:
                return context.getString(R.string.woman);
            default:
                return context.getString(R.string.unknown);
        }
    }

    public String toIntString() {
        return String.valueOf(value);
    }

    public int toIntValue() {
        return value;
    }

    /**
     * Overloads the generated valueOf(String). Any code other than 1 or 2, such as 3 or -1, yields
     * Unknown rather than throwing.
     */
    public static Sex valueOf(int sex) {
        switch (sex) {
            case 1:
                return Man;
            case 2:
                return Woman;
            default:
                return Unknown;
        }
    }
}
