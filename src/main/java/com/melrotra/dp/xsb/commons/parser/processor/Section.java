/*
 * Parses a generic "#SECTION <name>" block, keeping the text after "#SECTION " as its name. The
 * block ends at an "#END SECTION" line. Subclasses put their own setters before this class's name
 * setter and narrow isAtBegin so that only their kind of section is accepted.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Section extends Processor {
    protected String name;

    private static final String NAME_REGEX = "^#SECTION (.*)$";
    private static final String END_REGEX = "^#END SECTION (.*)$";

    private static final Pattern PATTERN_BEGIN = Pattern.compile(NAME_REGEX);
    private static final Pattern PATTERN_END = Pattern.compile(END_REGEX);

    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
        List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
        retVal.add(new StringPropertySetter("name", Pattern.compile(NAME_REGEX), 1));
        return retVal;
    }

    @Override
    public boolean isAtEnd(String line) {
        // Any "#END SECTION ..." line ends the block; the name after it is not compared with the
        // opening name. Unlike Run.isAtEnd, the end line is not passed to process.
        return PATTERN_END.matcher(line).matches();
    }

    @Override
    public boolean isAtBegin(String line) {
        Matcher matcher = PATTERN_BEGIN.matcher(line);
        if (matcher.matches()) {
            // The begin line goes through process so the name setter can read it; "#SECTION
            // GLOBAL" gives the name "GLOBAL".
            process(line);
            return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
