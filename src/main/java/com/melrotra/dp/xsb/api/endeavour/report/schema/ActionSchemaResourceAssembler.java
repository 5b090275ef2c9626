package com.melrotra.dp.xsb.api.endeavour.report.schema;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportControllerHelper;
import com.melrotra.dp.xsb.api.endeavour.report.messages.Messages;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportCascadingParameterGroupResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportCascadingParameterResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportCascadingParameterResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParameterResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParameterResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * Report API Schema Resource Assembler
 */


@Component
public class ActionSchemaResourceAssembler {

    @Autowired
    private ReportControllerHelper reportControllerHelper;

    @Autowired
    private ReportParameterResourceAssembler reportParameterResourceAssembler;

    @Autowired
    private ReportCascadingParameterResourceAssembler reportCascadingParameterResourceAssembler;

    @Autowired
    private ReportCascadingParameterGroupResourceAssembler reportCascadingParameterGroupResourceAssembler;

    @Autowired
    private ReportCommonHelper reportCommonHelper;

    @Autowired
    @Qualifier("schemaTextResource")
    private EnumResourceBundleMessageSource schemaTextResource;

    /**
     * Accepts a base report detail a existing reportDetail  and the customized Parameters
     * 
     */
    public ReportSchemaResource toResource(ReportDetail reportDetail
                                          ,List<Object> listReportParameterResource
                                          ,Locale locale
                                          ) {
        // Links and export fields come from the parent report, even when a child report is passed
        // in.
        ReportSchemaResource resource=createSchemaResource(reportDetail,locale);
        // An absent or empty list adds no paramValues; the parameter map becomes null only when
        // it holds no export, format or exportPath entries.
        if (listReportParameterResource ==null || listReportParameterResource.isEmpty()) {
           if (resource.getParameter().isEmpty()) {
               resource.setParameter(null);
           }
           return resource;
        }
        // Only parent reports get a paramValues entry; a child report's schema keeps just its
        // parent's links and export fields.
        if (isParentReport(reportDetail)) {
            addParamValues(resource,reportDetail, listReportParameterResource, locale);
        }
        return resource;
    }

    /**
     * 
     * Accepts a base report detail
     * @param reportDetail
     * @param locale
     * @return ReportSchemaResource
     */
    public ReportSchemaResource toResource(ReportDetail reportDetail
                                          ,Locale locale
                                          ) {
        ReportSchemaResource resource=createSchemaResource(reportDetail,locale);
        // Here the parameter values come from the report's own stored parameters, not from the
        // caller.
        if (isParentReport(reportDetail)) {
            addParamValues(resource,reportDetail, locale);
        }
        return resource;

    }

    /**
     * create the json shell with default parameters
     * @param reportDetail
     * @param locale
     * @return
     */
    private ReportSchemaResource createSchemaResource(ReportDetail reportDetail,Locale locale) {

        // A report with a parent id is swapped for its parent, loaded through the helper.
        ReportDetail parentReportDetail=getParentReport(reportDetail,locale);

        return toResourceFromParentReport(parentReportDetail,locale);
    }

    private ReportSchemaResource toResourceFromParentReport(ReportDetail parentReportDetail, Locale locale) {
        ReportSchemaResource resource = new ReportSchemaResource();
        // LinkedHashMap keeps the order in which entries are added: export, format, exportPath.
        Map<String,Object> parameters = new LinkedHashMap<String,Object>();
        resource.setParameter(parameters);

        // add self and up links to certain portionsof the schema response
        Long reportId = parentReportDetail.getId();
        addLinks(resource,reportId);

        // add export and format parameters when the report is exportable
        addStoreExportParameter(resource,parentReportDetail,locale);

        return resource;

    }


    //  If reportParameterResource contain any input values
    private void addParamValues(ReportSchemaResource resource, ReportDetail parentReportDetail
                               , List<Object> listReportParameterResource
                               , Locale locale) {
        Map<String,Object> objectSchema = new LinkedHashMap <String,Object> ();
        String name=null;
        for (Object param:listReportParameterResource) {
            try {
                // Each element must have a public no-argument getName returning a String. A null
                // element, a missing method or a non-String result throws, and is rethrown as
                // XSBException with only the message. Duplicate names keep the first position but
                // the last value.
                name=(String) param.getClass().getMethod("getName",(Class[]) null).invoke(param,(Object[]) null) ;
                objectSchema.put(name,param);
            } catch (Exception e) {
                    throw new XSBException(e.getMessage());
            }
        }
        addParamValues(resource, objectSchema, parentReportDetail, locale);
    }
    // If no reportParameterResource list is given
    private void addParamValues(ReportSchemaResource resource, ReportDetail parentReportDetail, Locale locale) {
        // This can be null when the report has no visible parameters; objectSchema is then stored
        // as null.
        Map<String,Object> objectSchema=getReportParameters(resource, parentReportDetail, locale);
        addParamValues(resource, objectSchema, parentReportDetail, locale);
    }

