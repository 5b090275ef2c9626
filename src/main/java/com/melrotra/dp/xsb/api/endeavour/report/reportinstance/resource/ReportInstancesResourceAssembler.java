/*
 * Builds the paged collection resource for report instances. Each DTO is converted by the
 * single-instance assembler using the request locale. When an embed is requested, related data is
 * embedded into every converted item. The page number is derived from the offset and page size,
 * and navigation links are built from the filter, sorters, paging strings and the item count.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.resource;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReportInstancesResourceAssembler {

    @Autowired
    private ReportInstanceResourceAssembler reportInstanceResourceAssembler;

    /**
     * Build entity ReportInstancesResource from DTO
     * 
     * @param reportInstanceDTOs
     * @param filterType
     * @param xsbFilterWithOps
     * @param sorters
     * @param pageStart
     * @param pageSize
     * @param embed
     * @param locale
     * @return Resource
     */
    public ReportInstancesResource toResource(List<ReportInstanceDTO> reportInstanceDTOs, String filterType,
            XSBFilterWithOp[] xsbFilterWithOps, Sorters sorters, String pageStart, String pageSize, Embed embed, Locale locale) {

        ReportInstancesResource resource = new ReportInstancesResource();
        List<ReportInstanceResource> reportInstanceResources = new LinkedList<ReportInstanceResource>();
        for (ReportInstanceDTO reportInstanceDTO : reportInstanceDTOs) {
            reportInstanceResources.add(reportInstanceResourceAssembler.toResource(reportInstanceDTO, locale));
        }

        // Embedding runs only for a non-null, non-empty embed, after all items exist, so each item
        // is handled by the same shared assembler.
        if (embed != null && embed.size() > 0) {
            for (ReportInstanceResource reportResource : reportInstanceResources) {
                reportInstanceResourceAssembler.embedResource(reportResource, embed, null);
            }
        }

        resource.setReportInstances(reportInstanceResources);

        // A missing offset counts as 0, so the first page is reported; a non-numeric offset makes
        // parseInt throw NumberFormatException.
        int pageStartValue = 0;
        if (pageStart != null) {
            pageStartValue = Integer.parseInt(pageStart);
        }

        // The page is one-based and uses integer division: offset 25 with size 10 gives 25/10+1 =
        // 3. A size of "0" throws ArithmeticException.
        if (pageSize != null) {
            int pageSizeValue = Integer.parseInt(pageSize);
            resource.setPage((pageStartValue / pageSizeValue) + 1);
        }
        else {
            resource.setPage(1);
        }

        // The links receive the raw paging strings and no embed, with the item count of this page.
        ReportInstancesResourceLinks links = new ReportInstancesResourceLinks();

        /* pageStart is 0 based offset */
        links.buildLinks(filterType, xsbFilterWithOps, sorters, pageStart, pageSize, /* embed */null, reportInstanceResources.size());

        resource.setLinks(links);
        resource.setReportInstances(reportInstanceResources);
        return resource;
    }

}
