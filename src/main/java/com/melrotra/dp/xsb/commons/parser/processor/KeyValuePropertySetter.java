/*
 * Splits one matching line into a key and a value and writes them to two named properties of the
 * target object. process checks the shared pattern once, then hands the same line to a
 * KeyPropertySetter, which writes group 1, and a ValuePropertySetter, which writes group 2. Both
 * write through the inherited PropertySetter set, using the property name each returns. Child and
 * Error build it with their own two-group patterns.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.PropertySetter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PropertyProcessor for statements that provide a key-value pair
 */
public class KeyValuePropertySetter implements PropertyProcessor {

    private Pattern pattern;

    private KeyPropertySetter keySetter;

    private ValuePropertySetter valueSetter;

    /**
     * Constructs a KeyValuePropertySetter
     * @param pattern  regex pattern that matches the key value pair expression
     * @param keyPropertyName  The property name of the <Object> to set the captured key to
     * @param valuePropertyName  The property name of the <Object> to set the captured value to 
     */
    KeyValuePropertySetter( Pattern pattern, String keyPropertyName, String valuePropertyName ) {
        // The pattern must have at least two capture groups, because the value setter reads group
        // 2 and Matcher.group throws IndexOutOfBoundsException otherwise.
        this.pattern = pattern;
        keySetter = new KeyPropertySetter(keyPropertyName, pattern);
        valueSetter = new ValuePropertySetter(valuePropertyName, pattern);
    }

    /* (non-Javadoc)
     * @see com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor#process(java.lang.Object, java.lang.String)
     */
    @Override
    public boolean process(Object instance, String value) {
        Matcher matcher = pattern.matcher(value);
        if( matcher.matches() ) {
            // The inner setters match again on their own, and their results are ignored because
            // the same pattern has already matched here. A non-matching line changes nothing and
            // returns false.
            this.keySetter.process(instance, value);
            this.valueSetter.process(instance, value);
            return true;
        }
        return false;
    }

    protected class KeyPropertySetter extends PropertySetter implements PropertyProcessor {

        private Pattern pattern;

        private String propertyName;
        KeyPropertySetter(String propertyName, Pattern pattern) {
            this.pattern = pattern;
            this.propertyName = propertyName;
        }

        @Override
        protected Object processStringValue( String propertyValue ) {
            // Returns the captured text unchanged, so the key is stored as a String with no
            // conversion.
            return propertyValue;
        }

        @Override
        public boolean process(Object instance, String value) {
            Matcher matcher = pattern.matcher(value);
            if( matcher.matches() ) {
                this.set(instance, matcher.group(1));
                return true;
            }
            return false;
        }

        @Override
        protected String getPropertyName() {
            return this.propertyName;
        }
    }

    protected class ValuePropertySetter extends PropertySetter implements PropertyProcessor {

        private Pattern pattern;

        private String propertyName;
        ValuePropertySetter(String propertyName, Pattern pattern) {
            this.pattern = pattern;
            this.propertyName = propertyName;
        }

        @Override
        protected Object processStringValue( String propertyValue ) {
            return propertyValue;
        }

        @Override
        public boolean process(Object instance, String value) {
            Matcher matcher = pattern.matcher(value);
            if( matcher.matches() ) {
                // Group 2 is the value part, e.g. '/data:x' for '#CHILD fs:/data:x' under Child's
                // pattern.
                this.set(instance, matcher.group(2));
                return true;
            }
            return false;
        }

        @Override
        protected String getPropertyName() {
            return this.propertyName;
        }

    }


}
