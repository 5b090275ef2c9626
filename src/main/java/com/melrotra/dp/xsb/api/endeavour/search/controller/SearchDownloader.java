/*
 * Turns a search result set into CSV bytes for download, and builds a file name from the current
 * time and the search time. Both getData forms go through getDataX, which accepts only CSV, into
 * getTextData. That method finds excluded and time-like columns from the first matched document,
 * optionally writes a header row, then writes one row per document. Columns are matched by their
 * 1-based position in each document's data map, so every map must iterate its keys in the first
 * one's order.
 */
package com.melrotra.dp.xsb.api.endeavour.search.controller;

import com.melrotra.dp.xsb.api.commons.file.FileDownloader;
import com.melrotra.dp.xsb.api.commons.file.FileMediaType;
import com.melrotra.dp.xsb.api.commons.file.XSBFileTypeNotSupportedException;
import com.melrotra.dp.xsb.lucene.MatchedDocument;
import com.melrotra.dp.xsb.lucene.SearchResults;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchDownloader extends FileDownloader {
    private SearchResults searchResults;
    /**
     * Used only for the file name, and formats with the locale given to the constructor.
     */
    private Formatter formatter;
    private String newline;

    private static final String DELIM = ",";
    private static final String FILENAME_FORMAT = "SearchResults_%1$d_%2$d.csv";
     /**
      * Formats time columns with the JVM default locale and time zone, not the constructor's
      * locale.
      */
     DateFormat dateFormat ;

    public SearchDownloader(SearchResults searchResults, Locale locale) {
        this.searchResults = searchResults;
        this.formatter = new Formatter(locale);
        // Rows end with the platform line separator, so the output bytes differ between operating
        // systems.
        this.newline   = System.getProperty("line.separator");
        this.dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z");

     }

    @Override
    protected byte[] getData(FileMediaType type) {
       // The single-argument form always writes a header row.
       return getDataX(type, true); 
    }

    protected byte[] getData(FileMediaType type, boolean includeHeader) {
        return getDataX(type, includeHeader); 
     }

    
    protected byte[] getDataX(FileMediaType type, boolean includeHeader) {
        // Any type other than CSV is rejected before any result data is read.
        if ( ! type.equals( FileMediaType.CSV_TYPE ) ) {
            throw new XSBFileTypeNotSupportedException();
        }

        return getTextData(includeHeader);
    }

    public String createFilename() {
        // %1$d takes the current epoch milliseconds and %2$d the search time, so a search time of
        // 42 gives "SearchResults_<millis>_42.csv".
        return formatter.format( FILENAME_FORMAT, System.currentTimeMillis(), searchResults.getSearchTime() ).toString();
    }

 

    private void createHeaders(List<MatchedDocument> resultSet, StringBuffer stringBuffer,
                               List<Integer> timeList, List<Integer> exclList) {
        // Header names come from the first document only, so resultSet must be non-empty;
        // getTextData checks this before calling.
        MatchedDocument document = resultSet.get(0);
        Map<String, Object> data = document.getData();
        int counter = 0;
        for( String header: data.keySet() ) {
            counter++;
            if (! ( exclList.contains(counter)) ) {
                    stringBuffer.append( header );
                    stringBuffer.append( DELIM );
                    // A time column gets a second header made of its trimmed name plus "Text", so
                    // "startTime" yields "startTime,startTimeText", matching the formatted date
                    // column in each row.
                    if (timeList.contains(counter)) {
                            String headerName = header.trim();
                            headerName = headerName + "Text";                            
                            stringBuffer.append( headerName );
                            stringBuffer.append( DELIM );
                    }
            }
        }

        // Drops the delimiter left after the last column.
        stringBuffer.setLength( stringBuffer.length() - DELIM.length() );
        stringBuffer.append( newline );        
    }

    private void createTimeAndExcludeList(List<MatchedDocument> resultSet ,
                                          List<Integer> timeList, List<Integer> exclList) {
        MatchedDocument document = resultSet.get(0);
        Map<String, Object> data = document.getData();
        int col =0 ;
        for (String header: data.keySet() ) {
            col ++;
            // Exclusion is tested first, so a key like "rbacPathIdTime" is dropped rather than
            // treated as a time.
            if ( header.contains("rbacPathId") || header.contains("providerNodeId")) {
                exclList.add(col);
            } else {
                // Matching is by substring, so both "endTime" and "timestamp" count as time
                // columns.
                if ( header.contains("Time") || header.contains("time") ) {
                    timeList.add(col);
                }
            }
        }
    }
                                                                  
    
    private byte[] getTextData(boolean includeHeader) {
        StringBuffer  stringBuffer = new StringBuffer();

        List<MatchedDocument> resultSet = searchResults.getResultSet();
        if ((null != resultSet) && (!resultSet.isEmpty())) {
            List<Integer> exclList = new ArrayList<Integer>();
            List<Integer> timeList = new ArrayList<Integer>();
            createTimeAndExcludeList(resultSet, timeList,exclList );
        
            if (includeHeader) {
                createHeaders(resultSet, stringBuffer, timeList, exclList);
            }

            for (MatchedDocument match : resultSet) {
                Map<String, Object> data = match.getData();
                int counter =0;
                long intMax = Integer.MAX_VALUE;
                for ( Object obj: data.values() )   {
                    counter ++;
                    if (! (exclList.contains(counter)) ) {
                        // The raw value is always written, and a time column adds its formatted
                        // date as the next column.
                        stringBuffer.append( obj );
                        stringBuffer.append( DELIM );
                        try {
                            // values above the int range are taken as milliseconds, the rest as seconds
                            if (timeList.contains(counter) && obj instanceof Long)  {
                                    // Integer.MAX_VALUE is 2147483647, so 3000000000 is formatted
                                    // as milliseconds, while 1500 is multiplied to 1500000
                                    // milliseconds.
                                    if ((Long)obj > intMax) {
                                        stringBuffer.append(dateFormat.format(obj));
                                        stringBuffer.append(DELIM);
                                    } else {
                                        stringBuffer.append(dateFormat.format((Long)obj *1000));
                                        stringBuffer.append(DELIM);
                                    }
                            } else if (timeList.contains(counter)) {
                                    // A time value that is not a Long still gets an empty extra
                                    // column, which keeps later columns aligned with the header.
                                    stringBuffer.append(DELIM);
                            }
                        } catch(Exception e){} 
                    }
                }
                
                stringBuffer.setLength( stringBuffer.length() - DELIM.length() );
                stringBuffer.append( newline );
            }
            return String.valueOf( stringBuffer ).getBytes( StandardCharsets.UTF_8 );
        }

        // A null or empty result set yields no bytes, not even a header row.
        return new byte[0];  //ZERO length byte array
            
    }

}
