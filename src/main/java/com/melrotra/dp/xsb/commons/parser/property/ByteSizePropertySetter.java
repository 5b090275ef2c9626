/*
 * Turns a matched line into a byte count on an object field: two captured digit groups form a
 * decimal, which is scaled by a factor and stored as a long through the inherited reflective set.
 */
package com.melrotra.dp.xsb.commons.parser.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteSizePropertySetter extends PropertySetter implements PropertyProcessor {

    private String propertyName;
    private Pattern pattern;
    private int group = 0;
    private long factor = 1;

    public ByteSizePropertySetter(String propertyName, Pattern pattern, int patternGroup, long factor) {
        this.propertyName = propertyName;
        this.pattern = pattern;
        this.group = patternGroup;
        this.factor = factor;
    }

    public boolean process(Object instance, String value) {
        Matcher m = pattern.matcher(value);
        if (m.matches()) {
            // Group and group + 1 must capture the whole and fractional digits; "1" and "5" with
            // factor 1024 give "1.5", stored as 1536.
            this.set(instance, m.group(this.group) + "." + m.group(this.group + 1));

            return true;
        } else {
            return false;
        }
    }

    @Override
	protected Object processStringValue(String propertyValue) {

        return new Long((long) (Float.parseFloat(propertyValue) * this.factor));

    }

    @Override
	protected String getPropertyName() {
        return this.propertyName;
    }

}
