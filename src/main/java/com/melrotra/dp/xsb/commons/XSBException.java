package com.melrotra.dp.xsb.commons;

/**
 * Unchecked base exception. Translation keys are built from the runtime class name, so every
 * subclass gets its own keys without overriding anything.
 */
public class XSBException  extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	// if NLS property file not exist or not legal  
	// a default title will show on GUI
	public static final String DEFAULT_TITLE_TRANSLATION_KEY = "EXCEPTION_TITLE_COMMON_DEFAULT";
	
	// This flag is used for the exception handler, if exception has already been translated no need translate it again !
	private boolean excTranslationDone = false;
	
	// For localized message dynamically load values
    private String localizedMessage;
    
    /**
     * Values for the localized message, stored and returned as the same array reference, not a
     * copy.
     */
    private Object[] params;

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

	/**
	 * default constructor
	 */
	public XSBException() {
		// Leaves localizedMessage null, so getLocalizedMessage returns null instead of falling
		// back to getMessage.
		super();
	}

	/**
	 * Constructs an exception with the given
	 * <code>message</code>
	 * 
	 * @param message
	 *            Exception message.
	 */
	public XSBException(String message ) {
		super(message);
		// The localized message starts out equal to the raw message; setLocalizedMessage may
		// replace it later.
		this.localizedMessage = message;
	}

	/**
	 * Constructs an exception with the given
	 * <code>message</code> and <code>cause</code>.
	 * 
	 * @param message
	 *            The exception message.
	 * @param cause
	 *            The root cause of this exception.
	 */
	public XSBException(String message, Throwable cause) {
		super(message, cause);
		this.localizedMessage = message;
	}
	
	/**
	 * Sets the localized detail message.
	 *
	 * @param localizedMessage the localized detail message
	 */
	public void setLocalizedMessage(String localizedMessage) {
		this.localizedMessage = localizedMessage;
	}
	
	 /**
     * Gets the description of the error in the locale-specific format.
     *
     * @return the localized detail message or {@code null}.
     */
    @Override
    public String getLocalizedMessage() {
        // Throwable.toString calls this method, so a replaced localized message also shows up
        // there.
        return localizedMessage;
    }
	
	public boolean isExcTranslationDone() {
		return excTranslationDone;
	}
	public void setExcTranslationDone( boolean excTranslationDone ) {
		this.excTranslationDone = excTranslationDone;		
	}

	/**
	 * For example, "com.melrotra.dp.xsb.commons.XSBFileAccessException.title".
	 */
	public String getTitleTranslationKey() {
		
		// use the exception class name as key by default
		return this.getClass().getName() + ".title";
	}
	
	public String getMessageTranslationKey() {
		
		return getDefaultMessageTranslationKey();
	}
	
	/**
	 * Final, so a subclass that overrides getMessageTranslationKey can still reach the class-name
	 * key.
	 */
	final protected String getDefaultMessageTranslationKey() {
		
		// return the exception class name
		return this.getClass().getName();
	}
	
}
