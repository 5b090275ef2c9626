/*
 * Handles a section whose begin line contains "GLOBAL". It adds setters for "#PARAM ACS_DIR=..."
 * and "#PARAM ACSD=..." values, which are stored as the full text after the equals sign, ahead of
 * the name setter inherited from Section.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SectionGlobal extends Section {
    private String acsDir;
    private String acsd;

    private static final String ACS_DIR_REGEX = "^#PARAM ACS_DIR=(.*)$";
    private static final String ACSD_REGEX = "^#PARAM ACSD=(.*)$";

    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
        List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
        retVal.add(new StringPropertySetter("acsDir", Pattern.compile(ACS_DIR_REGEX), 1));
        retVal.add(new StringPropertySetter("acsd", Pattern.compile(ACSD_REGEX), 1));
        retVal.addAll(super.getPropertyProcessors());
        return retVal;
    }

    @Override
    public boolean isAtBegin(String line) {
        // "#SECTION GLOBAL" passes both this case-sensitive substring test and the generic pattern
        // in super. A line such as "#PARAM GLOBAL=1" contains the word but fails the "#SECTION"
        // pattern.
        if (line.contains("GLOBAL")) {
            return super.isAtBegin(line);
        } else {
            return false;
        }
    }

    public String getAcsDir() {
        return acsDir;
    }

    public String getAcsd() {
        return acsd;
    }
}
