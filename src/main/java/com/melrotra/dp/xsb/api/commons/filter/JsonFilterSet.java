/*
 * A HashSet of JsonFilterWithOp that normalises filters per property as they are added: positive
 * ops (IN, =, EQ) on one property are intersected into a single filter, negative ops (NOTIN, NIN,
 * NOT IN, NE, <>) are unioned into one, and when both kinds exist the negative values are
 * subtracted from the positive filter and the negative filter is dropped. Filters with any other
 * op are stored as plain set elements. Membership and removal match by property name, not by
 * filter equality. A merge that leaves an empty value list throws XSBInvalidFilterException.
 */
package com.melrotra.dp.xsb.api.commons.filter;

import com.melrotra.dp.xsb.commons.XSBInvalidFilterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * @summary Represents a set of JsonFilterWithOp objects and provides a safe way
 *          to add filters to the set.
 *
 *          utility methods are provided for manipulation, conversion and
 *          de/serialization of instances.
 */
public class JsonFilterSet extends HashSet<JsonFilterWithOp> {
    private static final long serialVersionUID = -8358652824914905855L;

    /**
     * Op spellings recognised by isIn and isNotIn, which compare ignoring case, so "in" or "Ne"
     * also match.
     */
    private static final String EQUALS = "=";

    private static final String EQ = "EQ";

    private static final String IN = "IN";

    private static final String NOTIN = "NOTIN";

    private static final String NOT_IN = "NOT IN";

    private static final String NIN = "NIN";

    private static final String NOT_EQ = "NE";

    private static final String NOT_EQUALS = "<>";

    public JsonFilterSet() {
    }

    /**
     * Each filter goes through JsonFilterWithOp.newInstance and then through add, so the copy is
     * built with the same merging rules.
     */
    public static JsonFilterSet newInstance(JsonFilterSet jsonFilterSet) {
        JsonFilterSet retVal = new JsonFilterSet();
        JsonFilterWithOp[] filters = jsonFilterSet.getFilters();
        for (JsonFilterWithOp filter : filters) {
            retVal.add(JsonFilterWithOp.newInstance(filter));
        }
        return retVal;
    }

    public JsonFilterSet(JsonFilterWithOp[] filters) {
        // super.addAll is the inherited collection addAll, which calls the overridden add per
        // element, so filters sharing a property are merged during construction too.
        super.addAll(Arrays.asList(filters));
    }

    public JsonFilterSet(String jsonFilters) {
        super.addAll(Arrays.asList(JsonFilterWithOp.deSerialize(jsonFilters)));
    }
    
    public static JsonFilterSet fromString(String jsonStr) {
        return new JsonFilterSet(
                JsonFilterWithOp.deSerialize(jsonStr));
    }


    public JsonFilterWithOp[] getFilters() {
        return toArray(new JsonFilterWithOp[this.size()]);
    }

    /**
     * Get all matching filters
     * 
     * @param propertyName
     *            name of the property to select
     * @return array (possibly empty) of JsonFilterWithOp objects with the
     *         given property name
     * 
     */
    public JsonFilterWithOp[] getFilters(String propertyName) {
        // A linear scan in HashSet iteration order, so the order of the returned array is not the
        // order in which filters were added.
        List<JsonFilterWithOp> retVal = new ArrayList<>();

        for (JsonFilterWithOp filter : this)
            if (filter.getProperty().equals(propertyName))
                retVal.add(filter);

        return retVal.toArray(new JsonFilterWithOp[retVal.size()]);
    }

    /**
     * Get the first matching filter
     * 
     * @param propertyName
     *            name of the property to select
     * @return JsonFilterWithOp object if property already exists in the set,
     *         otherwise returns null
     */
    public JsonFilterWithOp getFilter(String propertyName) {
        // When a property has several filters (for example one IN and one with another op), which
        // one comes first depends on hash iteration order.
        JsonFilterWithOp[] filters = getFilters(propertyName);
        if (filters.length > 0)
            return filters[0];
        else
            return null;
    }

    /**
     * Get unique set of property names that exist in the set.
     * 
     * @return array of distinct property names
     */
    public String[] getFilterProperties() {
        Set<String> retVal = new HashSet<>();
        for (JsonFilterWithOp filter : getFilters())
            retVal.add(filter.getProperty());
        return retVal.toArray(new String[retVal.size()]);
    }

