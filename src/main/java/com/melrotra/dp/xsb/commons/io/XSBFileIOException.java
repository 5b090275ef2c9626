package com.melrotra.dp.xsb.commons.io;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.IOException;

/**
 *
 * Exception during File I/O Operations. Any I/O process via File System will throw this execption,
 * if exception happens. This exception will also 
 * catch traditional 'IOException' using the following constructor:
 * @see XSBFileIOException#XSBFileIOException(String, IOException)
 */
public class XSBFileIOException extends XSBException {

    private static final long serialVersionUID = 5421778153287521421L;

  /**
   * @param filePath the path of the file trying to access 
   *
   * @see XSBException#XSBException()
   */
    public XSBFileIOException(String filePath) {
    	super();
    	// The file path becomes the only parameter, at index 0, in both constructors.
    	Object[]  params = new Object[1];
    	params[0] = filePath;
    	setParams(params);
    }

  /**
   * @param filePath the path of the file trying to access
   * @param e the IOException that caused this exception
   */
    public XSBFileIOException(String filePath, IOException e) {
    	// The path and the IOException go to the superclass, and the path is also set as parameter
    	// 0.
    	super(filePath, e);
    	Object[]  params = new Object[1];
    	params[0] = filePath;
    	setParams(params);
    }
}
