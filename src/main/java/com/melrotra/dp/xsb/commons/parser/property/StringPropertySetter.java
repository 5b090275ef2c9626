/*
 * Matches a whole line against the pattern and, on success, stores the chosen capture group
 * unchanged on the field named by propertyName through the inherited reflective set.
 */
package com.melrotra.dp.xsb.commons.parser.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringPropertySetter extends PropertySetter implements PropertyProcessor {

	private String propertyName;
	private Pattern pattern;
	private int group = 0;
	
	public StringPropertySetter(String propertyName, Pattern pattern, int patternGroup) {
		this.propertyName = propertyName;
		this.pattern = pattern;
		this.group = patternGroup;
	}

    @Override
	protected Object processStringValue(String propertyValue) {
		return propertyValue;
	}

    @Override
	protected String getPropertyName() {
		return this.propertyName;
	}

	public boolean process(Object instance, String value) {
		Matcher m = pattern.matcher(value);
		if (m.matches()) {
			// A group that took no part in the match yields null, which is stored as is.
			this.set(instance, m.group(group));

			return true;
		} else {
			return false;
		}
	}
}
