package com.melrotra.dp.xsb.api.vsphere.util;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.util.StringUtility;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper methods shared by the vSphere data providers.
 */
public class VsphereProviderHelper {

	/**
	 * Returns a filter property value
	 *
	 * @param queryOptions the RestAPI query options
	 * @param filterProp the name of the filter property
	 * @return a filter property value if available, null otherwise.
	 */
	public static String getFilterPropertyFromQueryOptions(
			final BaseQueryOptions queryOptions, final String filterProp) {
		String result = null;
		if (queryOptions != null
				&& queryOptions.getFilters() != null
				&& queryOptions.getFilters().getFilter(filterProp) != null
				&& queryOptions.getFilters().getFilter(filterProp).getOp() != null) {
			Filters filters = queryOptions.getFilters();
			String name = filters.getFilter(filterProp).getValue();
			String op = filters.getFilter(filterProp).getOp();
			if (name != null) {
				// Only an exact EQUAL operator yields the value; any other operator or a null
				// value returns null.
				if (op.equals(FilterOperator.EQUAL.toString())) {
					result = name;
				}
			}
		}
		return result;
	}

	/**
	 * Support name matching with "*" (matches sequence of characters
	 * or empty string) or "[0-9]" (matches any 0-9 character).
	 *
	 * @param name the name to match
	 * @param pattern for matching the name, may include "*" wildcard
	 * @return true of the name matches the pattern
	 *         false, otherwise
	 */
	public static boolean isNameMatch(String name, String pattern) {
		boolean matched = false;
		// pattern=null matches nothing
		if (pattern != null) {
			// . --> \.
			String newPattern = pattern.replaceAll("\\.", "\\\\.");
			// * --> [\\s\\S]*, which matches any character including line breaks
			newPattern = newPattern.replaceAll("\\*", "[\\\\s\\\\S]*");
			// Rewrites each "[x-y]" range with the pattern from createRangePattern; a null result
			// leaves the bracket as written.
			int i = 0;
			while (i < newPattern.length()) {
				// Brackets added by the "*" rewrite contain no '-', so they are stepped over
				// unchanged.
				if ('[' != newPattern.charAt(i)) {
					i++;
					continue;
				}
				boolean closed = false;
				for (int j = i + 1; j < newPattern.length(); j++) {
					if (']' == newPattern.charAt(j)) {
						String result = newPattern.substring(i + 1, j);
						// split
						String regex = "-";
						String[] nums = result.split(regex);

						String strNums = null;
						//avoid new i cross the border of pattern
						int remain = newPattern.length() - j - 1;
						// "[a]" or "[0-]" splits into one part and stays a plain regex character
						// class.
						if (2 == nums.length) {
							// create pattern for a range like [0-9]
							strNums = StringUtility.createRangePattern(nums[0], nums[1]);

						}
						// replace [0-9] with its pattern
						if (strNums != null) {
							newPattern = newPattern.substring(0, i) + strNums + newPattern.substring(j + 1);
						}

						// set i to the index after the range
						i = newPattern.length() - remain;
						closed = true;
						break;
					}
				}
				// an unclosed '[' leaves the rest of the pattern as it is
				if (!closed) {
					break;
				}
			}
			// match
			// use case-insensitive match
			Pattern regexp;
			// A null name or a pattern that is not a valid regex is caught and reports no match.
			try {
				regexp = Pattern.compile(newPattern, Pattern.CASE_INSENSITIVE);
				Matcher mathcer = regexp.matcher(name);
				matched = mathcer.matches();
			} catch (Exception e) {
				return matched;
			}
		}
		return matched;
	}

	/**
	 * Returns the VM Identifier from the  href
	 *
	 * @param href         The  server object href
	 * @param providerNode The Vsphere System Identifier id of the Vsphere server which the VM belongs to
	 * @return The Vm  identifier
	 */
	public static String getVmIdFromHref(final String href, final String providerNode) {
		String vmId = "";
		try {
			URL url = new URL(href);
			String path = url.getPath();
			// The vSphere id is cut between fixed offsets of the path; only when it equals
			// providerNode, ignoring case, is the last path segment returned.
			final int vmValBegin = 13;
			final int vmSegmentLength = 3;
			String vsphereId = path.substring(vmValBegin, (path.lastIndexOf('/') - vmSegmentLength));
			if (providerNode != null && providerNode.equalsIgnoreCase(vsphereId)) {
				vmId = path.substring(path.lastIndexOf('/') + 1);
			}
		} catch (Exception e) { // NOSONAR
			// an href that cannot be parsed yields an empty id
		}
		return vmId;
	}

}
