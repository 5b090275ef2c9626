package com.melrotra.dp.xsb.commons.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The interface to read or write the XSB level output data with the specified 
 * file level : csv, json, csv.gz, json.gz ...
 * 
 */
public interface XSBStreamIO {
	/**
	 * Neither method declares IOException; failures surface as unchecked XSB exceptions.
	 */
	public InputStream createInputStream(String filePath);
	public OutputStream createOutputStream(String filePath);	
}
