/*
 * Static helpers for export. writeData drains each QueryIterator in batches of JSON text and hands
 * every batch to every Writer, and the CSV helpers turn a JSON object's keys into a
 * comma-separated header.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.export;

import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import net.sf.json.JSONObject;

public class ExportDataHelper {

    private static int RECORDS_PER_IO = 100;
    /**
     * "[]" is two characters long, so a batch of that length or shorter, or a null batch, ends the
     * loop for that iterator.
     */
    public static final int EMPTY_JSONARRAY_LENGTH = 2;
    public static final String CSV_DELIM = ",";

    private ExportDataHelper() {
        // nothing to do
    }

    public static void writeData(QueryIterator[] iterators, Writer[] writers) throws IOException {
        for (QueryIterator iterator : iterators) {
            String records;
            while (((records = iterator.nextAsJson(RECORDS_PER_IO)) != null) && (records.length() > EMPTY_JSONARRAY_LENGTH)) {
                for (Writer writer : writers) {
                    // getBytes uses the platform default charset, while convertJSONBytestoCSV
                    // decodes as UTF-8.
                    writer.write(records.getBytes());
                }
            }
        }
    }

    public static String convertJSONBytestoCSV(byte[] jsonBuffer) throws UnsupportedEncodingException {
        return convertJSONObjecttoCSV(JSONObject.fromObject(new String(jsonBuffer, "UTF-8")));
    }

    public static String convertJSONObjecttoCSV(JSONObject jsonObject) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            sb.append(key);
            sb.append(CSV_DELIM);
        }
        // Removes the trailing comma: keys a and b give "a,b," and then "a,b". An object with no
        // keys makes lastIndexOf return -1, and deleteCharAt throws.
        sb.deleteCharAt(sb.lastIndexOf(CSV_DELIM));
        return sb.toString();
    }

}
