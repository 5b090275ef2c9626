/*
 * Reads the parameter definitions of a BIRT report design, given as a file path or as a design
 * handle, and turns them into ReportParameter and ParameterGroup objects. Every public query runs
 * the same sequence: build an engine through the factory, open the design as a runnable, create a
 * parameter-definition task with the current locale, apply the session's data source credentials,
 * run a private converter, then close the task and destroy the engine in a finally block. The
 * private helpers read the engine, runnable and task from instance fields set by that sequence, so
 * they only work between setup and cleanup. Cascading groups get positional handling: parameters
 * are ordered by their slot position, and a child's choices are fetched by passing the parents'
 * first values back to the engine.
 */
package com.melrotra.dp.xsb.reports.helper.birt.impl;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.dto.ParameterGroup;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.reports.helper.birt.impl.messages.LogMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterDefnBase;
import org.eclipse.birt.report.engine.api.IParameterSelectionChoice;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IScalarParameterDefn;
import org.eclipse.birt.report.model.api.CascadingParameterGroupHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ParameterGroupHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This Responsible to get report parameters for Report
 * 
 */
public class BirtReportParameters {
    /**
     * Logs through SLF4J; the messages that go through the EnumMessageSource are looked up in the
     * current locale first.
     */
    private static final Logger                           logger        = LoggerFactory
                                                                                .getLogger(BirtReportParameters.class);
    /**
     * Must be set through setMessages before a query reaches an empty design or a default-value
     * fallback, because those paths call it without a null check.
     */
    private EnumMessageSource messages;
    /**
     * Engine, task and runnable are replaced by each public call and released by cleanup; cleanup
     * does not reset the fields, so they keep pointing at closed objects until the next call
     * overwrites them.
     */
    private IReportEngine                                 reportEngine  = null;
    private final XSBReportEngineFactory                  engineFactory;
    /**
     * Defaults to US English; it is applied to every parameter-definition task and used to look up
     * log messages.
     */
    private Locale                                        locale        = Locale.US;
    private IGetParameterDefinitionTask                    getParamDefnTask;
    private IReportRunnable                               reportRunnable= null;
    /**
     * Label that marks a selection entry as the select-all choice of a multi-value parameter.
     */
    private final String                                  ALLVALUE      = "(All)";

    /**
     * Only affects calls made after this one, because the locale is read when each task is
     * created.
     */
    public void setLocale(Locale locale){
        this.locale = locale;
    }
    
    /**
     * The factory supplies a new engine for every query and sets the data source credentials for
     * each opened runnable.
     */
    public BirtReportParameters(XSBReportEngineFactory factory){
        this.engineFactory = factory;
    }

    /**
     * Setter for the message source that resolves the LogMessages keys used in log output.
     */
    public void setMessages(EnumMessageSource messages){
        this.messages = messages;
    }
    
    /**
     * @param reportDesignHandle
     * @param sessionId
     * @return
     * @throws EngineException
     * @throws IOException
     */
    public List<ReportParameter> getReportParameters(ReportDesignHandle reportDesignHandle,
            String sessionId)
            throws EngineException, IOException {
        List<ReportParameter> reportParameters = null;
        try {
            logger.info("Report parameters locale="+locale.getLanguage()+"_"+locale.getCountry() );
            // Order is required: the task needs the runnable, the runnable needs the engine, and
            // credentials are set on the runnable before the converter reads defaults and
            // selection lists.
            createReportEngine();
            reportRunnable = openReportDesign(reportDesignHandle);
            getParamDefnTask = reportEngine.createGetParameterDefinitionTask(reportRunnable);
            getParamDefnTask.setLocale(locale);
            engineFactory.setReportDataSourceCredentials(reportRunnable, sessionId);
            // The design name only labels the no-parameters log message; the parameters themselves
            // come from the task.
            reportParameters = getRptParameters(reportDesignHandle.getName());
        } finally {
            // Runs even when opening the design throws, so the engine is destroyed on every path.
            cleanup();
        }
        return reportParameters;
    }