    private void addParamValues(ReportSchemaResource resource
                               ,Map<String,Object> objectSchema
                               ,ReportDetail parentReportDetail
                               ,Locale locale
                               ) {


        // lets begin creating the schema
        Map<String,Object> newParameter = new LinkedHashMap<String,Object>();

        // The order of keys inside paramValues does not matter, so a plain HashMap is enough.
        Map<String,Object> paramValues = new HashMap<String,Object>();
        Map<String,Object> parameter = resource.getParameter();

        paramValues.put("type", "object");
        paramValues.put("promptText", schemaTextResource.getMessage(locale, Messages.REPORT_PARAMETERS));
        paramValues.put("objectSchema", objectSchema);

        // paramValues is added before the existing entries so it comes first in the ordered
        // output.
        newParameter.put("paramValues", paramValues);
        newParameter.putAll(parameter);
        resource.setParameter(newParameter);
    }


    private Map<String,Object> getReportParameters(ReportSchemaResource resource, ReportDetail parentReportDetail,
            Locale locale) {
        // All parameters are split into plain and cascading lists, and each list is built
        // separately.
        List<ReportParameter> parameters=reportCommonHelper.getAllParameters(parentReportDetail);

        List<ReportParameter> reportParameters = reportCommonHelper.filterReportParameter(parameters);

        List<ReportParameter> cascadingParameters = reportCommonHelper.filterCascadingParameter(parameters);

        return getReportParameters(parentReportDetail.getId().toString(), reportParameters, cascadingParameters, locale);
    }

    /**
     * add self and up links to certain portionsof the schema response
     * @param resource
     * @param reportId
     */
    private void addLinks(ReportSchemaResource resource, Long reportId) {

        // For report id 42 this gives ".../42/schema?action=run" as self and ".../42" as up, under
        // the ReportController base path.
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(ReportController.class).slash(reportId);

        // add self link to schema action
        String selfHref = linkBuilder.slash("schema").toString()+"?action=run";

        // add up link to report action
        String upHref = linkBuilder.toString();

        LinkHash links = new LinkHash(selfHref,upHref);

        resource.setLinks(links);
    }



    /**
     * Generate export path param
     * @param resource
     * @param locale
     */
    private void addExportPathParameter(ReportSchemaResource resource,Locale locale) {
        Map<String,Object> params = resource.getParameter();

        ReportSchemaItem param = new ReportSchemaItem();

        // prompt text for the input field
        param.setPromptText(schemaTextResource.getMessage(locale, Messages.REPORT_EXPORT_PATH_TITLE));

        // field type
        param.setType("string");

        // Null fields are left out of the JSON, since ReportSchemaItem serializes only non-null
        // values.
        param.setReadOnly(false);
        param.setAllowDecimals(null);	
        param.setAllowMultipleValue(null);
        param.setDecimalPrecision(null);
        param.setArray(null);
        // default export path
        param.setDefaultValue(reportCommonHelper.getDefaultExportPath());
        
        params.put("exportPath", param);
    }



    /**
     * Generate format param
     * @param resource
     * @param locale
     */
    private void addFormatParameter(ReportSchemaResource resource,Locale locale) {
        Map<String,Object> params = resource.getParameter();

        ReportSchemaItem param = new ReportSchemaItem();

        // prompt text for the input field
        param.setPromptText(schemaTextResource.getMessage(locale, Messages.REPORT_EXPORT_FORMAT_TITLE));

        // field type
        param.setType("string");

        param.setReadOnly(false);
        param.setAllowDecimals(null);	
        param.setAllowMultipleValue(null);
        param.setDecimalPrecision(null);
        param.setArray(null);
        // list of values for dropdown list
        param.setValues(generateFormats());
        // The default is the constant's string form, which should match one of the listed values.
        param.setDefaultValue(ReportCommonConstants.DEFAULT_EXPORT_FILE_TYPE.toString());

        params.put("format", param);
    }

    /**
     * Generate a list of {name:value} pairs
     *
     * @return
     */
    private List<Object> generateFormats() {

        List<Object> retVal = new ArrayList<Object>();

        List<String> formatArray = XSBExportFileType.listFormats();
        for (String format : formatArray) {

            // "unknown" is dropped in any letter case; every other format becomes a name and value
            // pair with the same string.
            if (format.equalsIgnoreCase("unknown")) {
                continue;
            }

            JSONObject jsonObject=new JSONObject();

            // prompt
            jsonObject.put("name", format);

            // value
            jsonObject.put("value", format);

            retVal.add(jsonObject);
        }

        return retVal;
    }

