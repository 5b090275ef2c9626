package com.melrotra.dp.xsb.service.reports.birt.impl;

import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.commons.io.XSBFileStreamIO;
import com.melrotra.dp.xsb.commons.io.XSBZipFileStreamIO;
import com.melrotra.dp.xsb.catalog.catalogprovider.export.Writer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Writes files that ExportFileReader can read. JSON is {"schema":...,"contents":[...]} with one
 * record per line. CSV is a schema header line followed by one line per record.
 */
public class ExportFileWriter implements Writer {
  
  public static final String JSON_END = "}";
  public static final String JSON_ARRAY_END = "]";
  public static final String JSON_ARRAY_BEGIN = "[";
  public static final String JSON_BEGIN = "{";
  
  /**
   * Schema text this short, such as "{}" or "[]", counts as empty.
   */
  public static final int EMPTY_JSONARRAY_LENGTH = 2;
  
  public static final String SCHEMA_CONTENTS_JSON_TEXT = "\"contents\":";
  public static final String END_OF_LINE = System.getProperty("line.separator");

  public static final String SCHEMA_PROPERTY_JSON_TEXT = "\"schema\":";
  public static final String SCHEMA_COMMA = ",";
  
  private JSONObject jsonObjectSchema;
  private XSBExportFileType type;
  private OutputStream outputStream;
  /**
   * Stays false until the first JSON batch, which is written without a leading delimiter.
   */
  private boolean firstWrite = false;
  
  /**
   * @param reportInstanceName - The name of the report.
   * @param exportDirectory - The directory the file is written to.
   * @param schema - The schema of the file.
   * @param type - The type of file being written.
   * @throws IOException
   */
  public ExportFileWriter(String reportInstanceName, String exportDirectory, JSONObject schema, XSBExportFileType type) throws IOException {
    this.type = type;
    // Checked before the output stream is created, so nothing is created outside the directory.
    // The check uses the name before its extension is added.
    checkWithinDirectory(reportInstanceName, exportDirectory);
    this.outputStream = createFileOutputStream(reportInstanceName, type, exportDirectory);
    // Gives the CSV column order; it may be the whole schema when there is no "objectSchema".
    this.jsonObjectSchema = schemaToObjectSchema(schema);
    init(schema, type, outputStream);
  }
  
  /**
   * Skips the directory check. done() and handleError() still close the supplied stream.
   */
  public ExportFileWriter(String reportInstanceName, JSONObject schema, OutputStream outputStream, XSBExportFileType type) throws IOException {
    this.type = type;
    this.outputStream = outputStream;
    this.jsonObjectSchema = schemaToObjectSchema(schema);
    init(schema, type, outputStream);
  }
  
  /**
   * Initialize a file for exporting.
   * @param schema to use for the file header
   * @param type of file being written
   * @param outputStream used for writing
   * @throws IOException if one occurs calling write methods
   */
  private static void init(JSONObject schema, XSBExportFileType type, OutputStream outputStream) throws IOException {
    // Order matters: "{", then the schema, then "contents":[. done() writes the matching closers
    // in reverse.
    writeBeginOutputStream(outputStream, type);
    // A null schema writes no header for any type. Only a present but empty schema is rejected,
    // and only for non-JSON types.
    if (null != schema) {
      writeSchemaOutputStream(outputStream, schema.toString().getBytes(), type);
    }
    writeBeginResultsOutputStream(outputStream, type);
  }
  
  public OutputStream getOutputStream(){
    return outputStream;
  }
  
  public XSBExportFileType getType(){
    return type;
  }
  
  public void done() throws IOException{
    // The contents array must close before the outer object.
    writeEndResultsOutputStream(outputStream, type);
    writeEndOutputStream(outputStream, type);
    outputStream.flush();
    outputStream.close();
  }
  
