/*
 * Named page of report rows on PageBaseResourceSupport; NON_NULL inclusion drops a null name or
 * content from the output.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.resource;

import com.melrotra.dp.xsb.api.endeavour.report.commons.PageBaseResourceSupport;
import java.util.List;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportDataContentResource extends PageBaseResourceSupport {
    private String name;
    /**
     * Rows are plain Objects, so Jackson writes each by its runtime type; an empty list still
     * appears as [].
     */
    private List<Object> content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Object> getContent() {
        return content;
    }

    public void setContent(List<Object> content) {
        this.content = content;
    }
}
