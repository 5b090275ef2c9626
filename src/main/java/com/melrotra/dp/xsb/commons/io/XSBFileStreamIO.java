package com.melrotra.dp.xsb.commons.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read or Write the XSB level output data with the file level : csv, json ...
 * 
 */
public class XSBFileStreamIO implements XSBStreamIO {

	@Override
	public InputStream createInputStream(String filePath) {
		// Any open failure, such as a missing file, a directory or an unreadable file, surfaces as
		// XSBFileNotFoundException.
		FileInputStream inputStream = null;
		try {
			// Create a stream with the input file path
			inputStream =  new FileInputStream(filePath);
		}
		catch(FileNotFoundException e) {
			throw new XSBFileNotFoundException(filePath,e);
		}
		return inputStream;
	}

	/**
	 * Create a new Outputstream instance based on a given filePath
	 */
	@Override
	public OutputStream createOutputStream(String filePath) {
		// There is no strict check for "file existed"; the file is created if missing,
		// and any existing file with the same name is overwritten.
		this.createNewFileIfNotExist(filePath); 
		try {
			// Opening truncates existing content; if the path is a directory, the failure becomes
			// XSBFileNotFoundException.
			return new FileOutputStream(filePath);
		}
		catch(FileNotFoundException e) {
			throw new XSBFileNotFoundException(filePath,e);
		}
	}
	
	/**
	 * To check if the file is existed or not
	 * @param filePath 				the path of the file
	 * @throws XSBFileNotFoundException  if the file is not existed
	 */
	void isFileExisted(String filePath) {
		// This throws instead of returning a boolean, so callers use it only as a precondition
		// check.
		File file = new File(filePath);
		if(!file.exists()) {
			throw new XSBFileNotFoundException(filePath);
		}
	}
	
	/**
	 * If the file is not existed, create the new one based on the given {@code filePath}
	 * 
	 * @param filePath the name of the file that would be created
	 * @throws XSBFileIOException if the new file could not be created
	 */
	void createNewFileIfNotExist(String filePath) {
		File file = new File(filePath);
		// A false result from createNewFile is ignored; only an IOException, e.g. a missing parent
		// directory, is reported.
		if(!file.exists()) {
			try {
				file.createNewFile();
			}
			catch (IOException e) {
				throw new XSBFileIOException(filePath, e);
			}
		}
	}
}
