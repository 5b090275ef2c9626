/*
 * Collects '#ERROR key text' lines: the first such line opens the block, each following error line
 * is processed as well, and the first line of any other form ends it. Within this package the
 * simple name Error refers to this class, not java.lang.Error.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Object processor that contains Error level information.
 * 
 */
public class Error extends Processor {
    private String errorKey;
    private String errorValue;

    /**
     * The key is the first run of non-space characters and the value is everything after the next
     * space, e.g. '#ERROR E1 disk full' gives 'E1' and 'disk full'.
     */
    private static final String ERROR_REGEX = "^#ERROR (\\S+) (.*)$";
    private static final Pattern PATTERN_MATCH = Pattern.compile(ERROR_REGEX);
    
    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
        List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();

        //Set error values
        retVal.add( new KeyValuePropertySetter( Pattern.compile(ERROR_REGEX), "errorKey", "errorValue" ));
        return retVal;
    }

    @Override
    public boolean isAtEnd(String line) {
        // Returns false for an error line, after processing it, so the block continues; any other
        // line ends it.
        boolean atBegin = PATTERN_MATCH.matcher(line).matches();
        if(atBegin){
            process(line);
            return false;
        }
        return true;
    }
    @Override
    public boolean isAtBegin(String line) {
        boolean atBegin = PATTERN_MATCH.matcher(line).matches();
        if(atBegin){
            process(line);
            return true;
        }
        return false;
    }

    /**
     * @return the errorKey
     */
    public String getErrorKey() {
        return errorKey;
    }

    /**
     * @param errorKey the errorKey to set
     */
    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    /**
     * @return the errorValue
     */
    public String getErrorValue() {
        return errorValue;
    }

    /**
     * @param errorValue the errorValue to set
     */
    public void setErrorValue(String errorValue) {
        this.errorValue = errorValue;
    }
}
