package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.filter.FilterType;
import com.melrotra.dp.xsb.api.commons.util.SortedList;
import com.melrotra.dp.xsb.commons.XSBFilterBooleanType;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.restclient.filter.FilterBooleanType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resource assembler for list of @{link Report} resources. It filters, embeds, sorts and assembly @{link Report} collection resource based on given parameters values. E.g. filter to run with query parameter to return list of reports information.
 *
 */
@Component
public class ReportsResourceAssembler {

    @Autowired
    private ReportResourceAssembler reportResourceAssembler;

    /**
     * Entries are rebuilt on every checkChildren call, so ids from earlier calls do not stay in
     * the map. A later entry with the same id overwrites the earlier one.
     */
    private Map<Long, String> displayNameCache = new HashMap<Long, String>();

    /**
     * To return ReportsResource which is list of reports
     *
     * @param reportDetails  list of report information
     * @param filterType     value of filter name
     * @param xsbFilterWithOps       filter for report query parameters
     * @param sorters        sorter for report query parameters
     * @param pageStart      pageStart value for report query parameters
     * @param pageSize       pageSize value for report query parameters
     * @param embed          embed value for report query parameters
     * @param locale         locale value for locale query parameters
     * @return
     */
    public ReportsResource toResource(List<ReportDetail> reportDetails,
                                      String filterType, XSBFilterWithOp[] xsbFilterWithOps, Sorters sorters,
                                      String pageStart, String pageSize, Embed embed, Locale locale) {
        // The steps run in order: mark children, filter, build resources without parameters, sort,
        // page, embed, then build links. The total is counted after filtering and before paging.
        ReportsResource resource = new ReportsResource();
        List<ReportResource> resources = new LinkedList<ReportResource>();
        List<ReportDetail> selectedList = new LinkedList<ReportDetail>();
        // Calculate hasChildren for each reportDetail
        checkChildren(reportDetails);
        // filter
        if (filterType == null && xsbFilterWithOps.length == 0) {
            // no filter: take all given reports
            selectedList = reportDetails;
        } else {
            // get filter values
            XSBFilterBooleanType filterCustomReport = XSBFilterWithOp.isPropertyTrue(
                    xsbFilterWithOps, "custom");
            String filterCategory = (String) XSBFilterWithOp
                    .getFilterOpValue(xsbFilterWithOps, "category");
            String filterParentId = (String) XSBFilterWithOp
                    .getFilterOpValue(xsbFilterWithOps, "parentId");
            // In the "all" type without a category, the custom flag selects custom (true) or
            // canned (false) reports. Without the flag, only custom reports whose parentId equals
            // the filter value are kept. With neither, nothing is selected.
            if (FilterType.isAllType(filterType)) {
                // case all
                if (FilterBooleanType.isNull(filterCategory)) {
                    // filter_category is null
                    for (ReportDetail reportDetail : reportDetails) {
                        if (XSBFilterBooleanType.isTrue(filterCustomReport)
                                && reportDetail.getReportParentId() != null
                                || (XSBFilterBooleanType.isFalse(filterCustomReport) && reportDetail
                                .getReportParentId() == null)) {
                            // custom report or canned report
                            selectedList.add(reportDetail);
                        } else if ((XSBFilterBooleanType.isNull(filterCustomReport) && filterParentId != null)
                                && (reportDetail.getReportParentId() != null && reportDetail
                                .getReportParentId().toString()
                                .equals(filterParentId))) {
                            // filter contains parentId
                            selectedList.add(reportDetail);
                        }
                    }
                } else {
                    // filter_category is not null
                    for (ReportDetail reportDetail : reportDetails) {
                        // getReportCategoryName() must not be null for any report, because it is
                        // compared directly here.
                        if (reportDetail.getReportCategoryName().equals(
                                filterCategory)) {
                            // match category
                            if (XSBFilterBooleanType.isNull(filterCustomReport)) {
                                selectedList.add(reportDetail);
                            } else if (XSBFilterBooleanType.isTrue(filterCustomReport)
                                    && reportDetail.getReportParentId() != null
                                    || (XSBFilterBooleanType
                                    .isFalse(filterCustomReport) && reportDetail
                                    .getReportParentId() == null)) {
                                selectedList.add(reportDetail);
                            }
                        }
                    }
                }
            } else {
                // filter type other than all
                for (ReportDetail reportDetail : reportDetails) {
                    // In types other than "all", a category match and a custom-flag match are ORed
                    // together. With no category and no custom flag, nothing is selected.
                    if (FilterBooleanType.isNull(filterCategory)) {
                        // filter_category is null
                        if (XSBFilterBooleanType.isTrue(filterCustomReport)
                                && reportDetail.getReportParentId() != null
                                || (XSBFilterBooleanType.isFalse(filterCustomReport) && reportDetail
                                .getReportParentId() == null)) {
                            selectedList.add(reportDetail);
                        }
                    } else {
                        // filter_category is not null
                        if (reportDetail.getReportCategoryName().equals(
                                filterCategory)) {
                            // match category
                            selectedList.add(reportDetail);
                        } else if (XSBFilterBooleanType.isTrue(filterCustomReport)
                                && reportDetail.getReportParentId() != null
                                || (XSBFilterBooleanType
                                .isFalse(filterCustomReport) && reportDetail
                                .getReportParentId() == null)) {
                            selectedList.add(reportDetail);
                        }
                    }
                }
            }
        }
        for (ReportDetail reportDetail : selectedList) {
            resources.add(reportResourceAssembler.toResource(reportDetail,
                    false, locale));
        }
        // sort
        SortedList<ReportResource> reportSortedList = new SortedList<ReportResource>();
        // Without sorters, resources stay in the order they were filtered.
        if (sorters != null) {
            reportSortedList.addComparator(sorters);
            reportSortedList.sort(resources);
        }

        // paging
        List<ReportResource> pageEntries;
        if (pageStart != null && pageSize != null) {
            int intPageSize = Integer.parseInt(pageSize);
            int intPageStart = Integer.parseInt(pageStart);
            // The page number is 1-based and derived from the offset: pageStart 20 with pageSize
            // 10 gives page 3. A pageSize of 0 throws ArithmeticException, and non-numeric values
            // throw NumberFormatException.
            resource.setPage(intPageStart / intPageSize + 1);
            pageEntries = reportSortedList.getPage(resources, pageStart, pageSize);
        } else {
            pageEntries = resources;
        }

        // embed
        if (embed != null && embed.size() > 0) {
            for (ReportResource reportResource : pageEntries) {
                reportResourceAssembler.embedResource(reportResource, embed, false,
                        locale);
            }
        }

        resource.setReports(pageEntries);
        // The total counts all filtered reports, not only those on this page.
        resource.setTotal(resources.size());

        // custom links related
        ReportsResourceLinks links = new ReportsResourceLinks();
        links.buildLinks(filterType, xsbFilterWithOps, sorters, pageStart, pageSize,
                embed, resources.size(), pageEntries.size());
        resource.setLinks(links);
        return resource;
    }

