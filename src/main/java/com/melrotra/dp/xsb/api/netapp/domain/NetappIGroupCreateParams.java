package com.melrotra.dp.xsb.api.netapp.domain;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * format of the json object expected for creating an Netapp iGroup
 * 
 */

// supports auto-mapping of attributes from json to this class
public class NetappIGroupCreateParams {

    // basic non blank validation for all string fields
    @Size(min = 1)
    @Pattern(regexp = "^(?=\\s*\\S).*$")
    @NotNull
    private String name;

    /**
     * Required and must contain at least one non-whitespace character, like name.
     */
    @Size(min = 1)
    @Pattern(regexp = "^(?=\\s*\\S).*$")
    @NotNull
    private String groupType;

    @Size(min = 1)
    @Pattern(regexp = "^(?=\\s*\\S).*$")
    private String osType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }
}
