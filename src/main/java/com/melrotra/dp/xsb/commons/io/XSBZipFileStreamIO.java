package com.melrotra.dp.xsb.commons.io;

import com.melrotra.dp.xsb.commons.XSBNotSupportedException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Read or Write the XSB level output data with the file level : csv.zip, json.zip ...
 * 
 */
public class XSBZipFileStreamIO extends XSBFileStreamIO {

	/**
	 * Create a new InputStream instance based on a given filePath
	 */
	@Override
	public InputStream createInputStream(String filePath) {
		// Create a stream with the input file path
		ZipInputStream zInputStream = null;
        try {
        	zInputStream = new ZipInputStream(new FileInputStream(filePath.replaceAll(" ", "\\ ")));
        	// This positions the stream at the first entry, so reads return only its data; an
        	// empty archive reads as end of stream at once.
        	zInputStream.getNextEntry();
		} 
        catch (FileNotFoundException e) {
			throw new XSBFileNotFoundException(filePath,e);
		}
        catch (IOException e) {
			throw new XSBFileIOException(filePath,e);
		}
 		return zInputStream;	
	}

	/**
	 * to createOutputfile , we need the specified export directory and file name
	 */
	@Override
	public OutputStream createOutputStream(String filePath) {
		// The one-argument form always throws; callers must use the overload that takes the export
		// directory.
		throw new XSBNotSupportedException("Zip file need the specified export directory");
	}

	/* if we attempted to write the file into CSV Zip or JSON Zip, we need to have the extra information:exportDirectory */
	public OutputStream createOutputStream(String filePath, String exportDirectory) {
		OutputStream outputStream;
		this.createNewFileIfNotExist(filePath);
		ZipOutputStream outputZipStream = null;
		try {
			outputStream= new FileOutputStream(filePath);
			outputZipStream= new ZipOutputStream(outputStream);
			// The entry is named after the file path relative to the export directory, without the last extension
			ZipEntry entry = new ZipEntry(filePath.substring(exportDirectory.length(), filePath.lastIndexOf('.')));
			outputZipStream.putNextEntry(entry);
			// The stream is positioned inside the entry; the caller must close it to finish the
			// entry and the archive.
			return outputZipStream;
		} catch (FileNotFoundException e) {
			throw new XSBFileNotFoundException(filePath,e);
		} catch (IOException e) {
			throw new XSBFileIOException(filePath,e);
		}
	}
}
