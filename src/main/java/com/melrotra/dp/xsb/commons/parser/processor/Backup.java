/*
 * Reads one backup block from a line-based report: a block opens at a line that is exactly
 * '#BACKUP' and runs through the '#PARAM NAME=value' lines that follow it. getPropertyProcessors
 * hands back one regex-driven setter per field and unit, each naming the field it fills, so a
 * matching '#PARAM' line ends up in id, status, targetSet, usabilityStates or one of the three
 * byte counts. isAtBegin and isAtEnd supply the block boundaries, and the filled fields are then
 * read through the getters.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.property.ByteSizePropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.IntegerPropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;
import com.melrotra.dp.xsb.commons.parser.property.SizeUnit;
import com.melrotra.dp.xsb.commons.parser.property.StringListPropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.StringPropertySetter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Object processor that contains backup level information.
 * 
 */
public class Backup extends Processor {

    private String id;
    private String status;
    private Integer targetSet;
    /**
     * Starts as an empty list rather than null, so callers can read it before any USABILITY_STATES
     * line has been seen.
     */
    private List<String> usabilityStates = new ArrayList<String>();
    private Long bytesTransfered;
    private Long bytesTotal;
    private Long bytesToBeProcessed;

    /**
     * Each PARAM pattern is anchored at both ends, so the whole line must match; the value groups
     * use \S+ or \d+, so a STATUS or BACKUP_ID value containing a space, or a TARGET_SET with a
     * sign, matches nothing and leaves the field null.
     */
    private static final String TARGET_SET_REGEX = "^#PARAM TARGET_SET=(\\d+)$";
    private static final String STATUS_REGEX = "^#PARAM STATUS=(\\S+)$";
    /**
     * Every byte field has four patterns that differ only in the trailing unit, and because of the
     * $ anchor at most one of them fits a given line, e.g. '#PARAM BYTES_TOTAL=2.50 GB' matches
     * only BYTES_TOTAL_REGEX_GB.
     */
    private static final String BYTES_TRANSFERED_REGEX_TB = "^#PARAM BYTES_TRANSFERED=(\\d+).(\\d+) TB$";
    private static final String BYTES_TOTAL_REGEX_TB = "^#PARAM BYTES_TOTAL=(\\d+).(\\d+) TB$";
    private static final String BYTES_TO_BE_PROCESSED_REGEX_TB = "^#PARAM BYTES_TO_BE_PROCESSED=(\\d+).(\\d+) TB$";
    private static final String BYTES_TRANSFERED_REGEX_GB = "^#PARAM BYTES_TRANSFERED=(\\d+).(\\d+) GB$";
    private static final String BYTES_TOTAL_REGEX_GB = "^#PARAM BYTES_TOTAL=(\\d+).(\\d+) GB$";
    private static final String BYTES_TO_BE_PROCESSED_REGEX_GB = "^#PARAM BYTES_TO_BE_PROCESSED=(\\d+).(\\d+) GB$";
    private static final String BYTES_TRANSFERED_REGEX_KB = "^#PARAM BYTES_TRANSFERED=(\\d+).(\\d+) KB$";
    private static final String BYTES_TOTAL_REGEX_KB = "^#PARAM BYTES_TOTAL=(\\d+).(\\d+) KB$";
    private static final String BYTES_TO_BE_PROCESSED_REGEX_KB = "^#PARAM BYTES_TO_BE_PROCESSED=(\\d+).(\\d+) KB$";
    private static final String BYTES_TRANSFERED_REGEX_MB = "^#PARAM BYTES_TRANSFERED=(\\d+).(\\d+) MB$";
    private static final String BYTES_TOTAL_REGEX_MB = "^#PARAM BYTES_TOTAL=(\\d+).(\\d+) MB$";
    private static final String BYTES_TO_BE_PROCESSED_REGEX_MB = "^#PARAM BYTES_TO_BE_PROCESSED=(\\d+).(\\d+) MB$";
    private static final String BACKUP_ID_REGEX = "^#PARAM BACKUP_ID=(\\S+)$";
    private static final String  USABILITY_STATES_REGEX = "^#PARAM USABILITY_STATES=(\\S+)$";
    /**
     * Used with matches(), so any line that starts with '#PARAM' counts, including one with
     * nothing after it.
     */
    private static final Pattern PATTERN_END_NOT = Pattern.compile("^#PARAM(.*)");
    private static final Pattern PATTERN_BEGIN = Pattern.compile("^#BACKUP$");
    
    
    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
        List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();
        
