package com.melrotra.dp.xsb.api.netapp.domain;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * format of the json object expected for add/remove initiator to/from an Netapp
 * iGroup.
 * 
 */

// supports auto-mapping of attributes from json to this class
public class NetappIGroupInitiatorParams {

    // basic non blank validation for all string fields
    @Size(min = 1)
    @Pattern(regexp = "^(?=\\s*\\S).*$")
    @NotNull
    private String initiator;

    /**
     * A primitive boolean, so when the JSON omits it, it reads as false and is never null.
     */
    private boolean force;

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
