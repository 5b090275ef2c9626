package com.melrotra.dp.xsb.service.reports.birt.impl;

import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.commons.io.XSBFileStreamIO;
import com.melrotra.dp.xsb.commons.io.XSBZipFileStreamIO;
import com.melrotra.dp.xsb.service.reports.ObjectReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

/**
 * Reads one export file, plain or zipped, as CSV or JSON. The first line is the schema header, and
 * every later line holds at most one record.
 */
public class ExportFileReader implements ObjectReader {

  /**
   * Names must end in _NN-NN-NNNN_NN-NN-NN before the extension; the whole name must match, not
   * just a part of it.
   */
  private static String CSV_FILE_REGEX = ".+_\\d\\d-\\d\\d-\\d\\d\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.csv";
  private static String JSON_FILE_REGEX = ".+_\\d\\d-\\d\\d-\\d\\d\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.json";
  private static String CSV_ZIP_FILE_REGEX = ".+_\\d\\d-\\d\\d-\\d\\d\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.csv.zip";
  private static String JSON_ZIP_FILE_REGEX = ".+_\\d\\d-\\d\\d-\\d\\d\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.json.zip";

  private static final String JSON_CONTENTS = "\"contents\":[";

  private InputStream inputStream;
  private XSBExportFileType fileType;
  private BufferedReader reader;
  private JSONObject objectSchema;
  private String schema;
  private int numOfSchemaObject;
  private File file;

  /**
   * Create a reader interface given
   * @param name
   * @param exportDirectory
   * @throws IOException
   */
  public ExportFileReader(String name, String exportDirectory) throws IOException {
    // Containment is checked before the type check and before opening, so a name that resolves
    // outside the directory fails before any stream exists.
    file = getFileInstance(name, exportDirectory);
    checkWithinDirectory(name, file, exportDirectory);
    fileType = getReportDataFileType(name, file);
    init(file, fileType);
  }

  // Initializes the whole input stream.
  private void init(File file, XSBExportFileType fileType) throws IOException {
    // Reads the first line as the header, so every later read starts at the first record line.
    inputStream = createFileInputStream(file.getAbsolutePath());
    reader = new BufferedReader(new InputStreamReader(inputStream));
    schema = getSchema(reader.readLine(), fileType);
    objectSchema = getObjectSchema(schema);
    // Counts every schema key, including "pk", which processCSV skips without using a CSV field.
    numOfSchemaObject = objectSchema.keySet().size();
  }
  
  private static File getFileInstance(String name, String exportDirectory){
    StringBuilder sb = new StringBuilder();
    sb.append(exportDirectory).append(File.separatorChar).append(name);
    return (new File((sb.toString()).replaceAll(" ", "\\ ")));
  }

  // Ensures the file resolves to a location inside the export directory.
  private static void checkWithinDirectory(String name, File file, String exportDirectory) throws IOException {
    // A trailing separator is kept so that a sibling such as "exports2" does not pass the prefix
    // test for "exports". Canonical paths resolve ".." segments first.
    String basePath = new File(new StringBuilder().append(exportDirectory)
        .append(File.separatorChar).toString()).getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    // A name that escapes the directory is reported the same way as a missing file.
    if (!file.getCanonicalPath().startsWith(basePath)) {
      throw new FileNotFoundException(name);
    }
  }
  
  public InputStream getInputStream() {
    return inputStream;
  }
  
