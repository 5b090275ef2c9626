package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.util.SortedList;

import java.util.List;

import org.springframework.stereotype.Component;

/**
*
* Assemble a JSON Categories Resource from list of ReportCategory
*
*/
@Component
public class ReportCategoriesResourceAssembler {


    /**
     * Convert list of reportCategory object to JSON Resource object including HATEOAS links
     * @param reportCategories entries of report with complete details
     * @param pageStart start position for paging
     * @param pageSize number of reports to display
     * @param sorters list of parameters to sort the data
     * @return
     */
    public ReportCategoriesResource toResource(List<ReportCategoryResource> reportCategories, Sorters sorters,
                                               String pageStart, String pageSize) {

        // Sorts only when sorters are given. Otherwise the entries keep the order they arrived in.
        ReportCategoriesResource resource = new ReportCategoriesResource();

        SortedList<ReportCategoryResource> reportSortedList = new SortedList<ReportCategoryResource>();
        if (sorters!=null) {
            reportSortedList.addComparator(sorters);
            reportSortedList.sort(reportCategories);
        }

        // Paging needs both pageStart and pageSize. If either is null, the whole list is returned.
        if (pageStart != null && pageSize != null) {
            List<ReportCategoryResource> pageEntries = reportSortedList.getPage(reportCategories, pageStart, pageSize);
            resource.setReportCategories(pageEntries);
        } else {
            resource.setReportCategories(reportCategories);
        }

        // Build up list of links.
        ReportCategoriesResourceLinks links = new ReportCategoriesResourceLinks();
        // The total passed is the size of the full list, not of the page. The next-page link needs
        // it to decide whether more entries remain.
        links.buildLinks(sorters, pageStart, pageSize, reportCategories.size());
        resource.setLinks(links);

        return resource;

    }

}
