package com.melrotra.dp.xsb.service.license;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * This class extends XSBException and it is used when the license file is empty.
 */
public class XSBEmptyLicenseFileException extends XSBException {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across recompiles that leave
	 * the fields unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a XSBEmptyLicenseFileException
	 */
	public XSBEmptyLicenseFileException ()
	{
		super();
		// Every constructor sets the translation flag right after the super call, which has to
		// come first. So each instance starts with translation marked done, whichever constructor
		// is used.
		super.setExcTranslationDone(true);
	}

	/**
     * Constructs a XSBEmptyLicenseFileException with the specified detail message.
     * A detail message is a String that describes this particular exception.
     * @param s the String that contains a detailed message
     */
	public XSBEmptyLicenseFileException(String s) 
	{
		super(s);
		super.setExcTranslationDone(true);
	}
	
	/**
     * Constructs a XSBEmptyLicenseFileException with the specified detail message
     * and cause.
     * <p>  Note that the detail message associated with cause is not automatically incorporated 
     * into this exception's detail message.
     * @param message the detail message (which is saved for later retrieval by the getMessage() 
     * method).
     * @param cause the cause (which is saved for later retrieval by the getCause() method). 
     * A null value is permitted, and indicates that the cause is nonexistent or unknown. 
     */
    public XSBEmptyLicenseFileException (String message, Throwable cause) {
		super(message, cause);
    	super.setExcTranslationDone(true);
    }
}