  public String getSchema() throws IOException{
    return schema;
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.service.reports.ObjectReader#readObjects(int, int)
   */
  @Override
  public List<Object> readObjects(int skip, int count) throws IOException {
    // Continues from the current reader position; call reset() to start again from the first
    // record.
    return viewDataFile(skip, count, reader, objectSchema, numOfSchemaObject, fileType);
  }

  // Returns a single line of a file
  public byte[] read() throws IOException {
    // Returns null once no record line remains.
    return processDataFile(reader, numOfSchemaObject, objectSchema, fileType);
  }

  // Closes the input stream.
  public void done() throws IOException {
    // The reader wraps this stream, so closing the stream also ends the reader.
    inputStream.close();
  }

  // Resets the position of the Reader back to the beginning of the file.
  public void reset() throws IOException {
    // Reopens the file and reparses the header, because a stream cannot be rewound here.
    done();
    init(file, fileType);
  }

  // A method to read a single line of a file - used by {@link read}.
  private static byte[] processDataFile(BufferedReader reader, int numOfSchemaObject,
      JSONObject schemaObject, XSBExportFileType fileType) throws IOException {
    String line = null;

    // read in a single line
    while (null != (line = reader.readLine())) {
      // If the line is a csv file
      if (fileType == XSBExportFileType.CSV_TYPE
          || fileType == XSBExportFileType.CSV_ZIP_TYPE) {
        // Blank CSV lines are skipped, not returned as empty records.
        if (!line.equals("")) {
          // Process the file into key-value pairs
          return JSONObject.fromObject(processCSV(schemaObject, numOfSchemaObject, line)).toString().getBytes();
        }
      } else {
        // File is json
        if (line.startsWith(JSON_CONTENTS)) {
          // ExportFileWriter writes the first record on the same line as the "contents":[ opener.
          line = line.substring(JSON_CONTENTS.length(), line.length());
        }

        // Removes the delimiter comma that ExportFileWriter puts after each record except the
        // last.
        if (line.endsWith(","))
          line = line.substring(0, line.length() - 1);

        // The contents of how to handle in-line brackets will
        // depend on the template
        if (line.equals("]") || line.equals("}") || line.equals("")) {
          continue;
        }

        // JSON records are returned as written; only CSV lines are converted.
        return line.toString().getBytes();
      }
    }

    return null;
  }

  // Returns the contents of a file in a List<Object>
  private static List<Object> viewDataFile(int pStart, int pSize,
      BufferedReader reader, JSONObject objectSchema, int numOfSchemaObject,
      XSBExportFileType fileType) throws IOException {
    int count = 0;
    int skip = 0;
    List<Object> list = new ArrayList<Object>();

    try {
      String line = null;

      // Read in a single line
      while ((line = reader.readLine()) != null) {
        // Skip to the starting (pStart) point
        if (skip++ < pStart)
          continue;

        // If the file is a csv
        if (fileType == XSBExportFileType.CSV_TYPE
            || fileType == XSBExportFileType.CSV_ZIP_TYPE) {
          if (line.equals("")) {
            continue;
          }
          processCSV(objectSchema, numOfSchemaObject, line, list);
          // If the file is json
        } else {
          if (line.startsWith(JSON_CONTENTS)) {
            line = line.substring(JSON_CONTENTS.length(), line.length());
          }

          if (line.endsWith(","))
            line = line.substring(0, line.length() - 1);

          if (line.equals("]") || line.equals("}") || line.equals("")) {
            continue;
          }

          // Convert the JSON into a JSONObject
          JSONObject jobj = JSONObject.fromObject(line);

          // Add the JSONObject to the List
          list.add(jobj);
        }

        // Only lines that produced a record reach this point. A pSize of zero or less never equals
        // count, so every remaining line is read.
        count++;

        // Add items until {@param pSize} items are added to the list
        if (count == pSize) {
          break;
        }
      }
    } catch (FileNotFoundException e) {
      throw new FileNotFoundException();
    } catch (IOException e) {
      throw new IOException(e);
    }

    return list;
  }

  // Processes a single line of the File - Used by viewDataFile
  private static void processCSV(JSONObject schemaObject,
      int numOfSchemaObject, String line, List<Object> list)
      throws IOException {
    list.add(processCSV(schemaObject, numOfSchemaObject, line));
  }

  // Processes a single line of the File - Used by read
  private static Map<Object, Object> processCSV(JSONObject schemaObject,
      int numOfSchemaObject, String line)
      throws IOException {
    // split drops trailing empty strings. "a,b," gives two fields, but a record whose last values
    // are empty gives fewer and fails the check below.
    String[] fields = line.split(",");

    // Expects one field fewer than there are schema keys, because the "pk" key uses no field.
    if (fields.length != numOfSchemaObject - 1) {
      throw new IOException("Schema read item size does not match the content "
          + fields.length + " " + numOfSchemaObject);
    }

    Map<Object, Object> map = new HashMap<Object, Object>();

    // Fields follow schema key order with "pk" left out; index 0 is the first key that is not
    // "pk".
    int index = -1;
    for (Iterator<?> keys = schemaObject.keys(); keys.hasNext();) {
      Object key = keys.next();

      if (((String) key).equals("pk"))
        continue;

      ++index;

      // TODO: Handle Arrays
      Boolean isArray = (Boolean) JSONObject.fromObject(schemaObject.get(key)).get("array");
      // Array keys still use up a field index but add no value.
      if (isArray)
        continue;

      String type = (String) JSONObject.fromObject(schemaObject.get(key)).get(
          "type");

      String allowDecimals = (String) JSONObject.fromObject(schemaObject.get(key)).get(
          "number");

      Object value = convertValue(fields[index], type, allowDecimals);
      // Empty strings and unknown types convert to null and are left out of the map.
      if (null != value)
        map.put(key, value);
    }

    return map;
  }

  private static String getSchema(String schema, XSBExportFileType fileType)
      throws IOException {
    if (fileType == XSBExportFileType.JSON_TYPE
        || fileType == XSBExportFileType.JSON_ZIP_TYPE) {
      // Remove excess commas from string.
      if (schema.endsWith(",")) {
        // The JSON header line is {"schema":...,. Swapping the trailing comma for "}" closes the
        // object so it can be parsed.
        schema = schema.substring(0, schema.length() - 1) + "}";
      }

      JSONObject jobj = JSONObject.fromObject(schema);

      return jobj.getString("schema");
    } else if (fileType == XSBExportFileType.CSV_TYPE
        || fileType == XSBExportFileType.CSV_ZIP_TYPE) {
      // Remove excess commas from string.
      if (schema.endsWith(","))
        schema = schema.substring(0, schema.length() - 1);

      return schema;
    }

    return schema;
  }

  // Returns the objectSchema represented by the String
  private static JSONObject getObjectSchema(String schema) throws IOException {
    JSONObject objectSchema = null;

    // An empty file or an empty header line fails here.
    if (null == schema || schema.length() <= 0) {
      throw new IOException("Invalid Schema.");
    }

    // JSONObject of the schema
    JSONObject jobj = JSONObject.fromObject(schema);

    // String of the objectSchema
    String jstr = jobj.getString("objectSchema");

    if (null == jstr) {
      throw new IOException("Invalid Schema Content");
    }

    // JSONObject of objectSchema
    objectSchema = JSONObject.fromObject(jstr);

    if (null == objectSchema) {
      throw new IOException("Invalid objectSchema content");
    }

    return objectSchema;
  }

  // Casts the value given a type.
  // values are read in as String
  private static Object convertValue(String value, String type,
      String allowDecimals) {
    // If the value is a String, then return the String
    if ((type.equalsIgnoreCase("string") || type.equalsIgnoreCase("fType"))
        && null != value && value.length() > 0) {
      // An empty string value falls through to the final null.
      return value;
    }
    // If value is a Number, convert to float or long
    // depending on allowDecimals
    else if (type.equalsIgnoreCase("number")) {
      if (null == value || value.length() == 0) {
        return null;
      }
      // Decimals are parsed only when the "number" flag is "true". Otherwise a value such as "1.5"
      // throws NumberFormatException.
      return ((null != allowDecimals && allowDecimals.equalsIgnoreCase("true")) ? Float
          .parseFloat(value) : Long.parseLong(value));
    }
    // If it's a date, then return as long, UnixTime in milliseconds
    else if (type.equalsIgnoreCase("unixdate")) {
      // Milliseconds since the epoch. An empty value throws NumberFormatException.
      return Long.parseLong(value);
    }

    return null;
  }

  // Return a XSBExportFileType based on the extension of the filename
  private static XSBExportFileType getReportDataFileType(
      String reportDataStr, File file) throws FileNotFoundException {
    // A missing file and an unrecognised name both give FileNotFoundException with the name.
    if (!file.exists()) {
      throw new FileNotFoundException(reportDataStr);
    }

    if (Pattern.matches(CSV_FILE_REGEX, reportDataStr)) {
      return XSBExportFileType.CSV_TYPE;
    } else if (Pattern.matches(CSV_ZIP_FILE_REGEX, reportDataStr)) {
      return XSBExportFileType.CSV_ZIP_TYPE;
    } else if (Pattern.matches(JSON_FILE_REGEX, reportDataStr)) {
      return XSBExportFileType.JSON_TYPE;
    } else if (Pattern.matches(JSON_ZIP_FILE_REGEX, reportDataStr)) {
      return XSBExportFileType.JSON_ZIP_TYPE;
    } else {
      throw new FileNotFoundException(reportDataStr);
    }
  }

  // Creates an input stream of either text file or zip file based on file path
  private static InputStream createFileInputStream(String filePath) {
    // The zip reader is chosen when either zip extension appears anywhere in the absolute path.
    return (filePath.contains(XSBExportFileType.CSV_ZIP_TYPE.getFileExt()) || filePath
        .contains(XSBExportFileType.JSON_ZIP_TYPE.getFileExt())) ? new XSBZipFileStreamIO()
        .createInputStream(filePath) : new XSBFileStreamIO()
        .createInputStream(filePath);
  }
}
