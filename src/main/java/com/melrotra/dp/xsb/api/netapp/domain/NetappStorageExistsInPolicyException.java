/*
 * Signals that storage is still referenced by a policy. The message-and-cause constructor also
 * stores the cause itself as the only message parameter.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class NetappStorageExistsInPolicyException extends XSBException {
    private static final long serialVersionUID = 3842970461404116633L;

    public NetappStorageExistsInPolicyException() {
        super();
    }

    public NetappStorageExistsInPolicyException(String message, Throwable cause) {
        super(message, cause);
        super.setParams(new Object[]{cause});
    }

    public NetappStorageExistsInPolicyException(String message) {
        super(message);
    }
}
