/*
 * Assembles one page of report data into a ReportDataContentResource: it stores the content and
 * name, has ReportDataContentResourceLinks build links from the filter and paging arguments plus a
 * session id, then sets the page number from the paging strings. It is a Spring component whose
 * only state is the injected SecurityHelper, and each call works on freshly created objects.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.resource;

import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.persistence.dto.ReportDataDTO;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ReportDataContentResourceAssembler
 */
@Component
public class ReportDataContentResourceAssembler {

    /**
     * This field supplies the session id passed into every link build.
     */
    @Autowired
    private SecurityHelper securityHelper;

    /**
     * toResource
     * 
     * @param ctrlClass
     *            ctrlClass
     * @param name
     *            name
     * @param content
     *            content
     * @param filterType
     *            filterType
     * @param xsbFilterWithOps
     *            xsbFilterWithOps
     * @param pageStart
     *            pageStart
     * @param pageSize
     *            pageSize
     * @param reportDataType
     *            reportDataType
     * @return
     */
    public ReportDataContentResource toResource(final Class<?> ctrlClass, final String name, final List<Object> content,
            final String filterType, final XSBFilterWithOp[] xsbFilterWithOps, final String pageStart, final String pageSize,
            ReportDataDTO.ReportDataType reportDataType) {
        // A new resource and links object per call keeps calls from sharing state.
        final ReportDataContentResource reportContentResource = new ReportDataContentResource();
        final ReportDataContentResourceLinks reportDataContentResourceLinks = new ReportDataContentResourceLinks();
        reportContentResource.setContent(content);
        reportContentResource.setName(name);
        // The name is read back after setting it, and content.size() is the item count, so a null
        // content list throws here.
        reportDataContentResourceLinks.buildLinks(ctrlClass, reportContentResource.getName(), securityHelper.getSessionId(), filterType,
                xsbFilterWithOps, pageStart, pageSize, reportDataType, content.size());
        reportContentResource.setLinks(reportDataContentResourceLinks);
        // The page number is derived from the same pageStart and pageSize strings that the links
        // received.
        reportContentResource.setPageNum(pageStart, pageSize);
        return reportContentResource;
    }
}