    /**
     * @param reportDesignFilePath
     * @param sessionId
     * @return
     * @throws EngineException
     */
    public List<ReportParameter> getReportParameters(String reportDesignFilePath, String sessionId)
            throws EngineException {
        List<ReportParameter> reportParameters = null;
        try {
            createReportEngine();
            // The same setup as the handle overload; here the engine opens the design from the
            // path itself.
            reportRunnable = openReportDesign(reportDesignFilePath);
            getParamDefnTask = reportEngine.createGetParameterDefinitionTask(reportRunnable);
            getParamDefnTask.setLocale(locale);
            engineFactory.setReportDataSourceCredentials(reportRunnable, sessionId);
            reportParameters = getRptParameters(reportDesignFilePath);
        } finally {
            cleanup();
        }
        return reportParameters;
    }

    /**
     * @param reportDesignHandle
     * @param sessionId
     * @return
     * @throws EngineException
     * @throws IOException
     */
    public List<ParameterGroup> getParameterGroups(ReportDesignHandle reportDesignHandle,
            String sessionId)
            throws EngineException, IOException {
        List<ParameterGroup> retVal = null;
        try {
            createReportEngine();
            reportRunnable = openReportDesign(reportDesignHandle);
            getParamDefnTask = reportEngine.createGetParameterDefinitionTask(reportRunnable);
            getParamDefnTask.setLocale(locale);
            engineFactory.setReportDataSourceCredentials(reportRunnable, sessionId);
            // Groups every parameter, cascading or not, into named groups plus a DEFAULT group.
            retVal = getRptParameterGroups(reportDesignHandle.getName());
        } finally {
            cleanup();
        }
        return retVal;
    }

    public List<ParameterGroup> getParameterGroups(String reportDesignFilePath, String sessionId)
            throws EngineException {
        List<ParameterGroup> retVal = null;
        try {
            createReportEngine();
            reportRunnable = openReportDesign(reportDesignFilePath);
            getParamDefnTask = reportEngine.createGetParameterDefinitionTask(reportRunnable);
            getParamDefnTask.setLocale(locale);
            engineFactory.setReportDataSourceCredentials(reportRunnable, sessionId);
            retVal = getRptParameterGroups(reportDesignFilePath);
        } finally {
            cleanup();
        }
        return retVal;
    }

    /**
     * @param reportDesignHandle
     * @param cascading
     * @param sessionId
     * @return
     * @throws EngineException
     * @throws IOException
     */
    public List<ReportParameter> getReportParameters(ReportDesignHandle reportDesignHandle,
            boolean cascading, String sessionId)
            throws EngineException, IOException {
        List<ReportParameter> reportParameters = null;
        try {
            createReportEngine();
            reportRunnable = openReportDesign(reportDesignHandle);
            getParamDefnTask = reportEngine.createGetParameterDefinitionTask(reportRunnable);
            getParamDefnTask.setLocale(locale);
            engineFactory.setReportDataSourceCredentials(reportRunnable, sessionId);
            // With cascading true only parameters inside a cascading group are returned, ordered
            // by their slot position; with false only parameters outside such groups are returned.
            reportParameters = getRptParameters(reportDesignHandle.getName(), cascading);
        } finally {
            cleanup();
        }
        return reportParameters;
    }

    /**
     * @param reportDesignFilePath
     * @param cascading
     * @param sessionId
     * @return
     * @throws EngineException
     */
    public List<ReportParameter> getReportParameters(String reportDesignFilePath,
            boolean cascading,
            String sessionId)
            throws EngineException {
        List<ReportParameter> reportParameters = null;
        try {
            createReportEngine();
            reportRunnable = openReportDesign(reportDesignFilePath);
            getParamDefnTask = reportEngine.createGetParameterDefinitionTask(reportRunnable);
            getParamDefnTask.setLocale(locale);
            engineFactory.setReportDataSourceCredentials(reportRunnable, sessionId);
            // Shares the cascading selection rule of the handle overload; only the way the design
            // is opened differs.
            reportParameters = getRptParameters(reportDesignFilePath, cascading);
        } finally {
            cleanup();
        }
        return reportParameters;
    }

    /**
     * creates Report Engine for processing.
     * 
     */
    private void createReportEngine() {
        // Each query gets a new engine because cleanup destroys the previous one.
        reportEngine = engineFactory.createReportEngine();
    }

    /**
     * Opening the report design file from file path in String and convert it to
     * IReportRunnable
     * 
     * @throws EngineException
     * 
     */
    private IReportRunnable openReportDesign(String designReportName) throws EngineException {
        return reportEngine.openReportDesign(designReportName);
    }

