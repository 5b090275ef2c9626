/*
 * Signals a badly formatted certificate and reports the "INVALID_XSB_CERTIFICATE_FORMAT"
 * translation key whichever constructor builds it.
 */
package com.melrotra.dp.xsb.commons;

public class InvalidXSBCertificateException extends XSBException {

	private static final long serialVersionUID = 3355735300100736191L;
	
	public InvalidXSBCertificateException(){
        super();
    }

    public InvalidXSBCertificateException(String reason){
        super(reason);
    }

    /**
     * The cause must not be null, because its message is read to become this exception's message.
     */
    public InvalidXSBCertificateException(Throwable cause){
        super(cause.getMessage(), cause);
    }

    public InvalidXSBCertificateException(String msg, Throwable cause){
        super(msg, cause);
    }
    
    @Override
    public String getMessageTranslationKey(){
    	return "INVALID_XSB_CERTIFICATE_FORMAT";
    }
}
