/*
 * Handles a section whose begin line contains "ACSD", adding an "acsRepository" value taken from
 * "#PARAM ACS_REPOSITORY=..." to the name setter inherited from Section.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SectionACSD extends Section {
    private String acsRepository;

    private static final String ACS_REPOSITORY_REGEX = "^#PARAM ACS_REPOSITORY=(.*)$";

    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
        List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
        retVal.add(new StringPropertySetter("acsRepository", Pattern.compile(ACS_REPOSITORY_REGEX), 1));
        retVal.addAll(super.getPropertyProcessors());
        return retVal;
    }

    @Override
    public boolean isAtBegin(String line) {
        // The substring test is case-sensitive and looks anywhere in the line, so the generic
        // "#SECTION" pattern in super still has to match. "#PARAM ACSD=x" contains "ACSD" but
        // fails that pattern.
        if (line.contains("ACSD")) {
            return super.isAtBegin(line);
        } else {
            return false;
        }
    }

    public String getAcsRepository() {
        return acsRepository;
    }
}
