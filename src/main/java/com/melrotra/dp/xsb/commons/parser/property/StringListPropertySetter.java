/*
 * Matches a whole line against the pattern and, on success, splits the chosen capture group on a
 * delimiter and stores the resulting list on the field named by propertyName through the inherited
 * reflective set.
 */
package com.melrotra.dp.xsb.commons.parser.property;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("rawtypes")
public class StringListPropertySetter extends PropertySetter implements PropertyProcessor {

    private String propertyName;
    private Pattern pattern;
    private int group = 0;
    /**
     * String.split treats this as a regular expression, so characters such as "|" or "." must be
     * escaped; the default is a comma.
     */
    private String delim = ",";

    public StringListPropertySetter(String propertyName, Pattern pattern, int patternGroup) {
        this.propertyName = propertyName;
        this.pattern = pattern;
        this.group = patternGroup;
    }

    /**
     * Splits the matched value using the given 'delim' instead of a comma.
     */
    public StringListPropertySetter(String propertyName, Pattern pattern, int patternGroup, String delim) {
        this.propertyName = propertyName;
        this.pattern = pattern;
        this.group = patternGroup;
        this.delim = delim;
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

    @Override
    protected Object processStringValue(String propertyValue) {
        // Split drops trailing empty items, so "a,b,," gives [a, b]; the returned list is
        // fixed-size.
        return Arrays.asList(propertyValue.split(delim));
    }

    @Override
    protected String getPropertyName() {
        return this.propertyName;
    }
}
