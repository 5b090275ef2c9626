package com.melrotra.dp.xsb.api.endeavour.report.commons.helper;

import com.melrotra.dp.xsb.api.commons.exception.ExceptionMessageTranslator;
import com.melrotra.dp.xsb.api.commons.filter.FilterType;
import com.melrotra.dp.xsb.api.commons.task.Task;
import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportMediaType;
import com.melrotra.dp.xsb.api.endeavour.report.commons.action.FileDownloader;
import com.melrotra.dp.xsb.api.endeavour.report.commons.async.AsyncExecutor;
import com.melrotra.dp.xsb.api.endeavour.report.commons.async.ReportAsyncTask;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidActionException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBInvalidExportTypeException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportInvalidParameterValueException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportInvalidSelectedParameterValueException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportParameterNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportParameterValueNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportUnSupportParameterTypeException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.messages.LogMessages;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.report.commons.resource.ReportActionResource;
import com.melrotra.dp.xsb.api.endeavour.report.commons.resource.ReportActionResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBInvalidValueException;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.reports.dto.ExportRequest;
import com.melrotra.dp.xsb.reports.dto.ParameterGroup;
import com.melrotra.dp.xsb.reports.dto.RenderOutput;
import com.melrotra.dp.xsb.reports.dto.ReportDataExportPrePostProcessSupport;
import com.melrotra.dp.xsb.reports.dto.ReportDataExportRequest;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.reports.ReportDataActionOption;
import com.melrotra.dp.xsb.service.reports.ReportDataType;
import com.melrotra.dp.xsb.service.reports.ReportProperties;
import com.melrotra.dp.xsb.service.reports.ReportTaskType;
import com.melrotra.dp.xsb.service.reports.ReportsService;
import com.melrotra.dp.xsb.service.reports.ReportsServiceFactory;
import com.melrotra.dp.xsb.service.reports.Utility;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestOperations;

/**
 * The Class ReportCommonHelper.
 */
@Component
public class ReportCommonHelper {
    
    /** The reports service factory. */
    @Autowired
    private ReportsServiceFactory reportsServiceFactory;
    
    /** The adhoc design home. */
    @Autowired
    @Value("#{reportsProps.adhocDesignHome}")
    private String adhocDesignHome;
    
    /** The adhoc docs directory. */
    @Autowired
    @Value("#{reportsProps.adhocDocsDirectory}")
    private String adhocDocsDirectory;
    
    /** The html home. */
    @Autowired
    @Value("#{reportsProps.htmlHome}")
    private String htmlHome;
    
    /** The catalog url. */
    @Autowired
    @Value("#{reportsProps.catalogUrl}")
    private String catalogUrl;
    
    /** The task handler. */
    @Autowired
    private TaskHandler taskHandler;
    
    /** The async executor. */
    @Autowired
    private AsyncExecutor asyncExecutor;
    
    /** The common log message resource. */
    @Autowired
    @Qualifier("logMessageResource")
    private EnumResourceBundleMessageSource commonLogMessageResource;

    /** The report action resource assembler. */
    @Autowired
    private ReportActionResourceAssembler reportActionResourceAssembler;

    /** The file downloader. */
    @Autowired
    private FileDownloader fileDownloader;

    /** The authorize. */
    @Autowired
    private Authorize authorize;
    
    /** The security helper. */
    @Autowired
    private SecurityHelper securityHelper;
    
    /** The translator. */
    @Autowired
    private Translator translator;
    
    /** The rest operations. */
    @Autowired
    private RestOperations restOperations;

    /** The cur path. */
    private final String curPath = System.getProperty("user.dir");

    /** The multi-selection error message. */
    private static final String MULTI_SELECTION_ERROR = "Multi-selection must specify list value.";

    /**
     * Sets the adhoc design home.
     *
     * @param adhocDesignHome the new adhoc design home
     */
    public void setAdhocDesignHome(String adhocDesignHome) {
        this.adhocDesignHome = adhocDesignHome;
    }

    /**
     * Sets the adhoc docs directory.
     *
     * @param adhocDocsDirectory the new adhoc docs directory
     */
    public void setAdhocDocsDirectory(String adhocDocsDirectory) {
        this.adhocDocsDirectory = adhocDocsDirectory;
    }

    /**
     * Sets the async executor.
     *
     * @param asyncExecutor the new async executor
     */
    public void setAsyncExecutor(AsyncExecutor asyncExecutor) {
        this.asyncExecutor = asyncExecutor;
    }

    /**
     * The Enum PARAMETER_TYPE.
     * 
     * Types of parameters for a report.
     */
    public static enum PARAMETER_TYPE {
		
		/** The parameter. */
		PARAMETER,
		/** The group parameter. */
		GROUP_PARAMETER
	};

    /** The Constant logger. */
    private static final Logger logger = LoggerFactory.getLogger(ReportCommonHelper.class);

    /**
     * Returns path to adhoc docs folder.
     *
     * @return the adhoc docs directory
     */
    public String getAdhocDocsDirectory() {
        // curPath is read once from user.dir when this bean is created. For example, "/opt/app"
        // and "docs" give "/opt/app/docs" on a system using '/'.
        return curPath + File.separatorChar + adhocDocsDirectory;
    }

    /**
     * Returns path to adhoc design folder.
     *
     * @return the adhoc design home
     */
    public String getAdhocDesignHome() {
        return curPath + File.separatorChar + adhocDesignHome;
    }

    /**
     * Gets the rest operations.
     *
     * @return the rest operations
     */
    public RestOperations getRestOperations() {
        return restOperations;
    }

    /**
     * Sets the rest operations.
     *
     * @param restOperations the new rest operations
     */
    public void setRestOperations(RestOperations restOperations) {
        this.restOperations = restOperations;
    }
    
    /**
	 * Gets the report detail.
	 *
	 * @param reportId the report id
	 * @return the report detail
	 */
    public ReportDetail getReportDetail(Long reportId, Locale locale) {
        return getReportDetail(reportId, locale, true);
    }
    
