/*
 * An XSBException for rejected credentials that can also carry the host name involved, read back
 * through getHostName.
 */
package com.melrotra.dp.xsb.commons;

public class InvalidUserNamePasswordAuthException extends XSBException {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null when one of the first two constructors is used.
	 */
	private String hostName=null;
	
	public InvalidUserNamePasswordAuthException(String reason) {
		super(reason);
	}
	
	public InvalidUserNamePasswordAuthException(String reason, Throwable cause) {
		super (reason, cause);
	}

	/**
	 * A null literal as the second argument does not compile, since it matches both this and the
	 * (String, Throwable) constructor.
	 */
	public InvalidUserNamePasswordAuthException(String reason, String hostName) {
        super(reason);
        this.hostName = hostName;
    }

    public InvalidUserNamePasswordAuthException(String reason, String hostName,Throwable cause) {
        super(reason, cause);
        this.hostName = hostName;
    }

    public String getHostName() { return hostName;}

}
