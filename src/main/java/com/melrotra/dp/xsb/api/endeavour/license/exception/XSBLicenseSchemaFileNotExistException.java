/*
 * Exception for a missing license schema file, with no cause and the license name as its only
 * message parameter.
 */
package com.melrotra.dp.xsb.api.endeavour.license.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLicenseSchemaFileNotExistException extends XSBException
{
    private static final long serialVersionUID = -2010839399158934085L;

    public XSBLicenseSchemaFileNotExistException(final String licenseName) 
    {
        super();
        
        // One-element array, so message formatting gets exactly one value: the license name.
        final Object[] params = new Object[1];
        params[0] = licenseName;
        
        setParams(params);
    }
}