    @Override
    public boolean remove(Object o) {
        // A String removes every filter with that property name; a JsonFilterWithOp removes every
        // filter sharing its property, whatever its op or value; any other type removes nothing.
        // The loop runs over a copied array, so removing from the set inside it is allowed.
        boolean retVal = false;

        if (o instanceof String) {
            for (JsonFilterWithOp filter : getFilters((String) o)) {
                retVal = true;
                super.remove(filter);
            }
        } else if (o instanceof JsonFilterWithOp) {
            for (JsonFilterWithOp filter : getFilters(((JsonFilterWithOp) o)
                    .getProperty())) {
                retVal = true;
                super.remove(filter);
            }
        }
        return retVal;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean retVal = false;
        // Each element goes through the property-based remove above, so the result is true if any
        // element removed at least one filter.
        for (Object obj : c) {
            if (remove(obj))
                retVal = true;
        }
        return retVal;
    }

    @Override
    /**
     * Important note: This method may modify filters already in the set by
     * merging the values of filters with the same property name.
     */
    public boolean add(JsonFilterWithOp e) {
        // Example: with "a IN [1,2,3]" present, adding "a = [2,3,4]" changes the stored filter to
        // [2,3] (set order), returns true and leaves the size unchanged.
        boolean retVal = false;

        if (isIn(e)) {
            // Only list values can be empty; a single scalar value always passes.
            checkEmpty(e);
            JsonFilterWithOp filter = getInFilter(e.getProperty());
            if (filter == null) {
                retVal = super.add(e);
            } else {
                filterIntersection(filter, e);
                // Throws when the two value sets share nothing; by then the stored filter already
                // holds the empty list.
                checkEmpty(filter);
                retVal = true;
            }
        } else if (isNotIn(e)) {
            checkEmpty(e);
            JsonFilterWithOp filter = getNotInFilter(e.getProperty());
            if (filter == null) {
                retVal = super.add(e);
            } else {
                filterUnion(filter, e);
                retVal = true;
            }
        } else {
            // Other ops are kept as they are, with plain HashSet semantics, and never take part in
            // the IN/NOT IN merge.
            return super.add(e);
        }

        // Runs after both merging branches, so a property never keeps an IN filter and a NOT IN
        // filter side by side once add returns.
        return mergeNotInAndIn(e.getProperty()) || retVal;
    }

    @Override
    public boolean addAll(Collection<? extends JsonFilterWithOp> c) {
        boolean retVal = false;
        // Each filter goes through add, so later filters may merge into earlier ones instead of
        // being inserted.
        for (JsonFilterWithOp filter : c) {
            if (add(filter))
                retVal = true;
        }
        return retVal;
    }

    @Override
    public boolean contains(Object o) {
        // Matches by property only: a filter with a different op or value still counts as
        // contained if its property is present.
        if (o instanceof String && getFilters((String) o).length > 0)
            return true;
        else if (o instanceof JsonFilterWithOp)
            if (getFilters(((JsonFilterWithOp) o).getProperty()).length > 0)
                return true;
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        for (Object filter : c) {
            if (!contains(filter)) {
                return false;
            }
        }
        return true;
    }

   
    /**
     * A list value is spread into the set and a scalar becomes a one-element set, so duplicate
     * values collapse.
     */
    public static Set<String> getValueSet(JsonFilterWithOp filter) {
        Set<String> retVal = new HashSet<>();

        if (filter.valueIsList()) {
            retVal.addAll(filter.getValueList());
        } else {
            retVal.add(filter.getValue());
        }
        return retVal;
    }

    @Override
    public String toString() {
        return JsonFilterWithOp.toString(getFilters());
    }

    public static final String toString(JsonFilterSet filters) {
        return JsonFilterWithOp.toString(filters.getFilters());
    }

    private static boolean isIn(JsonFilterWithOp filter) {
        if (!filter.getOp().equalsIgnoreCase(IN) &&
                !filter.getOp().equalsIgnoreCase(EQUALS) &&
                !filter.getOp().equalsIgnoreCase(EQ))
            return false;
        return true;
    }

    private static boolean isNotIn(JsonFilterWithOp filter) {
        if (!filter.getOp().equalsIgnoreCase(NOTIN) &&
                !filter.getOp().equalsIgnoreCase(NIN) &&
                !filter.getOp().equalsIgnoreCase(NOT_IN) &&
                !filter.getOp().equalsIgnoreCase(NOT_EQ) &&
                !filter.getOp().equalsIgnoreCase(NOT_EQUALS))
            return false;
        return true;
    }

