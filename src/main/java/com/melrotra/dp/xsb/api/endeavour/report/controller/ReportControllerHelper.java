/*
 * Exposes report operations to the report controllers by pairing calls to the reports service with
 * permission checks from Authorize. Every service call goes through a ReportsService taken fresh
 * from the injected factory. Reads are narrowed to READ-permitted reports through getReports,
 * which getCustomReports, getReportByName and getCategory all build on. Create, update, delete and
 * export-capability calls assert a permission on the target before or around the service call.
 * convertForCreateUpdate copies request values onto a ReportDetail that is then handed to
 * createReport or updateReport.
 */
package com.melrotra.dp.xsb.api.endeavour.report.controller;

import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBDuplicateReportNameException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidActionException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Path;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.report.domain.ReportDO;
import com.melrotra.dp.xsb.api.endeavour.report.resource.report.ReportCategoryResource;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.service.reports.ReportProperties;
import com.melrotra.dp.xsb.service.reports.ReportsService;
import com.melrotra.dp.xsb.service.reports.ReportsServiceFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ReportControllerHelper {

    /**
     * CREATE makes convertForCreateUpdate turn the source report into the parent of the copy being
     * built; UPDATE edits the report in place.
     */
    public enum CONVERT_TYPE { CREATE, UPDATE }
    /**
     * Set through the autowired setter below, so it stays null until injection and every method
     * that calls getService needs injection to have happened first.
     */
    private ReportsServiceFactory reportsServiceFactory = null;
    @Autowired
    private ReportCommonHelper reportCommonHelper;
    @Autowired
    @Qualifier("logMessageResource")
    private EnumResourceBundleMessageSource logMessageResource;
    @Autowired
    private Authorize authorize;

    private static final Logger logger = LoggerFactory.getLogger(ReportControllerHelper.class);

    public ReportsServiceFactory getReportsServiceFactory() {
        return reportsServiceFactory;
    }

    @Autowired
    public void setReportsServiceFactory(ReportsServiceFactory reportsServiceFactory) {
        this.reportsServiceFactory = reportsServiceFactory;
    }

    /**
     * Returns the full service list with no permission filtering; callers that face users go
     * through getReports instead.
     */
    public List<ReportDetail> getReportsFromService(){
        ReportsService reportService = reportsServiceFactory.getService();
        return reportService.getReports();
    }

    public List<ReportDetail> getReports(){
            return authorize.byReports(getReportsFromService(),Permission.READ);
    }

    /**
     * Lists the readable reports whose parent id equals reportId, for example every report with
     * parent 7 when reportId is 7; the result is empty when none match.
     */
    public List<ReportDetail> getCustomReports(Long reportId){
        List<ReportDetail> rds = getReports();
        List<ReportDetail> reportDetails = new ArrayList<ReportDetail>();
        for(ReportDetail rd : rds){
            // The null check must come first because the Long parent id is unboxed for the
            // comparison against the primitive long, which also makes this a numeric comparison
            // rather than an object identity check.
            if(rd.getReportParentId()!=null && rd.getReportParentId()==reportId.longValue()){
                reportDetails.add(rd);
            }
        }
        return reportDetails;
    }

    /**
     * Returns the first readable report whose name matches exactly, case included, or null when
     * there is none or the caller cannot read it.
     */
    public ReportDetail getReportByName(String name){
        List<ReportDetail> list = getReports();
        for(ReportDetail rd:list){
            if(rd.getReportName().equals(name))
                return rd;
        }
        return null;
    }

    public Long createReport(ReportDetail reportDetail){
        ReportsService reportService = reportsServiceFactory.getService();
        // The CREATE permission on the category and parent is asserted before the service is
        // touched.
        authorize.assertCategoryId(reportDetail.getReportCategory(),reportDetail.getReportParentId(),Permission.CREATE);
        Long retVal;
        try {
            retVal = reportService.createReport(reportDetail);
        } catch(XSBDuplicateRecordException e){
            // The existing report is looked up only to name its category in the error; when the
            // caller cannot read it, "n/a" is used instead.
            ReportDetail rd = getReportByName(reportDetail.getReportName());
            throw new XSBDuplicateReportNameException(reportDetail.getReportName(),rd!=null?rd.getReportCategoryDisplayName():"n/a");
        }
        // Runs only after a successful create, registering the new id under the report's category.
        authorize.authorizeReport(reportDetail.getReportCategory(),retVal);
        return retVal;
    }

    public void updateReport(ReportDetail reportDetail){
        authorize.assertReport(reportDetail, Permission.UPDATE);
        ReportsService reportService = reportsServiceFactory.getService();
        reportService.updateReport(reportDetail);
    }

    public void deleteReport(Long id){
        ReportsService reportService = reportsServiceFactory.getService();
        ReportDetail reportDetail = reportService.getReport(id);
        // Runs even when the id matched no report and reportDetail is null; the delete itself is
        // then skipped.
        authorize.assertReport(reportDetail,Permission.DELETE);
        if(reportDetail!=null){
            reportService.deleteReport(id);
        }
    }

    /**
     * For CREATE, the source report's id and name become the parent id and name, so copying report
     * 12 named "Sales" yields parent 12 "Sales" before the name is replaced. Null name or
     * description in reportDO leave the current values unchanged.
     */
    public void convertForCreateUpdate(ReportDetail reportDetail, ReportDO reportDO, CONVERT_TYPE type, Locale locale){
        if(type == CONVERT_TYPE.CREATE){
            reportDetail.setReportParentId(reportDetail.getId());
            reportDetail.setReportParentName(reportDetail.getReportName());
        }
        if(reportDO.getName()!=null){
            reportDetail.setReportName(reportDO.getName());
        }
        if(reportDO.getDescription()!=null){
            reportDetail.setReportComment(reportDO.getDescription());
        }

        // Parameter values are converted with the request locale before being set on the report.
        reportCommonHelper.convertAndSetParameters(reportDetail, reportDO.getParamValues(), locale);
    }

    /**
     * Builds one resource per distinct category name among top-level reports, from the unfiltered
     * service list. Each category is checked for READ or LIMITED permission instead, and the first
     * report seen for a name supplies the description and display name.
     */
    public List<ReportCategoryResource> getCategories(){
        ReportsService reportService = reportsServiceFactory.getService();
        List<ReportDetail> reportDetails =  reportService.getReports();
        List<ReportCategoryResource> reportCategoryResources = new ArrayList<ReportCategoryResource>();
        Set<String> categoryNames = new HashSet<String>();

        for(ReportDetail reportDetail: reportDetails){
            if (reportDetail.getReportParentId() == null) {
                String categoryName = reportDetail.getReportCategoryName();
                String category = reportDetail.getReportCategory();
                // Return a category if we haven't seen it before and the user has category or limited access on it
                if (!categoryNames.contains(categoryName) && ((authorize.byCategory(reportDetail.getReportCategory(), Permission.READ)) || (authorize.byCategory(category, Permission.LIMITED)))) {
                    categoryNames.add(categoryName);
                    ReportCategoryResource reportCategoryResource = new ReportCategoryResource();
                    reportCategoryResource.setDescription(reportDetail.getReportCategoryDescription());
                    reportCategoryResource.setName(reportDetail.getReportCategoryName());
                    reportCategoryResource.setDisplayName(reportDetail.getReportCategoryDisplayName());
                    reportCategoryResource.setRbacPath(Path.getCategoryPath(category));
                    reportCategoryResources.add(reportCategoryResource);
                }
            }
        }
        return reportCategoryResources;
    }

    /**
     * Matches categoryStr against the display names of readable top-level reports. The first match
     * sets the name from the display name and asserts READ on the category path; with no match, an
     * empty resource is returned.
     */
    public  ReportCategoryResource getCategory(String categoryStr) {

        List<ReportDetail> reportDetails =  getReports();
        ReportCategoryResource resource = new ReportCategoryResource();
        for(ReportDetail reportDetail: reportDetails){
            if(reportDetail.getReportParentId()==null){
                if (categoryStr.equals(reportDetail.getReportCategoryDisplayName())) {
                    resource.setDescription(reportDetail.getReportCategoryDescription());
                    resource.setName(reportDetail.getReportCategoryDisplayName());
                    String rbacPath = Path.getCategoryPath(reportDetail.getReportCategory());
                    authorize.assertCategory(rbacPath,Permission.READ);
                    resource.setRbacPath(rbacPath);
                    break;
                }
            }
        }
        return resource;
    }

    /**
     * Allowed action names are "run" and "download", compared exactly, so "Run" is rejected.
     */
    private final static Set<String> ACTIONS =  new HashSet<String>() {{
            add("run");add("download");}};

    public void validateAction(String action){
        if(!ACTIONS.contains(action)){
            throw new XSBInvalidActionException(action,"report");
        }
    }

    /**
     * Loads the report and asserts READ on it. A custom report is judged by its parent's name and
     * a top-level report by its own name, so a copy of "Sales" uses the properties of "Sales".
     */
    public boolean isStoreExportCapable(Long reportId){
        ReportsService reportService = reportsServiceFactory.getService();
        ReportDetail reportDetail = reportService.getReport(reportId);
        authorize.assertReport(reportDetail, Permission.READ);

        String parentName;
        if(reportDetail.getReportParentId()!=null){
            parentName = reportDetail.getReportParentName();
        } else {
            parentName = reportDetail.getReportName();
        }
        return isStoreExportCapable(parentName);
    }

    /**
     * Reports without stored properties count as not export-capable.
     */
    public boolean isStoreExportCapable(String parentReportName){
        ReportProperties props = reportCommonHelper.getReportProperties(parentReportName);
        if(props == null){
            return false;
        }
        return props.isExportOption();
    }
}
