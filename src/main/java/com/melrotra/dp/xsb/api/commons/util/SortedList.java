/*
 * Sorts and pages lists of beans. Sort keys build up in one shared CompoundComparator: each
 * addComparator call, and each sort call given non-null Sorters, appends more keys and none are
 * ever removed, so earlier keys decide order and later ones only break ties. The property-name
 * mapping set by the constructors is applied only on the sortIgnoreCase path. The paging helpers
 * work on their own and never touch the comparator.
 */
package com.melrotra.dp.xsb.api.commons.util;

import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.support.PropertyComparator;
import org.springframework.util.comparator.CompoundComparator;

public class SortedList<T> {
	/**
	 * Maps JSON property names to bean field names; it stays null after the no-argument
	 * constructor, and then no renaming happens.
	 */
	private Properties jsonPropToField;

	public SortedList() {
	}

	/**
	 * The one mapping sends the given JSON name to the bean property "id".
	 */
	public SortedList(String jsonId) {
		jsonPropToField = new Properties();
		jsonPropToField.setProperty(jsonId, "id");
	}

	public SortedList(Properties props) {
		jsonPropToField = props;
	}

	private final CompoundComparator<T> compoundComparator = new CompoundComparator<T>();

	public void addComparator(Comparator<T> comparator, boolean ascending) {
		compoundComparator.addComparator(comparator, ascending);
	}

	/**
	 * Wraps the field in a one-element Sorters and compares its values case-sensitively.
	 */
	public void addComparator(String field, boolean ascending) {
		Sorter sorter = new Sorter(field, ascending ? "ASC" : "DESC");
		Sorters sorters = new Sorters(new Sorter[] { sorter });
		addComparator(sorters, false);
	}

	public void sort(List<T> list) {
		Collections.sort(list, compoundComparator);
	}

	public void addComparator(Sorters sorters) {
		addComparator(sorters, false);
	}

	private void replaceJsonPropWithFieldName(Sorters sorters) {
		if (jsonPropToField == null) {
			return;
		}
		// Rewrites the passed Sorter objects in place: the first mapping key equal to a sorter's
		// property replaces it, and unmatched properties stay as they are.
		for (Sorter sorter : sorters.getSorters()) {
			Enumeration<?> jsonProps = jsonPropToField.propertyNames();
			while (jsonProps.hasMoreElements()) {
				String propName = (String) jsonProps.nextElement();
				if (sorter.getProperty().equals(propName)) {
					sorter.setProperty(jsonPropToField.getProperty(propName));
					break;
				}
			}
		}
	}

	private void addComparator(Sorters sorters, boolean ignoreCase) {
		for (Sorter sorter : sorters.getSorters()) {
			// Any direction other than exactly "ASC" sorts descending.
			boolean ascending = sorter.getDirection().equals("ASC");
			@SuppressWarnings("unchecked")
			PropertyComparator<T> comparator = new PropertyComparator(sorter.getProperty(), ignoreCase, ascending);
			compoundComparator.addComparator(comparator);
		}
	}

	/**
	 * A null sorters leaves the list untouched and adds no keys.
	 */
	private void sort(List<T> entries, Sorters sorters, boolean ignoreCase) {
		if (sorters != null) {
			replaceJsonPropWithFieldName(sorters);
			addComparator(sorters, ignoreCase);
			Collections.sort(entries, compoundComparator);
		}
	}

	public void sortIgnoreCase(List<T> entries, Sorters sorters) {
		sort(entries, sorters, true);
	}

	/**
	 * Returns a subList view. With size 10, start 8 and pageSize 5, the end is 13, clamped to 10,
	 * giving entries 8 and 9. A start of 10 or -1 gives an empty list, and a pageSize of zero or
	 * less returns everything from start.
	 */
	public List<T> getPage(List<T> list, int entryStartIndex, int pageSize) {
		int endIndex;

		// negative enteryStartIndex is not allowed, return an empty result
		if (((list.size()) <= entryStartIndex) || (entryStartIndex < 0)) {
			endIndex = 0;
			entryStartIndex = 0;
		} else {

			if (pageSize > 0) {
				endIndex = entryStartIndex + pageSize;
			} else {
				endIndex = list.size();
			}

			if ((list.size()) < endIndex) {
				endIndex = list.size();
			}
		}

		return (list.subList(entryStartIndex, endIndex));
	}

	public List<T> getPage(List<T> list, String entryStartIndex, String pageSize) {
		int entryStartValue = 0;
		int pageSizeValue = list.size();
		// Unless both strings are given, the whole list is returned; non-numeric text throws
		// NumberFormatException.
		if (entryStartIndex != null && pageSize != null) {
			entryStartValue = Integer.parseInt(entryStartIndex);
			pageSizeValue = Integer.parseInt(pageSize);
		}
		return getPage(list, entryStartValue, pageSizeValue);
	}

	public static int getTotalPageNumber(List list, int pageSize) {
		if (list.isEmpty()) {
			// no items, no page
			return 0;
		} else {
			// Ceiling division: 10 items with pageSize 3 give (10 + 2) / 3 = 4 pages. A pageSize
			// of 0 with a non-empty list throws ArithmeticException.
			return (list.size() + pageSize - 1) / pageSize;
		}
	}

	// Page numbers are 1 based; the start index is 0 based
	public int getPageNumber(int entryStartIndex, int pageSize) {
		int pageNumber = 1;
		if (pageSize > 0) {
			// Start 25 with pageSize 10 gives page 3; a pageSize of zero or less always gives page
			// 1.
			pageNumber = entryStartIndex / pageSize + 1;
		}
		return pageNumber;
	}

	// Sort the list by the property (field) name in Sorters object
	public void sort(List<T> entries, Sorters sorters) {
		// Unlike sortIgnoreCase, property names are not mapped and comparisons are case-sensitive.
		if (sorters != null) {
			addComparator(sorters);
			sort(entries);
		}
	}
}