    private static void filterIntersection(JsonFilterWithOp one,
            JsonFilterWithOp two) {
        checkForIn(one);
        checkForIn(two);
        // The merged value is always a list, even when both filters held scalars: "a = x" with "a
        // = x" gives "a = [x]", keeping the op of the stored filter.
        one.setValue(valueIntersection(one, two));
    }

    private static List<String> valueIntersection(JsonFilterWithOp one,
            JsonFilterWithOp two) {
        List<String> retVal = new ArrayList<>();
        Set<String> oneValues = getValueSet(one);
        Set<String> twoValues = getValueSet(two);
        oneValues.retainAll(twoValues);
        retVal.addAll(oneValues);
        return retVal;
    }

    private static void filterUnion(JsonFilterWithOp one, JsonFilterWithOp two) {
        checkForNotIn(one);
        checkForNotIn(two);
        // Example: "a NIN [1]" plus "a NE 2" gives the stored filter "a NIN [1,2]"; a union can
        // never be empty, so no emptiness check follows.
        one.setValue(valueUnion(one, two));
    }

    private static List<String> valueUnion(JsonFilterWithOp one,
            JsonFilterWithOp two) {
        List<String> retVal = new ArrayList<>();
        Set<String> oneValues = getValueSet(one);
        Set<String> twoValues = getValueSet(two);
        oneValues.addAll(twoValues);
        retVal.addAll(oneValues);
        return retVal;
    }

    /**
     * Example: "a IN [1,2]" with "a NIN [2]" leaves "a IN [1]" and drops the NIN filter; "a IN
     * [2]" with the same NIN throws because nothing remains.
     */
    private boolean mergeNotInAndIn(String propertyName) {
        JsonFilterWithOp inFilter = getInFilter(propertyName);
        JsonFilterWithOp ninFilter = getNotInFilter(propertyName);
        if (inFilter != null && ninFilter != null) {
            filterAsymDifference(inFilter, ninFilter);
            checkEmpty(inFilter);
            // super.remove is needed because the overridden remove matches by property and would
            // delete the IN filter as well.
            super.remove(ninFilter);
            return true;
        }
        return false;
    }

    /*
     * a["IN"]-a["NIN"]
     */
    private static void filterAsymDifference(JsonFilterWithOp one,
            JsonFilterWithOp two) {
        checkForIn(one);
        checkForNotIn(two);
        one.setValue(valueAsymDifference(one, two));
    }

    private static List<String> valueAsymDifference(JsonFilterWithOp one,
            JsonFilterWithOp two) {
        List<String> retVal = new ArrayList<>();
        Set<String> oneValues = getValueSet(one);
        Set<String> twoValues = getValueSet(two);
        oneValues.removeAll(twoValues);
        retVal.addAll(oneValues);
        return retVal;
    }

    private JsonFilterWithOp getNotInFilter(String propertyName) {
        // Returns the first match; since add merges negative filters per property, there is
        // normally at most one.
        for (JsonFilterWithOp filter : this)
            if (isNotIn(filter))
                if (filter.getProperty().equals(propertyName))
                    return filter;
        return null;
    }

    private JsonFilterWithOp getInFilter(String propertyName) {
        // Returns the first match; add merges positive filters per property, so normally only one
        // exists.
        for (JsonFilterWithOp filter : this)
            if (isIn(filter))
                if (filter.getProperty().equals(propertyName))
                    return filter;
        return null;
    }

    private static void checkForIn(JsonFilterWithOp filter) {
        if (!isIn(filter))
            throw new XSBInvalidFilterException(String.format(
                    "JsonFilterWithOp (property = %s) must have IN or EQUAL op",
                    filter.getProperty()));
    }

    private static void checkForNotIn(JsonFilterWithOp filter) {
        if (!isNotIn(filter))
            throw new XSBInvalidFilterException(String.format(
                    "JsonFilterWithOp (property = %s) must have NOT EQUAL or NOT IN op.",
                    filter.getProperty()));
    }

    /**
     * Only an empty list throws; a scalar value is never treated as empty.
     */
    private static void checkEmpty(JsonFilterWithOp filter) {
        if (filter.valueIsList() && filter.getValueList().isEmpty())
            throw new XSBInvalidFilterException(String.format(
                    "JsonFilterWithOp (property = %s) resulted in empty set.",
                    filter.getProperty()));
    }
}
