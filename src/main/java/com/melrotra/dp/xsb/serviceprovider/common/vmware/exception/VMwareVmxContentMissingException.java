/*
 * Extends XSBException rather than VMwareException, so it holds no vCenter; only the implicit
 * no-argument constructor exists.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VMwareVmxContentMissingException extends XSBException {

    private static final long serialVersionUID = 3887254595914061337L;
    
}
