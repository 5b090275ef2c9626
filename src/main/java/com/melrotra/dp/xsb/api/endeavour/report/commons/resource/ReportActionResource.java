/*
 * Response body with one location string beside the links from BaseResourceSupport; Jackson leaves
 * out any null property, so an unset location is not written.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.resource;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportActionResource extends BaseResourceSupport {
    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
