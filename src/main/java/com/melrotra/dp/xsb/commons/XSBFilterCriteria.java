/*
 * Collects query filters as a map from filter name to a list of operator-and-values entries, built
 * by chained add calls, plus optional sort keys, filter keys and a collection criteria that starts
 * as BASEONLY. Repeating a name in add appends another entry rather than replacing the earlier
 * one. getClone rebuilds a copy through the same add path.
 */
package com.melrotra.dp.xsb.commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.ldap.SortKey;

public class XSBFilterCriteria {

	public enum CollectionCriteria {
		BASEONLY;
		/**
		 * The argument is ignored, and BASEONLY is returned for any input, including null.
		 */
		public static CollectionCriteria getEnum(String copyType) {
			return BASEONLY;
		}
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing XSBFilterCriteria; add
	 * creates them on this.
	 */
	public class XSBFilterValue {
		private XSBFilterOp filterOp;
		private List<Object> values = new ArrayList<Object>();

		public XSBFilterValue(XSBFilterOp filterOp, Object ... objects) {
			this.filterOp = filterOp;
			// A varargs call given a bare null passes a null array, which leaves the value list
			// empty.
			if (objects != null) {
				for (Object obj : objects)
					values.add(obj);
			}
		}
		public XSBFilterOp getFilterOp() {
			return filterOp;
		}
		public List<Object> getValues() {
			return values;
		}
	}



	private Map<String, List<XSBFilterValue>> filterOpValues = new HashMap<String, List<XSBFilterValue>>();
	private List<SortKey> sortKeys;
	private List<String> filterKeys;
	private CollectionCriteria collectionCriteria = CollectionCriteria.BASEONLY;


	public XSBFilterCriteria add(String filterName, XSBFilterOp filterOp, Object ... values) {
		XSBFilterValue filterValue = new XSBFilterValue(filterOp, values);
		if (!filterOpValues.containsKey(filterName)) {
			List<XSBFilterValue> valueList = new ArrayList<XSBFilterValue>();
			filterOpValues.put(filterName, valueList);
		}
		// get the current filter values, add then put back into hashmap
		List<XSBFilterValue> valueList = filterOpValues.get(filterName);
		valueList.add(filterValue);
		filterOpValues.put(filterName, valueList);
		return this;
	}

	/**
	 * The order follows the HashMap key set and is not defined.
	 */
	public String[] getFilterNames() {
		String []strArray = new String[]{};
		return filterOpValues.keySet().toArray(strArray);
	}

	public boolean removeFilter(String name) {
		boolean bResult = filterOpValues.containsKey(name);
		if (bResult) {
			filterOpValues.remove(name);
		}
		return bResult;
	}

	public boolean containsFilter(String name) {
		return filterOpValues.containsKey(name);
	}

	/**
	 * Returns null for an unknown name, and for a known one the live list, not a copy.
	 */
	public List<XSBFilterValue> getFilterOpValues(String filterName) {
		List<XSBFilterValue> result = null;
		if (filterOpValues.containsKey(filterName)) {
			result = filterOpValues.get(filterName);
		}
		return result;
	}

	public boolean isValidSelections() {
		return true;
	}
	
	/**
	 * Null input returns null. The value arrays are new, but the value and SortKey objects are
	 * shared with the source; filterKeys is not copied, so the clone's stays null.
	 */
	public static XSBFilterCriteria getClone(XSBFilterCriteria filterCriteria) {
		if (filterCriteria == null) return filterCriteria;
		XSBFilterCriteria output =  new XSBFilterCriteria();
		for (String filterName : filterCriteria.getFilterNames()) {
			List<XSBFilterValue> filterValues = filterCriteria.getFilterOpValues(filterName);
			for (XSBFilterValue fValue : filterValues) {
				if (fValue.getValues().size() > 0) {
					// toArray() yields an Object[] that Java passes as the varargs array itself,
					// so each value stays its own element instead of all being wrapped in one.
					output.add(filterName, fValue.getFilterOp(), fValue.getValues().toArray());
				} else {
					// pass the values as varargs so an empty list stays empty
					output.add(filterName, fValue.getFilterOp(), fValue.getValues().toArray());
				}
			}
		}
		List<SortKey> inputKey = filterCriteria.getSortKeys();
		if (inputKey != null) {
			List<SortKey>outputKey = new ArrayList<SortKey>();
			outputKey.addAll(inputKey);
			output.setSortKeys(outputKey);
		}
		output.setCollectionCriteria(filterCriteria.getCollectionCriteria());
		return output;
	}

	public List<SortKey> getSortKeys() {
		return sortKeys;
	}

	public void setSortKeys(List<SortKey> sortKeys) {
		this.sortKeys = sortKeys;
	}

	public List<String> getFilterKeys() {
		return filterKeys;
	}

	public void setFilterKeys(List<String> filterKeys) {
		this.filterKeys = filterKeys;
	}

	public CollectionCriteria getCollectionCriteria() {
		return collectionCriteria;
	}

	public void setCollectionCriteria(CollectionCriteria collectionCriteria) {
		this.collectionCriteria = collectionCriteria;
	}

}
