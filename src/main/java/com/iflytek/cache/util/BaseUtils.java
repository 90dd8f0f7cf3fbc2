/*
 * Static helpers with no shared state: reflective field lookup across a class hierarchy,
 * null-or-empty tests, case-insensitive membership and first-letter capitalization.
 */
package com.iflytek.cache.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class BaseUtils {
    
    private BaseUtils() {
        // do nothing.
    }

    /**
     * get all fields.
     * 
     * @param cls class of object
     * @return List<Field>
     */
    public static List<Field> getAllFields(Class<?> cls) {
        // Collects the declared fields of cls and then of each superclass up to and including
        // Object. Subclass fields come first, and a field name shadowed in a subclass appears once
        // for each declaring class.
        List<Field> fields = new ArrayList<Field>();

        do {
            Field[] fs = cls.getDeclaredFields();

            for (Field f : fs) {
                fields.add(f);
            }

            // The loop ends after Object, whose superclass is null; cls must be non-null on entry.
            cls = cls.getSuperclass();
        } while (cls != null);

        return fields;
    }

    /**
     * get field from clss field.
     * 
     * @param cls class of object
     * @param fieldName name of object
     * @return Filed corresponding object
     */
    public static Field getField(Class<?> cls, String fieldName) {
        // Walks from cls upward and returns the field of the nearest declaring class, so a
        // subclass field hides a superclass field with the same name. Returns null when no class
        // declares it.
        do {
            Field f = null;

            try {
                f = cls.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // do nothing
            }

            if (f != null) {
                return f;
            }

            cls = cls.getSuperclass();
        } while (cls != null);

        return null;
    }

    public static <T> boolean isNullOrEmpty(T[] arrays) {
        return !((arrays != null) && arrays.length != 0);
    }

    public static <T> boolean isNullOrEmpty(Collection<T> arrays) {
        return (arrays == null) ? true : arrays.isEmpty();
    }

    public static boolean containsIgnoreCases(Collection<String> collection, String string) {
        boolean result = false;

        if (collection == null) {
            result = false;
        } else if (string == null) {
            // A null search string matches only a null element, using the collection's own
            // contains.
            result = collection.contains(null);
        } else {
            for (String element : collection) {
                // Example: "Name" matches an element "NAME". Null elements never match, since
                // equalsIgnoreCase returns false for them.
                if (string.equalsIgnoreCase(element)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static String capitalize(String string) {
        String result = string;
        if (!TextUtils.isEmpty(string)) {

            // Locale.US keeps the uppercase mapping independent of the device locale; "abc"
            // becomes "Abc".
            String capitalString = string.substring(0, 1).toUpperCase(Locale.US);
            result = new StringBuilder(capitalString).append(string.substring(1)).toString();
        } else {
            // Null stays null and an empty string stays empty.
            if (string == null) {
                result = null;
            } else {
                result = "";
            }
        }
        return result;
    }
}
