package com.melrotra.dp.xsb.api.site.util;

import com.melrotra.dp.xsb.api.commons.base.JsonFilters;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads one property's filter out of the JSON filters and tells whether a value is filtered out.
 */
public final class SiteUtil {

    private SiteUtil() {
    }

    /**
     * The values of the first filter on the property (a list value or a single one); empty when
     * there is no such filter.
     */
    public static List<String> getFilterValuesFromJsonFilters(String property, JsonFilters filters) {
        JsonFilterWithOp filter = getFilter(property, filters);
        if (filter == null) {
            return new ArrayList<>();
        }
        return filter.valueIsList() ? filter.getValueList() : Collections.singletonList(filter.getValue());
    }

    /**
     * The operator of the first filter on the property, or null when there is none.
     */
    public static String getFilterOpFromJsonFilters(String property, JsonFilters filters) {
        JsonFilterWithOp filter = getFilter(property, filters);
        return filter == null ? null : filter.getOp();
    }

    /**
     * True when value is to be left out: for IN / = / EQ when it is not among the values, for
     * NOT IN / NIN / NOTIN / <> / NE when it is (compared without case). Other operators filter
     * nothing.
     */
    public static boolean isFiltered(List<String> values, String op, String value) {
        boolean listed = values.stream().anyMatch(v -> v.equalsIgnoreCase(value));
        switch (op.toUpperCase()) {
        case "IN":
        case "=":
        case "EQ":
            return !listed;
        case "NOT IN":
        case "NOTIN":
        case "NIN":
        case "<>":
        case "NE":
            return listed;
        default:
            return false;
        }
    }

    private static JsonFilterWithOp getFilter(String property, JsonFilters filters) {
        if (filters == null || filters.getFilters() == null) {
            return null;
        }
        return filters.getFilter(property);
    }
}