    /**
     * OPening the report design file from ReportDesignHandle and convert it to
     * IReportRunnable
     * 
     * @throws EngineException
     * 
     */
    private IReportRunnable openReportDesign(ReportDesignHandle reportDesignHandle) throws EngineException {
        return reportEngine.openReportDesign(reportDesignHandle);
    }

    /**
     * Getting the Data Values for Parameters which having selection List and
     * set these values to ReportParameter which is then returned for all
     * Report parameters
     * 
     */
    private Map<Object, String> getDataValues(IScalarParameterDefn parameter, String defaultValue) {
        // Entries are keyed by the choice's value and labelled by its label, and LinkedHashMap
        // keeps the engine's order; a repeated value replaces the label but keeps its first
        // position.
        Collection collSelList = this.getParamDefnTask.getSelectionList(parameter.getName());
        boolean foundDefault = false;
        Iterator iterSelCho = collSelList.iterator();
        IParameterSelectionChoice paramSelCho = null;
        Map<Object, String> values = new LinkedHashMap();
        while (iterSelCho.hasNext()) {
            paramSelCho = (IParameterSelectionChoice) iterSelCho.next();
            try {
                Object value = paramSelCho.getValue();
                String label = paramSelCho.getLabel();
                // An empty or missing label falls back to the value's text, so a choice with a
                // value of 1 and no label shows as "1".
                if( (null==label) || (label.isEmpty()) ){
                    label = value.toString();
                }
                // The comparison is against the label, not the value, so a default that matches
                // only a value is not counted as found.
                if (label.equals(defaultValue)) {
                    foundDefault = true;
                }
                values.put(value, label);
            } catch (Exception e) {
                logger.debug(e.getMessage());
            }
            
        }

        // A default missing from the list is appended with itself as key and label, but only when
        // a default exists and the selection list type code is 1; for example a default of "2020"
        // that is absent from the choices ends the map as 2020 → 2020.
        if (!foundDefault && defaultValue != null && parameter.getSelectionListType() == 1) {
            logger.info(this.messages.getMessage(locale,LogMessages.POPULATING_DEFAULT_VALUE),parameter.getName());
            values.put(defaultValue, defaultValue);
        }
        return values;
    }
    
    /**
     * Returns the "(All)" label if any entry's label, or its key's text when the label is empty,
     * equals it, else null; a null map also gives null.
     */
    private String getAllValue(Map<Object,String> values){
        if(values!=null){
            for(Map.Entry<Object,String> entity : values.entrySet()){
                Object value = entity.getKey();
                String label = entity.getValue();
                if( (null==label) || (label.isEmpty()) ){
                    label = value.toString();
                }
                if(label.equals(ALLVALUE)){
                    return ALLVALUE;
                }
            }
        }
        return null;
    }

    /**
     * 
     * @param parameter
     * @return Returns the Cascading level of a parameter
     * @see: DesignElementHandle
     */
    private int getCascadingParameterIndex(IScalarParameterDefn parameter) {
        // Looks the parameter up by name in the runnable's design, so the runnable field must be
        // open.
        ReportDesignHandle reportHandle =(ReportDesignHandle) reportRunnable.getDesignHandle();

        ScalarParameterHandle parameterHandle = (ScalarParameterHandle) reportHandle.findParameter(parameter.getName());

        if (parameterHandle.getContainer() instanceof CascadingParameterGroupHandle) {
            // The result is the zero-based position in the group's slot, so the third parameter of
            // a cascading group gives 2; parameters in plain groups or at top level give -1.
            return parameterHandle.getContainerSlotHandle().findPosn(parameterHandle);
        }
        return -1;
    }

