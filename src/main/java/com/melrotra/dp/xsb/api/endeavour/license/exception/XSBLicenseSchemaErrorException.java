/*
 * Exception for a license schema error that wraps the underlying cause and records the license
 * name as its only message parameter.
 */
package com.melrotra.dp.xsb.api.endeavour.license.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLicenseSchemaErrorException extends XSBException
{
    private static final long serialVersionUID = -4735132647174355549L;

    public XSBLicenseSchemaErrorException(final String licenseName, final Exception e) 
    {
        // The cause must not be null, because its localized message is read here to become this
        // exception's message.
        super(e.getLocalizedMessage(), e);
        
        final Object[] params = new Object[1];
        params[0] = licenseName;
        
        setParams(params);
    }
}
