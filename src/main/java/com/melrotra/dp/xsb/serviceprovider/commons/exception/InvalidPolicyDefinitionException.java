package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * A policy whose definition (its spec, sources or sub-policies) cannot be used. Unchecked, as an
 * XSBException.
 */
public class InvalidPolicyDefinitionException extends XSBException {

    private static final long serialVersionUID = 1L;

    public InvalidPolicyDefinitionException(String message) {
        super(message);
    }
}