    /**
     * Converting IParameterDefnBase Object into ReportParameter Object
     * 
     * @param parameter
     * @return Returns ReportParameter
     */
    private ReportParameter convertToReportParameter(IParameterDefnBase parameter) {
        // Every definition is treated as a scalar parameter; the casts below rely on that.
        int dataType = ((IScalarParameterDefn) parameter).getDataType();
        ReportParameter reportParameter = new ReportParameter();

        reportParameter.setName(parameter.getName());
        reportParameter.setPromptText(parameter.getPromptText());
        // Data type and control type are stored as decimal strings of the engine's integer codes.
        reportParameter.setDataType(Integer.toString(dataType));
        reportParameter.setDisplayType(Integer.toString(((IScalarParameterDefn) parameter).getControlType()));
        reportParameter.setHelpText(parameter.getHelpText());

        reportParameter.setIsRequired(((IScalarParameterDefn) parameter).isRequired());
        reportParameter.setIsHidden(((IScalarParameterDefn) parameter).isHidden());

        // populate Default value
        reportParameter.setDefaultValue(getDefaultValue(dataType, parameter, getParamDefnTask));

        // populate list of values
        reportParameter.setValues(getDataValues((IScalarParameterDefn) parameter,
                ((IScalarParameterDefn) parameter).getDefaultValue()));
        // check for multi value or single value
        reportParameter.setAllowMultipleValue("multi-value".equals(((IScalarParameterDefn) parameter)
                .getScalarParameterType()));
        // get (All) parameter value
        if(reportParameter.getAllowMultipleValue()){
            // Single-value parameters never get a select-all value, even if one choice is labelled
            // "(All)".
            reportParameter.setSelectAllValue(getAllValue(reportParameter.getValues()));
        }

        return reportParameter;
    }

    /**
     * Get the default value for the report parameter with the specified data
     * type
     * 
     * @param dataType
     * @param parameter
     * @return
     */
    private static String getDefaultValue(int dataType, IParameterDefnBase parameter,
            IGetParameterDefinitionTask task) {
        // The task-evaluated default is preferred; any exception falls back to the design's raw
        // default string.
        String retVal = "";

        try {
            Object object = task.getDefaultValue(parameter);
            // A multi-value default arrives as an array and only its first element is kept; an
            // empty array throws here and so falls back to the design default.
            if (object instanceof Object[]) {
                retVal = ReportDetail.convertToString(dataType, ((Object[]) object)[0]);
            } else {
                retVal = ReportDetail.convertToString(dataType, object);
            }
        } catch (Exception e) {
            retVal = ((IScalarParameterDefn) parameter).getDefaultValue();
            logger.warn("Using report parameter for default value rather than report task (name={}, value={})",
                    parameter.getName(),
                    retVal);
        }
        return retVal;
    }

    /**
     * @param reportDesignFile
     * @param cascading
     * @return
     */
    private List<ReportParameter> getRptParameters(String reportDesignFile, boolean cascading) {
        // The false argument asks the task for the definitions without grouping them, so each
        // element is a single parameter.
        @SuppressWarnings("unchecked")
        Collection<IParameterDefnBase> reportParamsCollection = this.getParamDefnTask.getParameterDefns(false);
        List<ReportParameter> reportParameters = new ArrayList<ReportParameter>();
        IParameterDefnBase param = null;

        // An empty design returns an empty list rather than null.
        if (reportParamsCollection.isEmpty()) {
            logger.info(this.messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_NO_PARAMETERS),
                    reportDesignFile);
            return reportParameters;
        }

        Iterator iterParamDefn = reportParamsCollection.iterator();
        // The count advances for every definition, including skipped ones, so orderIndex is the
        // position among all parameters of the design; with definitions [X plain, Y cascading] and
        // cascading true, Y gets orderIndex 1.
        int count = 0;
        while (iterParamDefn.hasNext()) {
            param = (IParameterDefnBase) iterParamDefn.next();
            int cascadingIndex = getCascadingParameterIndex((IScalarParameterDefn) param);
            if (cascading && cascadingIndex >= 0) {
                // Inserts at the slot position instead of appending, so the list follows the order
                // within the cascading group rather than the definition order.
                reportParameters.add(cascadingIndex, getReportParameter(param, cascadingIndex, count));
            } else if (!cascading && cascadingIndex < 0) {
                reportParameters.add(getReportParameter(param, count));
            }
            count++;
        }