    /**
	 * Gets the report detail.
	 *
	 * @param reportId the report id
	 * @param rbac the rbac
	 * @return the report detail
	 */
    public ReportDetail getReportDetail(Long reportId, Locale locale, boolean rbac) {
        ReportDetail reportDetail = reportsServiceFactory.getService().getReport(reportId);

        if (null == reportDetail) {
            logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBReportNotExistException,
                    new Object[] { reportId.toString() }));
                throw new XSBReportNotExistException(reportId.longValue());
        }

        // Passing rbac as false skips the read-permission check completely.
        if (rbac) authorize.assertReport(reportDetail, Permission.READ);
        
        return reportDetail;
    }

    /**
     * Gets the report detail.
     *
     * @param reportIdStr the report id str
     * @return the report detail
     * @throws XSBReportNotExistException if the report id is not a number
     */
    public ReportDetail getReportDetail(String reportIdStr, Locale locale) {
        return getReportDetail(reportIdStr, locale, true);
    }
    
    /**
     * Gets the report detail.
     *
     * @param reportIdStr the report id str
     * @param rbac the rbac
     * @return the report detail
     * @throws XSBReportNotExistException if the report id is not a number
     */
    public ReportDetail getReportDetail(String reportIdStr, Locale locale, boolean rbac) {
        // A null or non-numeric id makes Long.parseLong throw NumberFormatException. That is
        // reported as a missing report, with the parse error kept as the cause.
        try {
            return getReportDetail(Long.parseLong(reportIdStr), locale, rbac);
        } catch (NumberFormatException nfe) {
            logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBReportNotExistException,
                    new Object[] { reportIdStr }));
                throw new XSBReportNotExistException(reportIdStr, nfe);
        }
    }

    /**
     * Update input params with selected values.
     *
     * @param reportDetail the report detail
     * @param inParams the in params
     * @param locale the locale
     * @return the list
     */
    private List<ReportParameter> convertReportParameters(ReportDetail reportDetail, Map<String, Object> inParams,
            Locale locale) {
        // This loads every parameter of the report and keeps only those that the report-parameter
        // filter passes before applying the input values.
        return convertReportParameters(reportDetail, inParams, filterReportParameter(getAllParameters(reportDetail)),
                locale);
    }

    /**
     * Convert report parameters.
     *
     * @param reportDetail the report detail
     * @param inParams the in params
     * @param reportParameters the report parameters
     * @param locale the locale
     * @return the list
     */
    private List<ReportParameter> convertReportParameters(ReportDetail reportDetail, Map<String, Object> inParams,
            List<ReportParameter> reportParameters, Locale locale) {

        Map<String, Object> params;
        // A null map is replaced by an empty one. A non-null map is the caller's own map and is
        // changed in place: defaults are added to it and matched names are removed from it.
        if (inParams == null) {
            params = new HashMap<String, Object>();
        } else {
            params = inParams;
        }

        List<ReportParameter> selectedReportParameters = ReportDetail.getSelectedReportParameters(reportDetail);

        // set selected value by report detail construct
        if (selectedReportParameters != null) {
            for (ReportParameter parameter : selectedReportParameters) {
                if (!params.containsKey(parameter.getName())) {
                    Map<Object, String> selectedValueMap = parameter.getSelectedValues();
                    if (selectedValueMap != null && selectedValueMap.size() > 0) {
                        for (java.util.Map.Entry<Object, String> entry : selectedValueMap.entrySet()) {
                            // Only names the caller did not supply get a default from the report's
                            // stored selection. When a parameter has several selected values, each
                            // put overwrites the last, so only the value visited last in the map's
                            // iteration order is kept.
                            params.put(parameter.getName(), entry.getKey());
                        }
                    }
                }
            }
        }

        if (reportParameters != null) {
            for (ReportParameter parameter : reportParameters) {

                if (params.containsKey(parameter.getName())) {
                    Object value = params.get(parameter.getName());

                    // A key present with a null value leaves the parameter's selection untouched,
                    // but the name is still removed from the map below.
                    if (value != null) {
                        Map<Object, String> map = new HashMap<Object, String>();
                        Map<Object, String> valueMap = parameter.getValues();

                        // A supplied value can only be resolved against a parameter that has a
                        // value list. Without one, the request fails instead of storing an
                        // unlabelled selection.
                        if (valueMap == null) {
                            logger.error(commonLogMessageResource.getMessage(locale,
                                    LogMessages.XSBReportParameterValueNotExistException, new Object[] {
                                            parameter.getName(), reportDetail.getId().toString() }));
                                throw new XSBReportParameterValueNotExistException(
                                    parameter.getName());
                        } else {
                            // A null allow-multiple flag counts as single-value. A multi-value
                            // parameter needs a List, and each element is converted and labelled
                            // separately.
                            if (parameter.getAllowMultipleValue() != null && parameter.getAllowMultipleValue()) {
                                if (value instanceof List<?>) {
                                    for (Object v : (List<?>) value) {
                                        Object key = Utility.getActualValue(parameter.getName(),
                                                parameter.getDataType(), v);
                                        // The label comes from the parameter's value list. A key
                                        // that is not in the list is still stored, with a null
                                        // label.
                                        map.put(key, valueMap.get(key));
                                    }
                                } else {
                                    throw new XSBException("Multi-selection must specify list value.");
                                }
                            } else {
                                Object key = Utility.getActualValue(parameter.getName(), parameter.getDataType(), value);
                                map.put(key, valueMap.get(key));
                            }
                        }

                        // This replaces any selection the parameter already had, including one set
                        // from the stored defaults above.
                        parameter.setSelectedValues(map);
                    }

                    // Consumed names are removed, so the caller's map ends up holding only the
                    // names that matched no report parameter.
                    params.remove(parameter.getName());
                }
            }
        }

        // The returned list is the same list that was passed in, with its parameters modified.
        return reportParameters;
    }

    /**
     * Order the cascading parameters based on group name and order.
     *
     * @param cascadingParameters the cascading parameters
     * @return the list
     */
    public static List<ReportParameter> sortCascadingParameters(List<ReportParameter> cascadingParameters) {
        return Utility.sortCascadingParameters(cascadingParameters);
    }

    public static List<ReportParameter> sortParameterByOrderIndex(List<ReportParameter> parameters) {
        List<ReportParameter> list = new ArrayList<ReportParameter>(parameters);
        // Collections.sort is stable, so parameters with equal order indexes keep their input
        // order. The sort runs on a copy in ascending order.
        Collections.sort(list, new Comparator<ReportParameter>() {

            @Override
            public int compare(ReportParameter arg0, ReportParameter arg1) {
                return arg0.getOrderIndex() - arg1.getOrderIndex();
            }
        });
        return list;
    }

    /**
     * Order the list of parameters based on group name and then by parameter
     * name.
     *
     * @param parameters the parameters
     * @return the list
     */
    public static List<ReportParameter> sortParameters(List<ReportParameter> parameters) {
        // The input list is copied, so the caller's list is never reordered.
        List<ReportParameter> list = new ArrayList<ReportParameter>(parameters);

        Set<String> parents = new HashSet<String>();
        List<ReportParameter> optionalGroups = new ArrayList<ReportParameter>();// optional
                                                                                // parameters
        // first arrange the optional group parameters
        for (ReportParameter param : list) {
            // A parameter belongs to an optional group when its group names a parent property.
            // That parent's name is collected so the parent can be moved along with its children.
            if (param.getParameterGroup() != null && param.getParameterGroup().getParentPropertyName() != null) {
                optionalGroups.add(param);
                parents.add(param.getParameterGroup().getParentPropertyName());
            }
        }

        // find the parents of optional group parameters
        for (ReportParameter param : list) {
            if (parents.contains(param.getName())) {
                optionalGroups.add(param);
            }
        }

        // Members of optional groups and their parents are taken out of the plain list and placed
        // after it.
        list.removeAll(optionalGroups);
        if (!optionalGroups.isEmpty()) {
            Collections.sort(optionalGroups, new Comparator<ReportParameter>() {
                @Override
                public int compare(ReportParameter o1, ReportParameter o2) {
                    String name1 = o1.getName();
                    // a parameter without group sorts before grouped ones
                    String group1 = new String(new byte[] { 0 });
                    String parent1 = null;
                    ParameterGroup pGroup1 = o1.getParameterGroup();
                    if (pGroup1 != null) {
                        group1 = pGroup1.getName();
                        parent1 = pGroup1.getParentPropertyName();
                    }

                    String name2 = o2.getName();
                    String group2 = new String(new byte[] { 0 });
                    String parent2 = null;
                    ParameterGroup pGroup2 = o2.getParameterGroup();
                    if (pGroup2 != null) {
                        group2 = pGroup2.getName();
                        parent2 = pGroup2.getParentPropertyName();
                    }

                    // A child is sorted under its parent's name, and a parent under its own name.
                    // Children "a" and "b" whose group parent is "mode" and the parameter "mode"
                    // therefore compare equal here. The tie is then broken by group name and then
                    // by parameter name.
                    String comp1 = parent1 == null ? name1 : parent1;
                    String comp2 = parent2 == null ? name2 : parent2;
                    int compare = comp1.compareTo(comp2);
                    if (compare == 0) {
                        compare = group1.compareTo(group2);
                    }

                    if (compare == 0) {
                        compare = name1.compareTo(name2);
                    }

                    return compare;
                }
            });
        }

        // order the params by group name and then parameter name
        if (!list.isEmpty()) {
            Collections.sort(list, new Comparator<ReportParameter>() {
                @Override
                public int compare(ReportParameter o1, ReportParameter o2) {
                    String name1 = o1.getName();
                    // a parameter without group sorts before grouped ones
                    String group1 = o1.getParameterGroup() == null ? new String(new byte[] { 0 }) : o1
                            .getParameterGroup().getName();
                    String name2 = o2.getName();
                    String group2 = o2.getParameterGroup() == null ? new String(new byte[] { 0 }) : o2
                            .getParameterGroup().getName();
                    // Plain parameters are ordered by group name first and parameter name second.
                    int compare = group1.compareTo(group2);
                    if (compare == 0) {
                        compare = name1.compareTo(name2);
                    }
                    return compare;
                }
            });
        }

        // The result lists the plain parameters first and then the optional-group block.
        List<ReportParameter> retVal = new ArrayList<ReportParameter>();
        retVal.addAll(list);
        retVal.addAll(optionalGroups);
        return retVal;
    }

    /**
     * Gets the selected cascading parameters of a report.
     *
     * @param reportIdStr the report id str
     * @param locale the locale
     * @return the selected cascading parameters
     */
    private List<ReportParameter> getSelectedCascadingParameters(String reportIdStr, Locale locale) {
        ReportDetail reportDetail = getReportDetail(reportIdStr, locale);
        return ReportDetail.getSelectedCascadingParameters(reportDetail);
    }

    public List<ReportParameter> getSelectedCascadingParameters(ReportDetail reportDetail, Locale locale) {
        return reportDetail.getReportSelectedCascadingParameters();
    }

    /**
     * Gets the selected cascading parameter.
     *
     * @param reportIdStr the report id str
     * @param parameterStr the parameter str
     * @param locale the locale
     * @return the selected cascading parameter
     */
    public ReportParameter getSelectedCascadingParameter(String reportIdStr, String parameterStr, Locale locale) {
        List<ReportParameter> selectedCascadingParameters = getSelectedCascadingParameters(reportIdStr, locale);
        // Names are compared exactly and case-sensitively, and the first match is returned.
        for (ReportParameter selectedCascadingParameter : selectedCascadingParameters) {
            if (selectedCascadingParameter.getName().equals(parameterStr)) {
                return selectedCascadingParameter;
            }
        }
        logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBReportParameterNotExistException,
                new Object[] { parameterStr, reportIdStr }));
        throw new XSBReportParameterNotExistException(parameterStr, reportIdStr);
    }

    /**
     * Gets the all parameters.
     *
     * @param reportDetail the report detail
     * @return the all parameters
     */
    public List<ReportParameter> getAllParameters(ReportDetail reportDetail) {
        ReportsService reportService = reportsServiceFactory.getService();
        return reportService.getReportParameters(reportDetail, securityHelper.getSessionId());
    }

    /**
     * Gets the all parameter groups.
     *
     * @param reportDetail the report detail
     * @return the all parameter groups
     */
    public List<ParameterGroup> getParameterGroups(ReportDetail reportDetail) {
        ReportsService reportService = reportsServiceFactory.getService();
        return reportService.getReportParameterGroups(reportDetail, securityHelper.getSessionId());
    }

    /**
     * Filter cascading parameter.
     *
     * @param reportParameters the report parameters
     * @return the list
     */
    public List<ReportParameter> filterCascadingParameter(List<ReportParameter> reportParameters) {
        return Utility.filterCascadingParameter(reportParameters);
    }

    /**
     * Filter report parameter.
     *
     * @param reportParameters the report parameters
     * @return the list
     */
    public List<ReportParameter> filterReportParameter(List<ReportParameter> reportParameters) {
        return Utility.filterReportParameter(reportParameters);
    }

    /**
     * Gets the child parameters.
     *
     * @param reportIdStr the report id str
     * @param parentParameters the parent parameters
     * @return the child parameters
     */
    private Map<Object, String> getChildParameters(String reportIdStr, List<ReportParameter> parentParameters,
            Locale locale) {
        ReportDetail reportDetail = getReportDetail(reportIdStr, locale);
        return getChildParameters(reportDetail, parentParameters);
    }

    /**
     * Gets the child parameters.
     *
     * @param reportDetail the report detail
     * @param parentParameters the parent parameters
     * @return the child parameters
     */
    private Map<Object, String> getChildParameters(ReportDetail reportDetail, List<ReportParameter> parentParameters) {
        ReportsService reportService = reportsServiceFactory.getService();
        return reportService.getChildParameters(reportDetail, parentParameters, securityHelper.getSessionId())
                .getValues();
    }

    /**
     * Gets the next cascading parameter value.
     *
     * @param reportDetail the report detail
     * @param parentParameters the parent parameters
     * @param selectedValue the selected value
     * @return the next cascading parameter value
     */
    private String getNextCascadingParameterValue(ReportDetail reportDetail, List<ReportParameter> parentParameters,
            Object selectedValue) {
        Map<Object, String> selectedValues = getChildParameters(reportDetail, parentParameters);
        return selectedValues.get(selectedValue);
    }

    /**
     * Gets the next cascading parameter values.
     *
     * @param reportDetail the report detail
     * @param parentParameters the parent parameters
     * @return the next cascading parameter values
     */
    private Map<Object, String> getNextCascadingParameterValues(ReportDetail reportDetail,
            List<ReportParameter> parentParameters) {
        return getChildParameters(reportDetail, parentParameters);
    }

    /**
     * Render.
     *
     * @param renderType the render type
     * @param reportInstanceDTO the report instance dto
     * @param urlString the url string
     * @return the render output
     */
    public RenderOutput render(ReportMediaType renderType, ReportInstanceDTO reportInstanceDTO, String urlString) {
        ReportsService reportsService = reportsServiceFactory.getService();
        return reportsService.renderReport(renderType.toString(), reportInstanceDTO, urlString);
    }

    /**
     * Submits an async task for the given task type.
     *
     * @param idStr the id str
     * @param inputMap the input map
     * @param ctrlClass the ctrl class
     * @param sessionId the session id
     * @param taskType the task type
     * @param exportFileType the export file type
     * @param filterType the filter type
     * @param filterWithOps the filter with ops
     * @param pageStart the page start
     * @param pageSize the page size
     * @param excTranslator the exc translator
     * @param exportPath the export path
     * @param locale the locale
     * @return the string
     */
    public String asyncTask(String idStr, Map<String, Object> inputMap, Class<?> ctrlClass, String sessionId,
            ReportTaskType taskType, XSBExportFileType exportFileType, String filterType,
            XSBFilterWithOp[] filterWithOps, String pageStart, String pageSize,
            ExceptionMessageTranslator excTranslator, String exportPath, Locale locale) {

        // verify that report_id exists
        getReportDetail(idStr, locale);

        final Task task = new Task();

        // Add task
        String taskId = taskHandler.createTask(task, sessionId);
        task.setId(taskId);

        // Running
        task.setStatus("RUNNING");
        // The same monitor is passed to the async task. Holding it around the RUNNING update means
        // no block in the task that synchronizes on it can run at the same time as this update.
        Object lock = new Object();
        String urlString = null;
        if (taskType == ReportTaskType.TASK_CATEGORY_RUN_REPORT || taskType == ReportTaskType.TASK_CATEGORY_RUN_REPORT_AND_EXPORT_DATA
                || taskType == ReportTaskType.TASK_CATEGORY_RUN_REPORT_AND_STORE_DATA
                || taskType == ReportTaskType.TASK_CATEGORY_RUN_REPORT_STORE_AND_EXPORT_DATA) {
            // String.replace changes every occurrence of "report" in the controller link, not only
            // the last path segment. A link ending in "/report" ends in "/reportInstance".
            urlString = WebMvcLinkBuilder.linkTo(ctrlClass).toString().replace("report", "reportInstance");
        } else if (taskType == ReportTaskType.TASK_CATEGORY_EXPORT_DATA) {
            // Export tasks switch an instance link to the data link. Any other task type leaves
            // urlString null.
            urlString = WebMvcLinkBuilder.linkTo(ctrlClass).toString().replace("reportInstance", "reportdata");
        }

        ReportAsyncTask reportAsyncTask = new ReportAsyncTask(idStr, inputMap, urlString, this, asyncExecutor,
                taskHandler, taskId, lock, sessionId, taskType, exportFileType, filterType, filterWithOps, pageStart,
                pageSize, excTranslator, exportPath, locale, authorize);
        synchronized (lock) {
            // The task is recorded as RUNNING before it is submitted, so a status query made right
            // after the id is returned never sees an earlier state.
            taskHandler.updateTask(task, sessionId);
        }

        // This returns as soon as the task is submitted. The result is fetched later through
        // getSyncResult using this id.
        asyncExecutor.submitTask(taskId, reportAsyncTask);
        return taskId;
    }

    /**
     * Gets the sync result of a task.
     *
     * @param taskId the task id
     * @return the sync result
     */
    public Object getSyncResult(String taskId) {
        return asyncExecutor.getSyncResult(taskId);
    }

    /**
     * Gets the html string.
     *
     * @param reportInstanceDTO the report instance dto
     * @param urlString the url string
     * @return the html string
     */
    public String getHtmlString(ReportInstanceDTO reportInstanceDTO, String urlString) {
        RenderOutput renderOutput = render(ReportMediaType.HTML_TYPE, reportInstanceDTO, urlString);
        return renderOutput.getOutput();
    }

    /**
     * Gets the image file.
     *
     * @param directory the directory
     * @param fileName the file name
     * @return the image file
     */
    public String getImageFile(String directory, String fileName) {
        // The result is built from the working directory, htmlHome, the directory and the file
        // name.
        String baseDir = curPath + File.separatorChar + htmlHome;
        String imageFile = baseDir + File.separatorChar + directory + File.separatorChar + fileName;
        Path basePath = Paths.get(baseDir).toAbsolutePath().normalize();
        Path imagePath = Paths.get(imageFile).toAbsolutePath().normalize();
        // normalize() resolves "..", so a directory or file name that climbs out of htmlHome is
        // rejected. For example, directory "../x" resolves outside the base. The string returned
        // is the un-normalized one.
        if (!imagePath.startsWith(basePath)) {
            throw new XSBException("Invalid image file path.");
        }
        return imageFile;
    }

    /**
     * Find report parameter value by report parameter name.
     *
     * @param reportDetail the report detail
     * @param parameterStr the parameter str
     * @return the report parameter
     */
    public ReportParameter findReportParameter(ReportDetail reportDetail, String parameterStr) {
        ReportParameter parameterFound = null;
        List<ReportParameter> reportParameters = getAllParameters(reportDetail);

        // The loop does not stop at a match, so if names repeat the last match is returned. Null
        // is returned when no name matches.
        for (ReportParameter parameter : reportParameters) {
            if (parameter.getName().equals(parameterStr)) {
                parameterFound = parameter;
            }
        }

        return parameterFound;
    }

    /**
     * Find cascading parameter by group and parameter name.
     *
     * @param reportDetail the report detail
     * @param groupName the group name
     * @param cascadingParameterName the cascading parameter name
     * @param locale the locale
     * @return the report parameter
     */
    public ReportParameter findCascadingParameter(ReportDetail reportDetail, String groupName,
            String cascadingParameterName, Locale locale) {
        List<ReportParameter> cascadingParameters = getAllParameters(reportDetail);

        for (ReportParameter parameter : cascadingParameters) {
            // A match needs the cascading flag plus exact group and parameter names. The error
            // reports the pair in its combined output form.
            if (parameter.isCascadingParameter()) {
                if (parameter.getCascadingGroupName().equals(groupName)) {
                    if (parameter.getName().equals(cascadingParameterName)) {
                        return parameter;
                    }
                }
            }
        }

        logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBReportParameterNotExistException,
                new Object[] { ReportCommonConstants.getCascadingParameterForOutput(groupName, cascadingParameterName),
                        reportDetail.getId().toString() }));
            throw new XSBReportParameterNotExistException(ReportCommonConstants.getCascadingParameterForOutput(
                    groupName, cascadingParameterName), reportDetail.getId().toString());
    }

    /**
     * Gets the cascading parameter values.
     *
     * @param reportIdStr the report id str
     * @param reportDetail the report detail
     * @param parameterStr the parameter str
     * @param valueId the value id
     * @param locale the locale
     * @return the cascading parameter values
     */
    public Map<Object, String> getCascadingParameterValues(String reportIdStr, ReportDetail reportDetail,
            String parameterStr, String valueId, Locale locale) {
        List<ReportParameter> cascadingParameters = filterCascadingParameter(getAllParameters(reportDetail));
        List<ReportParameter> sortedCascadingParameters = Utility.sortCascadingParameters(cascadingParameters);
        // valueId holds one value per cascade level, in level order, separated by colons. For
        // example, "a:b" gives "a" for the first level and "b" for the second. It must hold at
        // least as many values as there are levels before the requested parameter.
        String[] cascadingParameterValues = valueId.split(":");
        int cascadingParameterIndex = 0;

        int dotIndex = parameterStr.indexOf("-");
        if (dotIndex != -1) {
            String parameterName = parameterStr.substring(dotIndex + 1, parameterStr.length());
            String groupName = parameterStr.substring(0, dotIndex);
            List<ReportParameter> newSelectedParameters = new ArrayList<ReportParameter>();

            for (ReportParameter cascadingParameter : sortedCascadingParameters) {
                if (groupName.equals(cascadingParameter.getCascadingGroupName())) {
                    String selectedValue = null;
                    String label = null;
                    // The first level is labelled from its own value list. Each later level is
                    // labelled by asking the service for child values under the selections
                    // collected so far.
                    if (cascadingParameter.getCasacdingParameterIndex() == 0) {
                        selectedValue = cascadingParameterValues[cascadingParameterIndex];
                        Object value = getCascadingParameterActualValueFromString(cascadingParameter.getDataType(),
                                selectedValue);
                        label = cascadingParameter.getValues().get(value);
                    } else {
                        // On reaching the requested parameter, its options are computed from the
                        // earlier selections and returned. The first level is never returned this
                        // way, so asking for it ends in the not-exist exception after the loop.
                        if (cascadingParameter.getName().equals(parameterName)) {
                            return getNextCascadingParameterValues(reportDetail, newSelectedParameters);
                        } else {
                            selectedValue = cascadingParameterValues[cascadingParameterIndex];
                            Object value = getCascadingParameterActualValueFromString(cascadingParameter.getDataType(),
                                    selectedValue);
                            label = getNextCascadingParameterValue(reportDetail, newSelectedParameters, value);
                        }
                    }

                    // A level is accepted only when its value has a label. The value index
                    // advances only then, so the next level reads the next colon-separated value.
                    if (label != null) {
                        ReportParameter newSelectedParameter = new ReportParameter(cascadingParameter);
                        Map<Object, String> values = new HashMap<Object, String>();
                        // The key is the raw string from valueId, not the value converted by data
                        // type.
                        values.put(selectedValue, label);

                        newSelectedParameter.setValues(values);
                        newSelectedParameters.add(newSelectedParameter);
                        cascadingParameterIndex++;
                    } else {
                        throw new XSBReportInvalidSelectedParameterValueException(selectedValue,
                                cascadingParameter.getPromptText());
                    }
                }
            }
        }
        // This is reached when there is no hyphen, the group is unknown, or the named parameter is
        // not found in the group.
        logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBReportParameterNotExistException,
                new Object[] { parameterStr, reportIdStr }));

        throw new XSBReportParameterNotExistException(parameterStr, reportIdStr);
    }

    /**
     * Gets the cascading parameter actual value from string.
     *
     * @param dataType the data type
     * @param value the value
     * @return the cascading parameter actual value from string
     */
    public Object getCascadingParameterActualValueFromString(String dataType, String value) {
        // Every failure comes out as the unsupported-type exception carrying the original dataType
        // string. That covers parse errors, an unrecognised type, and the default branch, whose
        // exception is caught and wrapped again.
        ReportDataType reportDataType = ReportDataType.getType(dataType);

        try {
            switch (reportDataType) {
            case TYPE_BOOLEAN:
                // Any text other than "true" (case ignored) becomes false without an error.
                return Boolean.parseBoolean(value);
            case TYPE_DATE:
                // Date needs yyyy-[m]m-[d]d, Timestamp needs that date plus hh:mm:ss with optional
                // fractional seconds, and Time needs hh:mm:ss. Any other form throws and is
                // wrapped below.
                return Date.valueOf(value);
            case TYPE_DATE_TIME:
                return Timestamp.valueOf(value);
            case TYPE_DECIMAL:
                // The decimal passes through a double, so precision is limited to that of a
                // double. Input with more significant digits than a double holds is rounded.
                return BigDecimal.valueOf(Double.parseDouble(value));
            case TYPE_FLOAT:
                return Float.parseFloat(value);
            case TYPE_INTEGER:
                return Integer.parseInt(value);
            case TYPE_STRING:
                return value;
            case TYPE_TIME:
                return Time.valueOf(value);
            default:
                throw new XSBReportUnSupportParameterTypeException(reportDataType.name(), value);
            }
        } catch (Exception e) {
            throw new XSBReportUnSupportParameterTypeException(dataType, value, e);
        }
    }

    /**
     * Converts the given parameter values and sets them on the report detail.
     *
     * @param reportDetail the report detail
     * @param paramValues the param values
     * @param locale the locale
     */
    public void convertAndSetParameters(ReportDetail reportDetail, Map<String, Object> paramValues, Locale locale) {
        ReportsService service = reportsServiceFactory.getService();
        try {
            logger.debug("Report detail parameters langtype=" + reportDetail.getLangType());
            Utility.convertAndSetParameters(reportDetail, paramValues, service, securityHelper.getSessionId());
        } catch (XSBInvalidValueException e) {
            // An invalid input value is reported as a report-level exception with a localized
            // message. The original exception is kept as the cause.
            String message = commonLogMessageResource.getMessage(locale,
                    LogMessages.XSBReportInvalidParameterValueException, new Object[] {});
            throw new XSBReportInvalidParameterValueException(message, e);
        }
    }

    /**
     * Reports instance cleanup task.
     *
     * @param retentionDay the retention day
     * @param locale the locale
     */
    public void reportInstanceCleanupTask(int retentionDay, Locale locale) {
        ReportsService reportsService = reportsServiceFactory.getService();
        // The service's own cleanup runs first, and then the instance records older than the
        // cutoff are deleted.
        reportsService.cleanupTask(retentionDay);

        // The cutoff is now minus retentionDay days. With 7, every instance whose fileDate is more
        // than seven days old is deleted.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -retentionDay);

        final XSBFilterWithOp[] filterWithOps = new XSBFilterWithOp[1];
        filterWithOps[0] = new XSBFilterWithOp("fileDate", XSBFilterOperator.LESS_THAN.toString(), calendar.getTime());
        reportsServiceFactory.getService().deleteReportInstance(FilterType.ALL_STRING.toString(), filterWithOps);
    }

    /**
     * Run report.
     *
     * @param reportDetail the report detail
     * @param inputMap the input map
     * @param urlString the url string
     * @param locale the locale
     * @param sessionId the session id
     * @return the report instance dto
     */
    public ReportInstanceDTO runReport(ReportDetail reportDetail, Map<String, Object> inputMap, String urlString,
            Locale locale, String sessionId) {
        ReportsService reportsService = reportsServiceFactory.getService();
        // With no input, the report's default properties are applied and the customized detail
        // replaces the local reference. With input, the values are converted and set on the given
        // detail.
        if (null == inputMap) {
            reportDetail = ReportDetail.customizeProperties(reportDetail);
        } else {
            convertAndSetParameters(reportDetail, inputMap, locale);
        }

        String rptDoc = null;
        ReportInstanceDTO reportInstanceDTO;
        try {
            // The service returns the document location relative to the working directory, so it
            // is prefixed with curPath.
            rptDoc = curPath + File.separatorChar + reportsService.createReportDocument(reportDetail, sessionId);

            reportInstanceDTO = reportsService.createReportInstance(reportDetail, rptDoc);
            // Authorization runs after the instance has been created. If it throws, nothing is
            // returned, but the finally block still deletes the document.
            authorize.authorizeInstance(reportInstanceDTO);
        } finally {
            // This always runs. rptDoc is still null if document creation threw, and cleanupFile
            // then does nothing.
            cleanupFile(rptDoc);
        }

        return reportInstanceDTO;
    }

    /**
     * Cleanup file.
     *
     * @param rptDoc the rpt doc
     */
    private static void cleanupFile(String rptDoc) {
        if (rptDoc == null) {
            return;
        }
        // cleanup the temp report doc
        File file = new File(rptDoc);
        // Only a regular file is deleted. A missing path or a directory is left alone.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

	/**
	 * Export data.
	 *
	 * @param reportDataActionOption the report data action option
	 * @param reportInstanceDTO the report instance dto
	 * @param reportDetail the report detail
	 * @param locale the locale
	 * @param sessionId the session id
	 */
	public void exportData(ReportDataActionOption reportDataActionOption, ReportInstanceDTO reportInstanceDTO,
                           ReportDetail reportDetail, Locale locale, String sessionId) {
        if (reportDataActionOption != null && (reportDataActionOption.isExportData())) {
            exportData(reportInstanceDTO, reportDetail, locale, reportDataActionOption, sessionId);
        }
	}
    
    /**
     * Run report.
     *
     * @param reportIdStr the report id str
     * @param inputMap the input map
     * @param urlString the url string
     * @param reportDataActionOption the report data action option
     * @param locale the locale
     * @param sessionId the session id
     * @return the report instance dto
     */
    public ReportInstanceDTO runReport(String reportIdStr, Map<String, Object> inputMap, String urlString,
            ReportDataActionOption reportDataActionOption, Locale locale, String sessionId) {
        ReportsService reportsService = reportsServiceFactory.getService();

        ReportDetail reportDetail = getReportDetail(reportIdStr, locale);

        if (null == inputMap) {
            reportDetail = ReportDetail.customizeProperties(reportDetail);
        } else {
            convertAndSetParameters(reportDetail, inputMap, locale);
        }

        String rptDoc = null;
        ReportInstanceDTO reportInstanceDTO;
        try {
            // The document is created under the current security session, while the export below
            // uses the sessionId argument.
            rptDoc = curPath + File.separatorChar
                    + reportsService.createReportDocument(reportDetail, securityHelper.getSessionId());

            reportInstanceDTO = reportsService.createReportInstance(reportDetail, rptDoc);
            authorize.authorizeInstance(reportInstanceDTO);
        } finally {
            cleanupFile(rptDoc);
        }

        if (reportDataActionOption != null && (reportDataActionOption.isExportData())) {
            exportData(reportInstanceDTO, reportDetail, locale, reportDataActionOption, sessionId);
        }

        return reportInstanceDTO;
    }

    /**
     * Export data.
     *
     * @param dto the dto
     * @param reportDetail the report detail
     * @param locale the locale
     * @param options the options
     * @param sessionId the session id
     */
    private void exportData(ReportInstanceDTO dto, ReportDetail reportDetail, Locale locale,
            ReportDataActionOption options, String sessionId) {
        // The export directory and file type come from the caller's options and are the same for
        // every export request.
        String exportPath = options.getExportDirectory();
        String type = options.getType().toString();

        List<ReportDataExportRequest> exports = getExportDataFilters(dto, reportDetail, locale);
        // When no catalog URL is configured, a fixed local catalog address is used.
        String catalogUrl = this.catalogUrl == null ? "http://localhost:8082/api/endeavour/catalog" : this.catalogUrl;

        for (ReportDataExportRequest exportReq : exports) {
            // Each export file is named "<instance>_<object>". For example, instance "Daily" and
            // object "vm" give "Daily_vm".
            ExportRequest exportRequest = new ExportRequest(String.format("%s_%s", dto.getName(),
                    exportReq.getSupportedObjectName()), exportPath, type, exportReq.getJsonFilter());
            Object preProcessReturn = null;
            // Only requests implementing the pre/post support get the hooks. postProcess receives
            // whatever preProcess returned.
            if (exportReq instanceof ReportDataExportPrePostProcessSupport)
                preProcessReturn = ((ReportDataExportPrePostProcessSupport) exportReq).preProcess(exportRequest,
                        reportDetail, locale, sessionId);

            // Exports run one after another. If one throws, its postProcess and all remaining
            // exports are skipped.
            restExportData(catalogUrl, exportReq.getCatalogName(), exportReq.getSupportedObjectName(), exportRequest,
                    sessionId);

            if (exportReq instanceof ReportDataExportPrePostProcessSupport)
                ((ReportDataExportPrePostProcessSupport) exportReq).postProcess(exportRequest, reportDetail, locale,
                        preProcessReturn, sessionId);
        }
    }

    /**
     * Rest export data.
     *
     * @param catalogUrl the catalog url
     * @param catalogName the catalog name
     * @param supportedObjectName the supported object name
     * @param request the request
     * @param sessionId the session id
     * @return the string
     */
    private String restExportData(String catalogUrl, String catalogName, String supportedObjectName,
            ExportRequest request, String sessionId) {
        // The URL has the form "<catalogUrl>/<catalogName>/<object>?action=exportdata".
        String url = String.format("%s/%s/%s?action=exportdata", catalogUrl, catalogName, supportedObjectName);
        RestOperations template = getRestOperations();
        HttpEntity<ExportRequest> httpEntity = HttpUtil.getHttpRequestWithHeaders(request, sessionId);

        ResponseEntity<String> responseEntity = template.exchange(url, HttpMethod.POST, httpEntity, String.class);
        // The response body is returned, but the export loop does not use it.
        return responseEntity.getBody();

    }

    /**
     * get Export data filters.
     *
     * @param dto the dto
     * @param reportDetail the report detail
     * @param locale the locale
     * @return the export data filters
     */

    private List<ReportDataExportRequest> getExportDataFilters(ReportInstanceDTO dto, ReportDetail reportDetail,
            Locale locale) {
        ReportsService reportsService = reportsServiceFactory.getService();
        return reportsService.getExportDataFilters(dto.getName(), reportDetail);
    }

    /**
     * Gets the export file type.
     *
     * @param format the format
     * @return the export file type
     */
    public static XSBExportFileType getExportFileType(String format) {
        XSBExportFileType xsbExportFileType;
        // A null or unrecognised format raises the invalid-type exception. The exception carries
        // the UNKNOWN_TYPE name, not the format text that was given.
        if (format != null && (xsbExportFileType = XSBExportFileType.getXSBFileType(format)) != XSBExportFileType.UNKNOWN_TYPE) {
            return xsbExportFileType;
        }

        throw new XSBInvalidExportTypeException(XSBExportFileType.UNKNOWN_TYPE.toString());
    }

    /**
     * Gets the export path.
     *
     * @param inputMap the input map
     * @return the export path
     */
    public static String getExportPath(Map<String, Object> inputMap) {
        // The value must be a String, or the cast fails. An empty string is treated like an absent
        // key and gives null.
        if (inputMap.containsKey("exportPath")) {
            String retVal = (String) inputMap.get("exportPath");
            if (retVal == null || retVal.isEmpty()) {
                return null;
            }
            return retVal;
        }

        return null;
    }

    /**
     * Checks if is export option.
     *
     * @param requestMap the request map
     * @return true, if is export option
     */
    public static boolean isExportOption(Map<String, Object> requestMap) {
        if (requestMap.containsKey("export")) {
            // toString() means both a Boolean true and the text "TRUE" count. A key that is
            // present with a null value throws.
            if (requestMap.get("export").toString().equalsIgnoreCase("true")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if is store option.
     *
     * @param requestMap the request map
     * @return true, if is store option
     */
    public static boolean isStoreOption(Map<String, Object> requestMap) {
        if (requestMap.containsKey("store")) {
            // This follows the same rule as the export flag: a value whose text equals "true",
            // case ignored, counts.
            if (requestMap.get("store").toString().equalsIgnoreCase("true")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Read format param from request.
     *
     * @param requestMap the request map
     * @return the xSB export file type
     */
    public static XSBExportFileType readFormatParamFromRequest(Map<String, Object> requestMap) {
        Object format = requestMap.get("format");
        // Unlike getExportFileType, an absent format gives null instead of an exception.
        if (null == format) {
            return null;
        }

        return getExportFileType(format.toString());
    }

    /**
     * Report action resource assembler.
     *
     * @param ctrlClass the ctrl class
     * @param ctlrName the ctlr name
     * @param taskId the task id
     * @return the report action resource
     */
    public ReportActionResource reportActionResourceAssembler(Class<?> ctrlClass, String ctlrName, String taskId) {
        return reportActionResourceAssembler.toResource(ctrlClass, ctlrName, taskId);
    }

    /**
     * Action handler.
     *
     * @param ctrlClass the ctrl class
     * @param idStr the id str
     * @param inputMap the input map
     * @param action the action
     * @param filterType the filter type
     * @param filterWithOps the filter with ops
     * @param pageStart the page start
     * @param pageSize the page size
     * @param sessionId the session id
     * @param excTranslator the exc translator
     * @param response the response
     * @param locale the locale
     * @return the string
     */
    public String actionHandler(Class<?> ctrlClass, String idStr, Map<String, Object> inputMap, String action,
            String filterType, XSBFilterWithOp[] filterWithOps, String pageStart, String pageSize, String sessionId,
            ExceptionMessageTranslator excTranslator, HttpServletResponse response, Locale locale) {
        String taskId = null;
        // Only the export-data action is accepted here. Every other action is logged and rejected.
        ReportTaskType taskType = ReportTaskType.getReportTaskType(action);
        if (taskType == ReportTaskType.TASK_CATEGORY_EXPORT_DATA) {
            // For export, the input map must contain "format". An unknown format raises the
            // invalid-type exception before any task is created.
            XSBExportFileType type = getExportFileType(inputMap.get("format").toString());
            String exportPath = getExportPath(inputMap);

            taskId = asyncTask(idStr, inputMap, ctrlClass, sessionId, taskType, type, filterType, filterWithOps,
                    pageStart, pageSize, ExceptionMessageTranslator.from(translator), exportPath, locale);
            return taskId;
        }
        
        logger.error(commonLogMessageResource.getMessage(locale, LogMessages.XSBInvalidActionException,
                new Object[] { action, "report" }));
        throw new XSBInvalidActionException(action, "report");

    }

    /**
     * Convert.
     *
     * @param filterType the filter type
     * @param filter the filter
     * @return the xSB filter with op[]
     */
    public XSBFilterWithOp[] convert(String filterType, String filter) {
        FilterWithOp[] filterWithOps = null;

        // A null filter gives an empty filter array without any validation. The filter type is
        // checked only when a filter is present.
        if (filter != null) {
            FilterType.validate(filterType, filter);
            filterWithOps = FilterWithOp.deSerialize(filter);
        } else {
            filterWithOps = new FilterWithOp[0];
        }

        return FilterWithOp.convertToXSBFilterOp(filterWithOps);
    }

    /**
     * Gets the report properties.
     *
     * @param reportName the report name
     * @return the report properties
     */
    public ReportProperties getReportProperties(String reportName) {
        return reportsServiceFactory.getService().getReportProperties(reportName);
    }

    /**
     * Gets the default export path.
     *
     * @return the default export path
     */
    public String getDefaultExportPath() {
        return reportsServiceFactory.getService().getDefaultExportPath();
    }

    /**
     * Gets the catalog url.
     *
     * @return the catalog url
     */
    public String getCatalogUrl() {
        return catalogUrl;
    }

    /**
     * Sets the catalog url.
     *
     * @param catalogUrl the new catalog url
     */
    public void setCatalogUrl(String catalogUrl) {
        this.catalogUrl = catalogUrl;
    }

}
