/*
 * Set of parameter names read from and printed as a parenthesized comma list such as (a,b). Its
 * static fromString(String) suits CommonPropertyEditor, and isSet tolerates a missing set.
 */
package com.melrotra.dp.xsb.api.commons.base;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParamSet extends HashSet<String> {
	private static final long serialVersionUID = -122690583144959473L;
	private static final String FORMAT = "(%s)";
	private static final String PATTERN = "^\\((.*)\\)$";
	private static final String DELIMITER = ",";
	
	public ParamSet() {
		super();
	}

	public ParamSet(Collection<String> c) {
		super(c);
	}
	
	/**
	 * Text must be wrapped in parentheses, otherwise the result is null. Spaces are stripped
	 * before splitting, so "( a, b )" gives {a, b}, and duplicates collapse.
	 */
	public static ParamSet fromString(String text) {
		Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(text);
        if (m.find()) {
        	return new ParamSet(Arrays.asList(m.group(1).replace(" ", "").split(DELIMITER)));
        } else {
        	return null;
        }
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
        for (String value : this) {
            if (sb.length() != 0) {
                sb.append(DELIMITER);
            }
            sb.append(value);
        }
        return String.format(FORMAT, sb.toString());
	}
	
	/**
	 * A null set counts as not containing the name.
	 */
	public static boolean isSet(String paramName, ParamSet paramSet) {
		return null == paramSet ? false : paramSet.contains(paramName);
	}

}