    /**
     * Method that checks children for given reportDetail. If report has
     * child(ren), hasChildren field is set to true, otherwise it is left as is.
     * Custom reports get the display name of their parent.
     *
     * @param reports
     */
    public synchronized void checkChildren(List<ReportDetail> reports) {
        // A null list is left alone. hasChildren is only ever set to true, never reset. Custom
        // reports whose parent is missing from the list get a null parent
        // display name.
        if (reports == null)
            return;
        // The cache is filled before the loops, so a parent that appears later in the list is
        // still found.
        buildDisplayNameCache(reports);
        // Each parent id is recorded once, even if several custom reports share it.
        List<Long> parent = new ArrayList<Long>();
        for (ReportDetail report : reports) {
            if (report.getReportParentId() != null
                    && !parent.contains(report.getReportParentId())) {
                parent.add(report.getReportParentId());
            }
        }

        for (ReportDetail report : reports) {
            if (report.getReportParentId() == null) {
                if (parent.contains(report.getId()))
                    report.setHasChildren(true);
            } else {
                report.setReportParentDisplayName(getDisplayNameFromCache(report
                        .getReportParentId()));
            }
        }
    }

    private String getDisplayNameFromCache(Long id) {
        if (displayNameCache.containsKey(id)) {
            return displayNameCache.get(id);
        } else {
            return null;
        }
    }

    private void buildDisplayNameCache(List<ReportDetail> reportDetails) {
        displayNameCache.clear();
        for (ReportDetail reportDetail : reportDetails) {
            displayNameCache.put(reportDetail.getId(),
                    reportDetail.getReportDisplayName());
        }
    }

}
