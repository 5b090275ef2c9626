/*
 * Exception type for this policy spec package that adds no behaviour to PolicySpecException; each
 * constructor passes its arguments unchanged to the matching superclass constructor.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.catalog.netapp;

import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpecException;

import org.springframework.context.support.ResourceBundleMessageSource;

public class PolicySpecSampleException extends PolicySpecException {


    /**
     * Fixed so serialized instances stay compatible with this class across recompiles.
     */
    private static final long serialVersionUID = 6947234037022237889L;

    public PolicySpecSampleException(String reason) {
        super(reason);
    }

    public PolicySpecSampleException(String stringMessageId, ResourceBundleMessageSource messageResource, Throwable e) {
        super(stringMessageId, messageResource, e);
    }
}
