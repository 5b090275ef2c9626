package com.melrotra.dp.xsb.commons.io;

import com.melrotra.dp.xsb.commons.XSBNotSupportedException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Read or Write the XSB level output data with the file level : csv.gz, json.gz ...
 * 
 */
public class XSBGZipFileStream extends XSBFileStreamIO {

	/**
	 * Create a new InputStream instance based on a given filePath
	 */
	@Override
	public InputStream createInputStream(String filePath) {
		// Create a stream with the input file path
		GZIPInputStream zInputStream = null;
        // FileNotFoundException must be caught before IOException, its superclass, to keep its own
        // exception type.
        try {
        	// The gzip header is read here, so a file that is not gzip fails immediately as
        	// XSBFileIOException.
        	zInputStream = new GZIPInputStream(new FileInputStream(filePath.replaceAll(" ", "\\ ")));
		} 
        catch (FileNotFoundException e) {
			throw new XSBFileNotFoundException(filePath,e);
		}
        catch (IOException e) {
			throw new XSBFileIOException(filePath,e);
		}
 		// Closing this stream also closes the underlying file stream.
 		return zInputStream;	
	}

	/**
	 * to creat a new output stream seems not supported or appropriate for GZIP File, so never use it 
	 */
	@Override
	public OutputStream createOutputStream(String filePath) {
		// Cannot create a new output stream.
		throw new XSBNotSupportedException();
	}

	/* Writing GZIP files is not supported, even with an export directory */
	public OutputStream createOutputStream(String filePath, String exportDirectory) {
		// Cannot create a new output stream.
		throw new XSBNotSupportedException();
	}

}
