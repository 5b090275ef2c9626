/*
 * Builds a new ArrayList with the first list's elements followed by the second's, treating a null
 * list as empty and keeping duplicates.
 */
package com.melrotra.dp.xsb.commons.utility;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {

    private ListUtils(){}

    public static <T> List<T> combine(List<T> first, List<T> second) {
        List<T> combinedList = new ArrayList<T>();
        addAllIfNotNull(combinedList, first);
        addAllIfNotNull(combinedList, second);
        return combinedList;
    }

    private static <T> void addAllIfNotNull(List<T> list, List<T> listToBeAdded) {
        if (listToBeAdded != null) {
            list.addAll(listToBeAdded);
        }
    }

}
