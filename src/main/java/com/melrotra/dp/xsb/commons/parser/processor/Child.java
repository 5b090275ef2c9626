/*
 * Captures one parent/child pairing from a '#CHILD key:value' line through the next '#PARENT
 * key:value' line. Both boundary checks pass their own matching line to process, so the two lines
 * that delimit the block are what fill the four fields, through two KeyValuePropertySetter
 * instances that split each line into key and value.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Object processor that contains child level information.
 * 
 */
public class Child extends Processor {

    private String parentKey;
    private String parentValue;
    private String childKey;
    private String childValue;

    /**
     * The key is the shortest non-space run before a colon, so '#CHILD fs:/data:x' gives key 'fs'
     * and value '/data:x'; a key containing a space cannot match.
     */
    private static final String CHILD_REGEX = "^#CHILD (\\S+?):(.*)$";
    private static final String PARENT_REGEX = "^#PARENT (\\S+?):(.*)$";
    private static final Pattern PATTERN_BEGIN = Pattern.compile(CHILD_REGEX);
    private static final Pattern PATTERN_END = Pattern.compile(PARENT_REGEX);

    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
        List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();

        //Set child values
        retVal.add( new KeyValuePropertySetter( Pattern.compile(CHILD_REGEX), "childKey", "childValue" ));

        //Set parent values
        retVal.add( new KeyValuePropertySetter( Pattern.compile(PARENT_REGEX), "parentKey", "parentValue" ));
        return retVal;
    }

    @Override
    public boolean isAtEnd(String line) {
        // Returning true here ends the block right on the '#PARENT' line, after that line has
        // already been processed.
        boolean atEnd = PATTERN_END.matcher(line).matches();
        if(atEnd){
            process(line);
            return true;
        }
        return false;
    }

    @Override
    public boolean isAtBegin(String line) {
        boolean atBegin = PATTERN_BEGIN.matcher(line).matches();
        if(atBegin){
            process(line);
            return true;
        }
        return false;
    }

    /**
     * @return the parentKey
     */
    public String getParentKey() {
        return parentKey;
    }
    /**
     * @return the parentValue
     */
    public String getParentValue() {
        return parentValue;
    }
    /**
     * @return the childKey
     */
    public String getChildKey() {
        return childKey;
    }
    /**
     * @return the childValue
     */
    public String getChildValue() {
        return childValue;
    }

}