    /**
     * Determine if export is allowed for this report.  If exportable, then create the schema payload for the export node and add it to the response.
     * @param resource
     */
    private void addStoreExportParameter(ReportSchemaResource resource,ReportDetail reportDetail,Locale locale) {
	
        // only add export schema if report is exportable
	if (reportControllerHelper.isStoreExportCapable(reportDetail.getReportName()) || reportControllerHelper.isStoreExportCapable(reportDetail.getId()))   
	{
		
	    // The report is exportable if either its name or its id is accepted as store-export
	    // capable.
	    Map<String,Object> params = resource.getParameter();
	    // create the schema item
	    params.put("export", createExportSchema(locale));
	
	    // add the format parameter
	    addFormatParameter(resource,locale);
	
	    // add the export path parameter
	    addExportPathParameter(resource,locale);
    }
    }



    /**
     * A boolean switch that asks whether the report output should be exported.
     */
    private ReportSchemaItem createExportSchema(Locale locale) {

        ReportSchemaItem param = new ReportSchemaItem();

        param.setReadOnly(false);
        param.setAllowDecimals(null);	
        param.setAllowMultipleValue(null);
        param.setDecimalPrecision(null);
        param.setArray(null);

        // field type
        param.setType("boolean");

        // prompt text for the input field
        param.setPromptText(schemaTextResource.getMessage(locale, Messages.REPORT_SCHEMA_EXPORT_PROMPT_TEXT));

        return param;
    }



    /**
     * Generate the schema item for the store param
     * @param locale
     */
    private ReportSchemaItem createStoreSchema(Locale locale) {
        ReportSchemaItem param = new ReportSchemaItem();

        // prompt text for the input field
        param.setPromptText(schemaTextResource.getMessage(locale, Messages.REPORT_SCHEMA_STORE_PROMPT_TEXT));

        // field type
        param.setType("boolean");
        param.setReadOnly(false);
        param.setAllowDecimals(null);	
        param.setAllowMultipleValue(null);
        param.setDecimalPrecision(null);
        param.setArray(null);

        return param;
    }

    /*
     * Gather a list of parameters(report and cascading) and create the objectSchema work.
     */
    private Map<String,Object> getReportParameters(String reportIdStr, List<ReportParameter> reportParameters
                                                  ,List<ReportParameter> cascadingParameters
                                                  ,Locale locale
                                                  ) {
        // Key order here is not kept, so the sorted cascading order does not carry into this map.
        Map<String,Object> parameterResource = new HashMap<String,Object>();
        if(reportParameters != null) {
        	
            for (ReportParameter reportParameter : reportParameters) {
                // Parameters with a null hidden flag are skipped, just like hidden ones; only an
                // explicit false is included.
                if(reportParameter.getIsHidden()!=null){
                    if(!reportParameter.getIsHidden()){
                    	ReportParameterResource reportParameterResource = reportParameterResourceAssembler.toResource(reportIdStr, reportParameter,false);
        	        parameterResource.put(reportParameterResource.getName(), reportParameterResource);
                    }
                }
            }
        }
        if (cascadingParameters != null && cascadingParameters.size() > 0) {

       	 	// Cascading parameters are sorted before each one's resource is built.
       	 	List<ReportParameter> sortedParameters = reportCascadingParameterResourceAssembler.sort(cascadingParameters);
                for(ReportParameter reportParameter : sortedParameters) {
                    
                	// Each call gets the whole sorted list plus this parameter's group and name,
                	// so the resource can see the other members of its group.
                	ReportCascadingParameterResource reportCascadingParameterResource = reportCascadingParameterResourceAssembler.toResource(reportIdStr, sortedParameters, reportParameter.getCascadingGroupName(), reportParameter.getName(), locale,false);
        	        // A cascading parameter with the same name as a plain one replaces it, because
        	        // it is added later.
        	        parameterResource.put(reportCascadingParameterResource.getName(), reportCascadingParameterResource);
                }	        
        }
        // Callers get null for "no parameters", never an empty map.
        if (parameterResource.isEmpty()) { // send back null rather than an empty Map.
            return null;
        }
        return parameterResource;
    }




    /**
     * Returns the report itself if it is a parent report, otherwise loads its parent report
     * @return
     */
    private ReportDetail getParentReport(ReportDetail reportDetail,Locale locale) {
        ReportDetail retVal = reportDetail;

        if (!isParentReport(reportDetail)) {
            // The third argument is passed as false when the parent is loaded.
            retVal = reportCommonHelper.getReportDetail(reportDetail.getReportParentId(),locale,false);
        }

        return retVal;

    }
    private boolean isParentReport(ReportDetail reportDetail) {
        // A report counts as a parent exactly when it has no parent id.
        return reportDetail.getReportParentId() == null;
    }
}
