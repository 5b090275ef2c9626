package com.melrotra.dp.xsb.commons.parser.property;

/**
 * The implementations of this interface take a value from a line of input and
 * assign it to a field of the given object.
 */
public interface PropertyProcessor {

    /**
     * Take the line of input from the file and set appropriate value from the
     * line to field specified to a newly instantiated object
     *
     * @param newInstance
     *            New object instance
     * @param line
     *            Current line of input from the file
     *
     * @return true if the line was matched otherwise false
     */
    boolean process(Object newInstance, String line);

}
