/*
 * Writes exported records to a stream as CSV or JSON, plain or zipped depending on the type. The
 * constructor writes the opening: for JSON, "{", an optional "schema" property and
 * "\"contents\":["; for CSV, a header line built from the schema's keys. Each write call takes one
 * JSON array batch and appends its records, and done closes the array and the object, then flushes
 * and closes the stream. handleError only closes the stream, so calls must run as constructor,
 * then writes, then done or handleError.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.export;

import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedObjectSchema;
import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.commons.io.XSBFileStreamIO;
import com.melrotra.dp.xsb.commons.io.XSBZipFileStreamIO;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ExportFileWriter implements Writer {

    public static final String JSON_END = "}";
    public static final String JSON_ARRAY_END = "]";
    public static final String JSON_ARRAY_BEGIN = "[";
    public static final String JSON_BEGIN = "{";
    public static final int EMPTY_JSONARRAY_LENGTH = 2;
    public static final String SCHEMA_CONTENTS_JSON_TEXT = "\"contents\":";
    public static final String END_OF_LINE = System.getProperty("line.separator");
    public static final String SCHEMA_PROPERTY_JSON_TEXT = "\"schema\":";
    public static final String SCHEMA_COMMA = ",";

    private JSONObject jsonObjectSchema;
    private XSBExportFileType type;
    private OutputStream outputStream;
    /**
     * Becomes true after the first JSON batch is written, so later batches know to put a comma
     * before each record.
     */
    private boolean firstWrite = false;

    public ExportFileWriter(String reportInstanceName, String exportDirectory, JSONObject schema, XSBExportFileType type) throws IOException {
        this.type = type;
        this.outputStream = createFileOutputStream(reportInstanceName, type, exportDirectory);
        // Keeps the nested object schema when present; its key order fixes the CSV column order.
        // CSV records need a non-null schema, since appendRecordCSV reads its keys.
        this.jsonObjectSchema = schemaToObjectSchema(schema);
        // The opening must be on the stream before any write adds records.
        ExportFileWriter.init(schema, type, outputStream);
    }

    public ExportFileWriter(String reportInstanceName, JSONObject schema, OutputStream outputStream, XSBExportFileType type)
            throws IOException {
        this.type = type;
        this.outputStream = outputStream;
        this.jsonObjectSchema = schemaToObjectSchema(schema);
        ExportFileWriter.init(schema, type, outputStream);
    }

    private static void init(JSONObject schema, XSBExportFileType type, OutputStream outputStream) throws IOException {
        writeBeginOutputStream(outputStream, type);
        if (null != schema) {
            writeSchemaOutputStream(outputStream, schema, type);
        }
        writeBeginResultsOutputStream(outputStream, type);
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public XSBExportFileType getType() {
        return type;
    }

    @Override
    public void done() throws IOException {
        // The results array is closed before the enclosing object, matching the order in which
        // they were opened.
        writeEndResultsOutputStream(outputStream, type);
        writeEndOutputStream(outputStream, type);
        outputStream.flush();
        outputStream.close();
    }

    @Override
    public void handleError() throws IOException {
        outputStream.close();
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        // Types other than these four write nothing.
        if ((XSBExportFileType.CSV_TYPE == type) || (XSBExportFileType.CSV_ZIP_TYPE == type)) {
            writeContentToOutputStreamCSV(outputStream, bytes, jsonObjectSchema);
        } else if ((XSBExportFileType.JSON_TYPE == type) || (XSBExportFileType.JSON_ZIP_TYPE == type)) {
            if (this.firstWrite) {
                writeContentToOutputStreamJSON(outputStream, bytes, jsonObjectSchema);
            } else {
                writeContentToOutputStreamJSONFirstWrite(outputStream, bytes, jsonObjectSchema);
                this.firstWrite = true;
            }
        }
    }

    private static void writeBeginOutputStream(OutputStream outputStream, XSBExportFileType type) throws IOException {
        if ((type == XSBExportFileType.JSON_TYPE) || (type == XSBExportFileType.JSON_ZIP_TYPE)) {
            outputStream.write(JSON_BEGIN.getBytes());
        }
    }

    private static void writeSchemaOutputStream(OutputStream outputStream, JSONObject schema, XSBExportFileType type)
            throws IOException {
        // The CSV header ends with a comma, as every data row does, so the columns line up.
        if ((XSBExportFileType.CSV_TYPE == type) || (XSBExportFileType.CSV_ZIP_TYPE == type)) {
            JSONObject objectSchema = schemaToObjectSchema(schema);
            outputStream.write(ExportDataHelper.convertJSONObjecttoCSV(objectSchema).getBytes());
            outputStream.write(SCHEMA_COMMA.getBytes());
        } else if ((XSBExportFileType.JSON_TYPE == type) || (XSBExportFileType.JSON_ZIP_TYPE == type)) {
            // Writes "schema": <schema>, so that "contents" follows as the second property of the
            // outer object.
            outputStream.write(SCHEMA_PROPERTY_JSON_TEXT.getBytes());
            outputStream.write(schema.toString().getBytes());
            outputStream.write(SCHEMA_COMMA.getBytes());
        } else {
            // Other types get the raw schema text.
            outputStream.write(schema.toString().getBytes());
        }
        outputStream.write(END_OF_LINE.getBytes());
    }

    private static void writeBeginResultsOutputStream(OutputStream outputStream, XSBExportFileType type) throws IOException {
        if ((type == XSBExportFileType.JSON_TYPE) || (type == XSBExportFileType.JSON_ZIP_TYPE)) {
            outputStream.write(SCHEMA_CONTENTS_JSON_TEXT.getBytes());
            outputStream.write(JSON_ARRAY_BEGIN.getBytes());
        }
    }

    private static void writeContentToOutputStreamCSV(OutputStream outputStream, byte[] bytes, JSONObject objectSchema)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        String jstr = new String(bytes);
        // Each batch must be a JSON array of objects, since every element is cast to JSONObject.
        JSONArray array = JSONArray.fromObject(jstr);
        for (int x = 0; x < array.size(); x++) {
            JSONObject jobj = (JSONObject) array.get(x);
            processJSONObject(jobj);
            // Writes one line per record.
            appendRecordCSV(sb, jobj, objectSchema);
        }
        outputStream.write(sb.toString().getBytes());
    }

    // Later batches follow earlier records, so every record gets a leading delimiter
    private static void writeContentToOutputStreamJSON(OutputStream outputStream, byte[] bytes, JSONObject objectSchema)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        String jstr = new String(bytes);
        JSONArray array = JSONArray.fromObject(jstr);
        for (int x = 0; x < array.size(); x++) {
            JSONObject jobj = (JSONObject) array.get(x);
            processJSONObject(jobj);
            appendRecordJSONDelim(sb);
            appendRecordJSON(sb, jobj);
        }
        outputStream.write(sb.toString().getBytes());
    }

    private static void writeContentToOutputStreamJSONFirstWrite(OutputStream outputStream, byte[] bytes,
            JSONObject objectSchema) throws IOException {
        StringBuilder sb = new StringBuilder();
        String jstr = new String(bytes);
        JSONArray array = JSONArray.fromObject(jstr);
        // The first record has no leading comma, so the array never starts with ",". An empty
        // batch would fail here, and writeData never passes batches as short as "[]".
        JSONObject jobj = (JSONObject) array.get(0);
        processJSONObject(jobj);
        appendRecordJSON(sb, jobj);
        for (int x = 1; x < array.size(); x++) {
            jobj = (JSONObject) array.get(x);
            processJSONObject(jobj);
            appendRecordJSONDelim(sb);
            appendRecordJSON(sb, jobj);
        }
        outputStream.write(sb.toString().getBytes());
    }

    private static JSONObject schemaToObjectSchema(JSONObject schema) {
        if ((null != schema) && schema.containsKey(SupportedObjectSchema.OBJECT_SCHEMA)) {
            // Uses the nested object schema if the schema has one, otherwise the schema itself,
            // which may be null.
            return schema.getJSONObject(SupportedObjectSchema.OBJECT_SCHEMA);
        } else {
            return schema;
        }
    }

    // Strips internal bookkeeping fields before export
    private static void processJSONObject(JSONObject jobj) {
        jobj.discard("_class").discard("_id").discard("sessionId")
                .discard("pk");
    }

    /**
     * Walks the schema keys, not the record keys, so columns follow the header order. A missing or
     * null value leaves an empty cell, and every cell is followed by a comma.
     */
    private static void appendRecordCSV(StringBuilder sb, JSONObject jobj, JSONObject objectSchema) {
        Iterator keys = objectSchema.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            if (jobj.containsKey(key)) {
                Object value = jobj.get(key);
                if (value != null) {
                    sb.append(quoteCSV(value.toString()));
                }
            }
            sb.append(ExportDataHelper.CSV_DELIM);
        }
        sb.append(END_OF_LINE);
    }

    /**
     * Wraps a value in quotes and doubles any inner quotes when it holds a comma, quote or line
     * break. He said "hi" becomes "He said ""hi""", and a,b becomes "a,b".
     */
    private static String quoteCSV(String value) {
        if (value.contains(String.valueOf(ExportDataHelper.CSV_DELIM)) || value.contains("\"")
                || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    private static void appendRecordJSON(StringBuilder sb, JSONObject jobj) {
        sb.append(jobj.toString());
    }

    private static void appendRecordJSONDelim(StringBuilder sb) {
        sb.append(SCHEMA_COMMA);
        sb.append(END_OF_LINE);
    }

    private static void writeEndResultsOutputStream(OutputStream outputStream, XSBExportFileType type) throws IOException {
        if ((type == XSBExportFileType.JSON_TYPE) || (type == XSBExportFileType.JSON_ZIP_TYPE)) {
            // For JSON this gives a result like {"schema":{...},\n"contents":[r1,\nr2\n]\n\n},
            // while CSV only gets the final line break.
            outputStream.write(END_OF_LINE.getBytes());
            outputStream.write(JSON_ARRAY_END.getBytes());
            outputStream.write(END_OF_LINE.getBytes());
        }
        outputStream.write(END_OF_LINE.getBytes());
    }

    private static void writeEndOutputStream(OutputStream outputStream, XSBExportFileType type) throws IOException {
        if ((type == XSBExportFileType.JSON_TYPE) || (type == XSBExportFileType.JSON_ZIP_TYPE)) {
            outputStream.write(JSON_END.getBytes());
        }
    }

    /**
     * Adds .csv, .json, .csv.zip or .json.zip to exportDirectory/filePath. Any type other than the
     * first three ends in .json.zip, and the zip streams also receive the directory.
     */
    private static OutputStream createFileOutputStream(String filePath, XSBExportFileType type, String exportDirectory) {
        StringBuilder sb = new StringBuilder();
        sb.append(exportDirectory).append(File.separatorChar).append(filePath);
        if (type == XSBExportFileType.CSV_TYPE) {
            sb.append(".csv");
            return new XSBFileStreamIO().createOutputStream(sb.toString());
        } else if (type == XSBExportFileType.JSON_TYPE) {
            sb.append(".json");
            return new XSBFileStreamIO().createOutputStream(sb.toString());
        } else if (type == XSBExportFileType.CSV_ZIP_TYPE) {
            sb.append(".csv.zip");
            return new XSBZipFileStreamIO().createOutputStream(sb.toString(), exportDirectory);
        } else {
            sb.append(".json.zip");
            return new XSBZipFileStreamIO().createOutputStream(sb.toString(), exportDirectory);
        }
    }

}
