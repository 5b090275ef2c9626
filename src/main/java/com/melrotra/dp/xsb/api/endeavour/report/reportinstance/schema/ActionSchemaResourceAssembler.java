/*
 * Describes the export action of a report instance as a schema resource. The resource gets a self
 * link, an up link to the instance schema, a required format parameter whose choices come from the
 * export file types, and an exportPath parameter whose default comes from the helper. The call
 * order in toResource matters: addFormatParameter replaces the resource's parameter map, while
 * addExportPathParameter adds to the map already present. Reversing them would lose exportPath.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.schema;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.commons.schema.ReportDataSchemaResource;
import com.melrotra.dp.xsb.api.endeavour.report.commons.schema.SchemaItem;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.controller.ReportInstanceController;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.messages.Messages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.io.XSBExportFileType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class ActionSchemaResourceAssembler {

	@Autowired
	@Qualifier("schemaTextResource")
	private EnumResourceBundleMessageSource enumMessageResource;

	@Autowired
	private ReportCommonHelper reportCommonHelper;
	
	/*
	 * Build a resource for report instance export 
	 */

	public ReportDataSchemaResource toResource(String action,
			String reportId, Locale locale) {
		ReportDataSchemaResource retVal = new ReportDataSchemaResource();
		addLinks(retVal, reportId);
 		// Must run before addExportPathParameter, because it installs the new parameter map.
 		addFormatParameter(retVal, locale);
		addExportPathParameter(retVal, locale);
		return retVal;
	}
	
 	
	private void addExportPathParameter(ReportDataSchemaResource resource,
			Locale locale) {

		// Writes into the map that addFormatParameter placed on the resource.
		Map<String, Object> params = resource.getParameter();
		SchemaItem param = new SchemaItem();

		param.setPromptText(enumMessageResource.getMessage(locale,
				Messages.REPORT_INSTANCE_EXPORT_PATH_TITLE));
		param.setType("string");
 		// Unlike format, this parameter is not marked required.
 		param.setReadOnly(false);
		param.setAllowDecimals(null);
		param.setAllowMultipleValue(null);
		param.setDecimalPrecision(null);
		param.setArray(null);
 		param.setDefaultValue(reportCommonHelper.getDefaultExportPath());
		
		params.put("exportPath", param);
 
	}

 
	
	private void addFormatParameter(ReportDataSchemaResource resource, Locale locale) {

		Map<String, Object> params = new HashMap<String, Object>();
		SchemaItem param = new SchemaItem();

		param.setPromptText(enumMessageResource.getMessage(locale,
				Messages.REPORT_INSTANCE_EXPORT_FORMAT_TITLE));
		param.setType("string");
		param.setRequired(true);
		param.setReadOnly(false);
		param.setAllowDecimals(null);
		param.setAllowMultipleValue(null);
		param.setDecimalPrecision(null);
		param.setArray(null);
		// The default is the string form of the common default export type, and it should appear
		// among the values generated below.
		param.setDefaultValue(ReportCommonConstants.DEFAULT_EXPORT_FILE_TYPE.toString());

		param.setValues(generateFormats());
		params.put("format", param);

		resource.setParameter(params);
	}

	private List<Object> generateFormats() {
		List<Object> retVal = new ArrayList<Object>();

		// Each format becomes an entry whose name and value are the same string; "unknown" is
		// skipped in any letter case.
		for (String item : XSBExportFileType.listFormats()) {
			if (item.equalsIgnoreCase("unknown")) {
				continue;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", item);
			jsonObject.put("value", item);
			retVal.add(jsonObject);
		}

		return retVal;
	}

	/**
	 * reportId is used as a path segment; "up" points to the instance schema without the action
	 * query.
	 */
	private void addLinks(ReportDataSchemaResource resource, String reportId) {
		LinkHash links = new LinkHash();
		WebMvcLinkBuilder linkBuilder = linkTo(ReportInstanceController.class);

		// The query is appended through slash, so the URL ends in
		// .../{reportId}/schema/?action=export.
		links.add("self")
				.with("href",
						linkBuilder
								.slash(reportId)
								.slash("schema")
								.slash("?action=export")
								.toString());
		links.add("up")
				.with("href",
						linkBuilder.slash(reportId)
								.slash("schema")
								.toString());

		resource.setLinks(links);
	}

}