  public void handleError() throws IOException{
    // Writes no closers, so a JSON file is left unterminated.
    outputStream.close();
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.service.reports.Writer#write(byte[])
   */
  @Override
  public void write(byte[] bytes) throws IOException {
    // bytes must be the text of a JSON array of record objects.
    if(type == XSBExportFileType.CSV_TYPE || type == XSBExportFileType.CSV_ZIP_TYPE){
      writeContentToOutputStreamCSV(outputStream, bytes, jsonObjectSchema);
    } else if(XSBExportFileType.JSON_TYPE == type || XSBExportFileType.JSON_ZIP_TYPE == type) {
    	if(firstWrite){
    		writeContentToOutputStreamJSON(outputStream, bytes, jsonObjectSchema);
    	} else if (!JSONArray.fromObject(new String(bytes)).isEmpty()) {
    		writeContentToOutputStreamJSONFirstWrite(outputStream, bytes, jsonObjectSchema);
    		firstWrite = true;
    	}
    }
  }
  
  /**
   * Write the beginning portion of a output file.
   * @param outputStream
   * @param type
   * @throws IOException
   */
  private static void writeBeginOutputStream(OutputStream outputStream, XSBExportFileType type) throws IOException{
    if(type == XSBExportFileType.JSON_TYPE || type == XSBExportFileType.JSON_ZIP_TYPE){
      outputStream.write(JSON_BEGIN.getBytes());
    }
  }
  
  private static void writeSchemaOutputStream(OutputStream outputStream, byte[] schemaBuffer, XSBExportFileType type) throws IOException {
    
    // An empty schema is allowed for JSON, which then has no "schema" property; other types throw.
    if (null != schemaBuffer && schemaBuffer.length > EMPTY_JSONARRAY_LENGTH) {

      if(XSBExportFileType.CSV_TYPE == type || XSBExportFileType.CSV_ZIP_TYPE == type){
        outputStream.write(schemaBuffer);
        // ExportFileReader strips this trailing comma from the CSV header.
        outputStream.write(SCHEMA_COMMA.getBytes());
      } else if(XSBExportFileType.JSON_TYPE == type || XSBExportFileType.JSON_ZIP_TYPE == type){
        outputStream.write(SCHEMA_PROPERTY_JSON_TEXT.getBytes());
        outputStream.write(schemaBuffer); 
        // Separates the "schema" property from the "contents" property that follows.
        outputStream.write(SCHEMA_COMMA.getBytes());
      } else {
        outputStream.write(schemaBuffer);
      }
      
      outputStream.write(END_OF_LINE.getBytes());
      
    } else if (XSBExportFileType.JSON_TYPE != type && XSBExportFileType.JSON_ZIP_TYPE != type) {
      //throw error because schema is empty or null
      throw new IOException("Schema is empty or null");
    }
  }
  
  /**
   * Write in the <code>{@link #SCHEMA_CONTENTS_JSON_TEXT}</code> JSON schema object for file types that
   * support JSON schema objects.
   * 
   * @param outputStream to write to output file
   * @param type of XSB file to write for
   * @throws IOException if anything happens while writing to output
   */
  private static void writeBeginResultsOutputStream(OutputStream outputStream, XSBExportFileType type) throws IOException{
    
    if(type == XSBExportFileType.JSON_TYPE || type == XSBExportFileType.JSON_ZIP_TYPE){
      outputStream.write(SCHEMA_CONTENTS_JSON_TEXT.getBytes());
      outputStream.write(JSON_ARRAY_BEGIN.getBytes());
    }
  }
  
  /**
   * Write converted csv data to file during the write method.
   * @param outputStream
   * @param bytes - The raw data.
   * @param objectSchema - The schema for the file.
   * @throws IOException
   */
  @SuppressWarnings("unchecked")
  private static void writeContentToOutputStreamCSV(OutputStream outputStream, byte[] bytes, JSONObject objectSchema) throws IOException {
    StringBuilder sb = new StringBuilder();
    JSONArray array;
    JSONObject jobj;
    // Decodes with the platform default charset, the same one getBytes uses when writing.
    String jstr = new String(bytes);
    
    // Create the JSONArray from the entire stream - the String can be large...
    array = JSONArray.fromObject(jstr);
    
    // Build the CSV even if the array is empty
    for(int x = 0; x < array.size(); x++){
      // Convert the JSON to a JSONObject
      jobj = (JSONObject) array.get(x);
      
      // Metadata is removed before columns are matched, so a removed key leaves an empty field.
      processJSONObject(jobj);
      appendRecordCSV(sb, jobj, objectSchema);
    } 
      
    outputStream.write(sb.toString().getBytes());
  }
  
  /**
   * Write converted json data to file during the write method.
   * @param outputStream
   * @param bytes - the raw data.
   * @param objectSchema - the schema for the file.
   * @throws IOException
   */
  @SuppressWarnings("unchecked")
  private static void writeContentToOutputStreamJSON(OutputStream outputStream, byte[] bytes, JSONObject objectSchema) throws IOException {
    StringBuilder sb = new StringBuilder();
    JSONArray array;
    JSONObject jobj;
    String jstr = new String(bytes);

    // Create the JSONArray from the entire stream - the String can be large...
    array = JSONArray.fromObject(jstr);

    // Each record is preceded by a delimiter, since earlier records were already written
    for(int x = 0; x < array.size(); x++){
      // Convert the JSON to a JSONObject
      jobj = (JSONObject) array.get(x);

      processJSONObject(jobj);
      appendRecordJSONDelim(sb);
      appendRecordJSON(sb, jobj);
    }

    outputStream.write(sb.toString().getBytes());
  }

  /**
   * Write converted json data for the first write, without a leading delimiter.
   * @param outputStream
   * @param bytes
   * @param objectSchema
   * @throws IOException
   */
  @SuppressWarnings("unchecked")
  private static void writeContentToOutputStreamJSONFirstWrite(OutputStream outputStream, byte[] bytes, JSONObject objectSchema) throws IOException {
    StringBuilder sb = new StringBuilder();
    JSONArray array;
    JSONObject jobj;
    String jstr = new String(bytes);

    // Create the JSONArray from the entire stream - the String can be large...
    array = JSONArray.fromObject(jstr);
    
    // The first record has no delimiter, so the output starts as [{...} and not [,{...}.
    jobj = (JSONObject) array.get(0);

    processJSONObject(jobj);
    appendRecordJSON(sb, jobj);
    
    for(int x = 1; x < array.size(); x++){
      // Convert the JSON to a JSONObject
      jobj = (JSONObject) array.get(x);

      processJSONObject(jobj);
      appendRecordJSONDelim(sb);
      appendRecordJSON(sb, jobj);
    }

    outputStream.write(sb.toString().getBytes());
  }
  
  /**
   * Returns the objectSchema as a JSONObject from the schema
   * @param schema - Must be a schema with a property named "objectSchema"
   * @return the objectSchema, or the given schema if it has none
   */
  private static JSONObject schemaToObjectSchema(JSONObject schema){
    // If there is an objectSchema defined then return that
    if(null != schema && schema.containsKey("objectSchema")){
      // Without "objectSchema", the given schema itself serves as the column list.
      return schema.getJSONObject("objectSchema");
    }
    
    // otherwise, just return the given schema
    return schema;
  }
  
  /**
   * Process the JSONObject by removing the meta data
   * @param jobj
   */
  private static void processJSONObject(JSONObject jobj){
    (jobj.discard("_class"))
         .discard("_id")
         .discard("sessionId")
         .discard("pk");
  }
  
  /**
   * Convert a JSONObject into an expected CSV format
   * @param sb
   * @param jobj
   * @param objectSchema
   */
  private static void appendRecordCSV(StringBuilder sb, JSONObject jobj, JSONObject objectSchema){
    
    // match the keys in the objectSchema w/ jobj and
    // append those values to the sb w/ a ",", and end of line at the end
    for(Iterator<?> keys = objectSchema.keys(); keys.hasNext(); ){
      String key = keys.next().toString();
    
      // If jobj has the entry then write to it
      if(jobj.containsKey(key)){
        Object value = (jobj.get(key));
        
        if(value != null){
          sb.append(value.toString());
        }
      }
      
      // Write the comma regardless of if the record exists or not
      sb.append(",");
    }  
    sb.append(END_OF_LINE);
  }
  
  /**
   * Append a JSONObject to the StringBuilder
   * @param sb
   * @param jobj
   */
  private static void appendRecordJSON(StringBuilder sb, JSONObject jobj){
    sb.append(jobj.toString());
  }
  
  /**
   * Append a , and a line separator to the StringBuilder
   * @param sb
   */
  private static void appendRecordJSONDelim(StringBuilder sb){
    sb.append(SCHEMA_COMMA);
    sb.append(END_OF_LINE);
  }
  
  /**
   * Close the contents array of the JSON file.
   * @param outputStream
   * @param type
   * @throws IOException
   */
  private static void writeEndResultsOutputStream(OutputStream outputStream, XSBExportFileType type) throws IOException{
    if(type == XSBExportFileType.JSON_TYPE || type == XSBExportFileType.JSON_ZIP_TYPE){
      // Writes a newline, "]" and a newline, then the shared newline below. The reader skips the
      // resulting blank and "]" lines.
      outputStream.write(END_OF_LINE.getBytes());
      outputStream.write(JSON_ARRAY_END.getBytes());
      outputStream.write(END_OF_LINE.getBytes());
    }
    // CSV files end with a blank line, which the reader skips.
    outputStream.write(END_OF_LINE.getBytes());
  }
  
  /**
   * Write the end portion of the JSON file.
   * @param outputStream
   * @param type
   * @throws IOException
   */
  private static void writeEndOutputStream(OutputStream outputStream, XSBExportFileType type) throws IOException{
    if(type == XSBExportFileType.JSON_TYPE || type == XSBExportFileType.JSON_ZIP_TYPE){
      outputStream.write(JSON_END.getBytes());
    }
  }

  private static void checkWithinDirectory(String filePath, String exportDirectory) throws IOException {
    StringBuilder sb = new StringBuilder();
    sb.append(exportDirectory).append(File.separatorChar);
    String basePath = new File(sb.toString()).getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    sb.append(filePath);
    if (!new File(sb.toString()).getCanonicalPath().startsWith(basePath)) {
      throw new IOException("Invalid report file name: " + filePath);
    }
  }

  private static OutputStream createFileOutputStream(String filePath, XSBExportFileType type, String exportDirectory) {
   
    //Append the file path to the exportDirectory.
    StringBuilder sb = new StringBuilder();
    sb.append(exportDirectory).append(File.separatorChar).append(filePath);
    
    // The extension is added here. Zip streams also receive the export directory.
    if(type == XSBExportFileType.CSV_TYPE){
      sb.append(".csv");
      return new XSBFileStreamIO().createOutputStream(sb.toString());
    } else if(type == XSBExportFileType.JSON_TYPE){
      sb.append(".json");
      return new XSBFileStreamIO().createOutputStream(sb.toString());
    } else if(type == XSBExportFileType.CSV_ZIP_TYPE){
      sb.append(".csv.zip");
      return new XSBZipFileStreamIO().createOutputStream(sb.toString(), exportDirectory);
    } else {
      sb.append(".json.zip");
      return new XSBZipFileStreamIO().createOutputStream(sb.toString(), exportDirectory);
    }
  }

}
