/*
 * Exception whose only message parameter is the license name, set after the no-argument superclass
 * constructor runs.
 */
package com.melrotra.dp.xsb.api.endeavour.license.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLicenseNotExistException extends XSBException
{
	public XSBLicenseNotExistException(final String licenseName) 
    {
        super();
        
        final Object[] params = new Object[1];
        params[0] = licenseName;
        
        setParams(params);
    }
}
