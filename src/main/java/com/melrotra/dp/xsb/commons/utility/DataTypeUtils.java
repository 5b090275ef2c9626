package com.melrotra.dp.xsb.commons.utility;

import java.util.ArrayList;

/**
 * Tells the runtime type of a value bound from JSON.
 */
public class DataTypeUtils {

    public static boolean isArrayList(Object value) {
        return value instanceof ArrayList;
    }

    public static boolean isInt(Object value) {
        return value instanceof Integer;
    }

    public static boolean isString(Object value) {
        return value instanceof String;
    }
}
