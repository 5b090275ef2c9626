/*
 * NetappException subtype that takes its fully qualified class name as message, or a cause's
 * message when one is wrapped.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappAPILicenseException extends NetappException {

        private static final long serialVersionUID = 6530675397184194687L;

public NetappAPILicenseException() { super(NetappAPILicenseException.class.getName()); }

public NetappAPILicenseException(Throwable ex) {
        super(ex);
        }
        }
