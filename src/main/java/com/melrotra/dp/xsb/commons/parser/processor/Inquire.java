/*
 * Reads an inquiry listing that opens at a 'BackupID ... Taken at' header and closes at '#END'.
 * Each line in between that starts with digits and whitespace is stored in backupEntryMap under
 * that number, and the following line is read. Other lines go to the inherited child processing,
 * where the single property setter takes the number from the '#INFO FMM16014I The return code is
 * N.' line into returnCode.
 */
package com.melrotra.dp.xsb.commons.parser.processor;

import com.melrotra.dp.xsb.commons.parser.exception.XSBParserException;
import com.melrotra.dp.xsb.commons.parser.property.IntegerPropertySetter;
import com.melrotra.dp.xsb.commons.parser.property.PropertyProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Object processor that contains the backup entries of an inquiry.
 * 
 */
public class Inquire extends Processor {

    private Integer returnCode;
    /**
     * Keyed by backup ID, so a repeated ID keeps only the text of its last line.
     */
    private Map<Long, String> backupEntryMap = new HashMap<Long, String>();

    private static final String BEGIN_REGEX = "^BackupID(\\s+)Taken at$";
    private static final String END_REGEX = "^#END$";
    private static final String BACKUP_ENTRY_REGEX = "^(\\d+)(\\s+)(.*)$";
    private static final String RETURN_CODE_REGEX = "^#INFO FMM16014I The return code is (\\d+).$";
    private static final Pattern PATTERN_BACKUP_ENTRY = Pattern.compile(BACKUP_ENTRY_REGEX);

    @Override
    public List<PropertyProcessor> getPropertyProcessors() {
        List<PropertyProcessor> retVal = new ArrayList<PropertyProcessor>();

        retVal.add( new IntegerPropertySetter("returnCode", Pattern.compile(RETURN_CODE_REGEX), 1));
        return retVal;
    }

    @Override
    protected String callChildProcessors(String line, BufferedReader bufferedReader) {
        Matcher matcher = PATTERN_BACKUP_ENTRY.matcher(line);
        try {
            if(matcher.matches()) {
                // Group 3 is everything after the whitespace run, e.g. '42   Monday' gives key 42
                // and value 'Monday'. An ID too large for a long makes Long.valueOf throw
                // NumberFormatException, which is not caught here.
                backupEntryMap.put(Long.valueOf(matcher.group(1)), matcher.group(3));
                return bufferedReader.readLine();
            } 
        } catch (IOException e) {
            throw new XSBParserException( e.getMessage(), e);
        }
        return super.callChildProcessors(line, bufferedReader);
    }

    @Override
    public boolean isAtEnd(String line) {
        return Pattern.matches(END_REGEX, line);
    }

    @Override
    public boolean isAtBegin(String line) {
        return Pattern.matches(BEGIN_REGEX, line);
    }

    public Integer getReturnCode() {
        return returnCode;
    }

    public Map<Long, String> getBackupEntryMap() {
        return backupEntryMap;
    }
}