        return reportParameters;
    }

    /**
     * @param reportDesignFile
     * @return
     */
    private List<ReportParameter> getRptParameters(String reportDesignFile) {
        // Same walk as the cascading overload, but every parameter is kept and appended in
        // definition order.
        @SuppressWarnings("unchecked")
        Collection<IParameterDefnBase> reportParamsCollection = this.getParamDefnTask.getParameterDefns(false);
        List<ReportParameter> reportParameters = new ArrayList<ReportParameter>();
        IParameterDefnBase param = null;

        if (reportParamsCollection.isEmpty()) {
            logger.info(this.messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_NO_PARAMETERS),
                    reportDesignFile);
            return reportParameters;
        }

        Iterator iterParamDefn = reportParamsCollection.iterator();
        int count = 0;
        while (iterParamDefn.hasNext()) {
            param = (IParameterDefnBase) iterParamDefn.next();
            // Cascading parameters still get their cascading flag, group name and slot index; the
            // others get their plain group, if any.
            int cascadingIndex = getCascadingParameterIndex((IScalarParameterDefn) param);
            if (cascadingIndex >= 0) {
                reportParameters.add(getReportParameter(param, cascadingIndex, count));
            } else if (cascadingIndex < 0) {
                reportParameters.add(getReportParameter(param, count));
            }
            count++;
        }

        return reportParameters;
    }

    /**
     * @param parameter
     * @param cascadingIndex
     * @return
     */
    private ReportParameter getReportParameter(IParameterDefnBase parameter, int cascadingIndex,
            int position) {
        // Marks the parameter as cascading even if its container turns out not to be a cascading
        // group.
        ReportParameter reportParameter = convertToReportParameter(parameter);
        reportParameter.setIsCascadingParameter(Boolean.TRUE);

        DesignElementHandle container = getContainer(parameter);
        // The group name set here is what getChildParameter later passes to the engine.
        if (null != container && container instanceof CascadingParameterGroupHandle) {
            String name = container.getName();
            reportParameter.setCascadingGroupName(name);
            reportParameter.setParameterGroup(convertToParameterGroup((CascadingParameterGroupHandle) container,
                    cascadingIndex));

        }

        // Slot index and overall position are stored separately because the two orders can differ.
        reportParameter.setCasacdingParameterIndex(cascadingIndex);
        reportParameter.setOrderIndex(position);

        return reportParameter;
    }

    /**
     * @param parameter
     * @return
     */
    private ReportParameter getReportParameter(IParameterDefnBase parameter, int position) {
        // Only parameters inside a parameter group get a ParameterGroup; top-level ones are left
        // without one.
        ReportParameter reportParameter = convertToReportParameter(parameter);

        DesignElementHandle container = getContainer(parameter);
        if (null != container && container instanceof ParameterGroupHandle) {
            reportParameter.setParameterGroup(convertToParameterGroup((ParameterGroupHandle) container));
        }

        reportParameter.setOrderIndex(position);

        return reportParameter;
    }

    /**
     * @param reportDesignFile
     * @return
     */
    private List<ParameterGroup> getRptParameterGroups(String reportDesignFile) {
        @SuppressWarnings("unchecked")
        Collection<IParameterDefnBase> reportParamsCollection = this.getParamDefnTask.getParameterDefns(false);
        // A HashMap does not keep insertion order, so the returned groups, DEFAULT included, come
        // in no fixed order; parameters within a group keep definition order.
        Map<String, ParameterGroup> parameterGroupMap = new HashMap<String, ParameterGroup>();
        ParameterGroup defaultGroup = new ParameterGroup();

        defaultGroup.setName("DEFAULT");
        // The DEFAULT group is always in the result, even when it ends up empty or the design has
        // no parameters.
        parameterGroupMap.put(defaultGroup.getName(), defaultGroup);

        if (reportParamsCollection.isEmpty()) {
            logger.info(this.messages.getMessage(locale,LogMessages.LOG_REPORTSHELPER_REPORT_NO_PARAMETERS),
                    reportDesignFile);

            return new ArrayList<ParameterGroup>(parameterGroupMap.values());
        }

        IParameterDefnBase param = null;
        Iterator iterParamDefn = reportParamsCollection.iterator();
        int count = 0;
        while (iterParamDefn.hasNext()) {
            param = (IParameterDefnBase) iterParamDefn.next();

            // The count passed on becomes each parameter's orderIndex, its position among all
            // definitions.
            addToParameterGroup(parameterGroupMap, param, count);

            count++;
        }

        return new ArrayList<ParameterGroup>(parameterGroupMap.values());
    }

    /**
     * @param parameterGroupMap
     * @param parameter
     * @param count
     */
    private void addToParameterGroup(Map<String, ParameterGroup> parameterGroupMap,
            IParameterDefnBase parameter,
            int count) {
        // A null container (parameter not found in the design) fails both instanceof checks and
        // falls to the DEFAULT group.
        DesignElementHandle container = getContainer(parameter);

        if (container instanceof ParameterGroupHandle) {
            ReportParameter reportParameter = getReportParameter(parameter, count);
            // The first parameter seen in a group supplies the ParameterGroup object for that
            // group name; later parameters are only added to it.
            if (!parameterGroupMap.containsKey(container.getName())) {
                parameterGroupMap.put(container.getName(), reportParameter.getParameterGroup());
            }

            parameterGroupMap.get(container.getName()).addParameter(reportParameter);

        } else if (container instanceof CascadingParameterGroupHandle) {
            // Cascading members carry their slot index as well as their group.
            int cascadingIndex = getCascadingParameterIndex((IScalarParameterDefn) parameter);

            ReportParameter reportParameter = getReportParameter(parameter, cascadingIndex, count);
            if (!parameterGroupMap.containsKey(container.getName())) {
                parameterGroupMap.put(container.getName(), reportParameter.getParameterGroup());
            }

            parameterGroupMap.get(container.getName()).addParameter(reportParameter);

        } else {
            ReportParameter reportParameter = getReportParameter(parameter, count);
            // Parameters outside any group go to the DEFAULT group, which always exists in the
            // map.
            parameterGroupMap.get("DEFAULT").addParameter(reportParameter);
        }
    }

    /**
     * @param container
     * @param cascadingIndex
     * @return
     */
    private ParameterGroup convertToParameterGroup(CascadingParameterGroupHandle container,
            int cascadingIndex) {
        ParameterGroup retVal = new ParameterGroup();

        // The property values are read as strings from the group handle; a missing property leaves
        // the field null.
        retVal.setParentPropertyName(container.getStringProperty("OptionalParentProperty"));

        String optionalValues = container.getStringProperty("OptionalParentPropertyValues");
        if (optionalValues != null) {
            // The property holds a JSON array text, so a value of ["a","b"] becomes an Object
            // array of "a" and "b"; with no property the enabled values stay unset.
            retVal.setEnabledValues(JSONArray.fromObject(optionalValues).toArray());
        }

        retVal.setName(container.getName());

        return retVal;
    }

    /**
     * @param container
     * @return
     */
    private ParameterGroup convertToParameterGroup(ParameterGroupHandle container) {
        ParameterGroup retVal = new ParameterGroup();

        // Same conversion as for cascading groups: the parent property name, the enabled values
        // from a JSON array, and the group name.
        retVal.setParentPropertyName(container.getStringProperty("OptionalParentProperty"));

        String optionalValues = container.getStringProperty("OptionalParentPropertyValues");
        if (optionalValues != null) {
            retVal.setEnabledValues(JSONArray.fromObject(optionalValues).toArray());
        }

        retVal.setName(container.getName());

        return retVal;
    }

    /**
     * @param reportDesignHandle
     * @param parentParameters
     * @param sessionId
     * @return
     * @throws EngineException
     * @throws IOException
     */
    public ReportParameter getChildParameters(ReportDesignHandle reportDesignHandle,
            List<ReportParameter> parentParameters, String sessionId) throws EngineException,
            IOException {

        ReportParameter childParameter;
        Map<Object, String> values = null;

        // This first call runs a full setup and cleanup of its own; the block below opens the
        // design again to read the child's choices.
        List<ReportParameter> cadcadingParams = getReportParameters(reportDesignHandle,
                true,
                sessionId);
        // The child is the cascading parameter right after the given parents; with three cascading
        // parameters and two parents it is the one at index 2, and with three parents there is
        // none, so null is returned.
        if (cadcadingParams.size() <=parentParameters.size()) {
            // we are at the last parameter
            return null;
        }

        try {
            createReportEngine();
            reportRunnable = openReportDesign(reportDesignHandle);
            getParamDefnTask = reportEngine.createGetParameterDefinitionTask(reportRunnable);
            getParamDefnTask.setLocale(locale);
            engineFactory.setReportDataSourceCredentials(reportRunnable, sessionId);
            values = getChildParameter(reportRunnable, parentParameters);
            // Only the child's values are replaced; the rest comes from the cascading list built
            // above.
            childParameter = cadcadingParams.get(parentParameters.size());
            childParameter.setValues(values);
        } finally {
            cleanup();
        }

        return childParameter;
    }

    /**
     * @param reportDesignFilePath
     * @param parentParameters
     * @param sessionId
     * @return
     * @throws EngineException
     */
    public ReportParameter getChildParameters(String reportDesignFilePath,
            List<ReportParameter> parentParameters, String sessionId) throws EngineException {
        ReportParameter childParameter;
        Map<Object, String> values = null;

        List<ReportParameter> cadcadingParams = getReportParameters(reportDesignFilePath,
                true,
                sessionId);
        // Same rule as the handle overload: the child is at index parentParameters.size() of the
        // cascading list.
        if (cadcadingParams.size() <= parentParameters.size()) {
            // we are at the last parameter
            return null;
        }


        try {
            createReportEngine();
            reportRunnable = openReportDesign(reportDesignFilePath);
            getParamDefnTask = reportEngine.createGetParameterDefinitionTask(reportRunnable);
            getParamDefnTask.setLocale(locale);
            engineFactory.setReportDataSourceCredentials(reportRunnable, sessionId);
            values = getChildParameter(reportRunnable, parentParameters);
            childParameter = cadcadingParams.get(parentParameters.size());
            childParameter.setValues(values);
        } finally {
            cleanup();
        }

        return childParameter;
    }

    /**
     * @param reportRunnable
     * @param parentParameters
     * @return
     */
    private Map<Object, String> getChildParameter(IReportRunnable reportRunnable,
            List<ReportParameter> parentParameters) {
        // Expects at least one parent; the first parent's cascading group name is used for the
        // whole lookup.
        String cascadingGrpName = parentParameters.get(0).getCascadingGroupName();
        Map<Object, String> paramsValue = new LinkedHashMap();
        Object[] value = new Object[parentParameters.size()];
        for (int i = 0; i < value.length; i++) {
            // Each parent contributes the first key of its values map as its chosen value; a
            // parent with no values leaves null at its position.
            if(parentParameters.get(i).getValues().keySet().toArray().length>0){
                value[i] = parentParameters.get(i).getValues().keySet().toArray()[0];
            }
        }

        // Values are matched to parents by position, so parents [Country with key US, State with
        // key CA] ask for the choices that follow US and CA.
        Collection<IParameterSelectionChoice> paramCollection = this.getParamDefnTask.getSelectionListForCascadingGroup(cascadingGrpName,
                value);
        Iterator iterParam = paramCollection.iterator();
        IParameterSelectionChoice choice = null;
        while (iterParam.hasNext()) {
            choice = (IParameterSelectionChoice) iterParam.next();
            // Unlike getDataValues, labels are stored as the engine returns them, with no fallback
            // to the value's text.
            paramsValue.put(choice.getValue(), choice.getLabel());

        }
        return paramsValue;
    }

    /*
     * Cleanup resources that were created to process the task
     */
    private void cleanup() {
        // The task is closed before the engine that created it is destroyed.
        if (getParamDefnTask != null)
            getParamDefnTask.close();

        if (reportEngine != null)
            reportEngine.destroy();
    }

    /**
     * Gets the container for given parameter from Report Design
     * 
     * @param parameter
     * @return
     * @see: ParameterGroupHandle in case of Parameters without Valid Cascading
     *       Grouping Level
     * @see: CascadingParameterGroupHandle in case of Cascading Parameters.
     */
    private DesignElementHandle getContainer(IParameterDefnBase parameter) {
        // Uses the currently open runnable, so it is only valid between setup and cleanup.
        ReportDesignHandle reportHandle = (ReportDesignHandle) this.reportRunnable.getDesignHandle();

        ScalarParameterHandle parameterHandle = (ScalarParameterHandle) reportHandle.findParameter(parameter.getName());

        // Returns null when the design has no parameter of that name, and callers treat null as
        // "no group".
        if (null == parameterHandle) {
            return null;
        }

        return parameterHandle.getContainer();
    }
    
    /**
     * Returns a Locale without changing the one the queries use; pass it to setLocale to apply it.
     */
    public Locale getLocaleFromLangType(String langType){
        if(langType==null){
            return Locale.US;
        }
        Locale locale = null;
        try{
            // Only five-character input is parsed: the first two characters become the language
            // and the last two the country, with the middle character ignored, so "en_GB" gives
            // language "en" and country "gb" before the Locale constructor. Any other length
            // returns null, while null input returns US.
            if(langType.length()==5){
                String language = langType.substring(0, 2);
                String country = langType.substring(3);
                locale = new Locale(language.toLowerCase(),country.toLowerCase());
            }
        }catch(Exception e){
            locale = null;
        }
        return locale;
    }


}
