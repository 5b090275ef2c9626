package com.melrotra.dp.xsb.commons.io;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.FileNotFoundException;

/**
 *
 * Exception thrown when a file cannot be found during File I/O Operations. This exception will also 
 * wrap traditional 'FileNotFoundException' using the following constructor:
 * @see XSBFileNotFoundException#XSBFileNotFoundException(String, FileNotFoundException)
 */
public class XSBFileNotFoundException extends XSBException {

    private static final long serialVersionUID = 5421778153287521421L;

  /**
   * @param filePath the path of the file trying to access 
   *
   * @see XSBException#XSBException()
   */
    public XSBFileNotFoundException(String filePath) {
    	super();
    	// The file path becomes the only parameter, at index 0, in both constructors.
    	Object[]  params = new Object[1];
    	params[0] = filePath;
    	setParams(params);
    }

  /**
   * @param filePath the path of the file trying to access
   * @param e the FileNotFoundException that caused this exception
   */
    public XSBFileNotFoundException(String filePath, FileNotFoundException e) {
    	// The path and the FileNotFoundException go to the superclass, and the path is also set as
    	// parameter 0.
    	super(filePath, e);
    	Object[]  params = new Object[1];
    	params[0] = filePath;
    	setParams(params);
    }
}