        //Sizes are converted to bytes using the unit's factor
        retVal.add( new StringPropertySetter("status", Pattern.compile(STATUS_REGEX), 1));
        retVal.add( new IntegerPropertySetter("targetSet", Pattern.compile(TARGET_SET_REGEX), 1));
        retVal.add( new StringPropertySetter("id", Pattern.compile(BACKUP_ID_REGEX), 1));
        retVal.add( new StringListPropertySetter("usabilityStates", Pattern.compile(USABILITY_STATES_REGEX), 1));
        // Each byte field gets one setter per unit, paired with that unit's factor, so supporting
        // another unit means one more pattern and setter for each of the three fields.
        retVal.add( new ByteSizePropertySetter("bytesTransfered", Pattern.compile(BYTES_TRANSFERED_REGEX_TB), 1, SizeUnit.TB.getFactor()));
        retVal.add( new ByteSizePropertySetter("bytesTotal", Pattern.compile(BYTES_TOTAL_REGEX_TB), 1, SizeUnit.TB.getFactor() ) );
        retVal.add( new ByteSizePropertySetter("bytesToBeProcessed", Pattern.compile(BYTES_TO_BE_PROCESSED_REGEX_TB), 1, SizeUnit.TB.getFactor() ) );
        retVal.add( new ByteSizePropertySetter("bytesTransfered", Pattern.compile(BYTES_TRANSFERED_REGEX_GB), 1, SizeUnit.GB.getFactor()));
        retVal.add( new ByteSizePropertySetter("bytesTotal", Pattern.compile(BYTES_TOTAL_REGEX_GB), 1, SizeUnit.GB.getFactor() ) );
        retVal.add( new ByteSizePropertySetter("bytesToBeProcessed", Pattern.compile(BYTES_TO_BE_PROCESSED_REGEX_GB), 1, SizeUnit.GB.getFactor() ) );
        retVal.add( new ByteSizePropertySetter("bytesTransfered", Pattern.compile(BYTES_TRANSFERED_REGEX_MB), 1, SizeUnit.MB.getFactor()));
        retVal.add( new ByteSizePropertySetter("bytesTotal", Pattern.compile(BYTES_TOTAL_REGEX_MB), 1, SizeUnit.MB.getFactor() ) );
        retVal.add( new ByteSizePropertySetter("bytesToBeProcessed", Pattern.compile(BYTES_TO_BE_PROCESSED_REGEX_MB), 1, SizeUnit.MB.getFactor() ) );
        retVal.add( new ByteSizePropertySetter("bytesTransfered", Pattern.compile(BYTES_TRANSFERED_REGEX_KB), 1, SizeUnit.KB.getFactor()));
        retVal.add( new ByteSizePropertySetter("bytesTotal", Pattern.compile(BYTES_TOTAL_REGEX_KB), 1, SizeUnit.KB.getFactor() ) );
        retVal.add( new ByteSizePropertySetter("bytesToBeProcessed", Pattern.compile(BYTES_TO_BE_PROCESSED_REGEX_KB), 1, SizeUnit.KB.getFactor() ) );
        
        return retVal;
    }

    @Override
    public boolean isAtEnd(String line) {
        // Any line that does not begin with '#PARAM', including an empty line, ends the block; a
        // line such as '#PARAMX' still continues it because only the prefix is checked.
        if(PATTERN_END_NOT.matcher(line).matches()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isAtBegin(String line) {
        // Only an exact '#BACKUP' line opens a block; trailing spaces make it fail. Unlike Child,
        // the opening line is not passed to process because it carries no field values.
        return PATTERN_BEGIN.matcher(line).matches();
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the targetSet
     */
    public Integer getTargetSet() {
        return targetSet;
    }

    /**
     * @return the usabilityStates
     */
    public List<String> getUsabilityStates() {
        return usabilityStates;
    }

    /**
     * @return the bytesTransfered
     */
    public Long getBytesTransfered() {
        return bytesTransfered;
    }

    /**
     * @return the bytesTotal
     */
    public Long getBytesTotal() {
        return bytesTotal;
    }

    /**
     * @return the bytesToBeProcessed
     */
    public Long getBytesToBeProcessed() {
        return bytesToBeProcessed;
    }

}
