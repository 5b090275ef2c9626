/*
 * Matches a whole line against the pattern and, on success, stores the chosen capture group as a
 * Long on the field named by propertyName, found by the inherited reflective set.
 */
package com.melrotra.dp.xsb.commons.parser.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LongPropertySetter extends PropertySetter implements PropertyProcessor {

    private String propertyName;
    private Pattern pattern;
    private int group = 0;

    public LongPropertySetter(String propertyName, Pattern pattern, int patternGroup) {
        this.propertyName = propertyName;
        this.pattern = pattern;
        this.group = patternGroup;
    }

    @Override
	protected Object processStringValue(String propertyValue) {
        // Stripping leading zeros turns "000" into "0" and "0042" into 42.
        return Long.valueOf(Commons.removeLeadingZero(propertyValue));
    }

    @Override
	protected String getPropertyName() {
        return this.propertyName;
    }

    public boolean process(Object instance, String value) {
        Matcher m = pattern.matcher(value);
        if (m.matches()) {
            this.set(instance, m.group(this.group));

            return true;
        } else {
            return false;
        }
    }
}
