/*
 * Exception that carries the missing license's name as its only message parameter.
 */
package com.melrotra.dp.xsb.service.license.client;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLicenseNotExistException extends XSBException {
    public XSBLicenseNotExistException(String licenseName){
        super();
        setParams(new Object[]{licenseName});
    }
}
