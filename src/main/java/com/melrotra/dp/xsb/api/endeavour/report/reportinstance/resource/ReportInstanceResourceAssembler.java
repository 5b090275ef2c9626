/*
 * Turns a report instance DTO into an API resource with display names, an RBAC path and a hash of
 * hypermedia links, and can add rendered HTML on request. toResource copies the DTO fields,
 * replaces category and report name with translations when the translator returns something other
 * than the key, then passes those final values and the session id to buildLinks. buildLinks adds
 * self, delete (only with permission), download and view links, plus data, export and schema links
 * when report data is stored. embedResource is a separate call that sets HTML only when the embed
 * set asks for it.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Path;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.controller.ReportInstanceController;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.messages.Messages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class ReportInstanceResourceAssembler {

	@Autowired
	private ReportCommonHelper reportCommonHelper;

	@Autowired
	private Authorize authorize;

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private Translator translator;

	public Translator getTranslator() {
		return translator;
	}

	public void setTranslator(Translator translator) {
		this.translator = translator;
	}

	/**
	 * Supplies the localized titles for the view, data view, export and schema links.
	 */
	@Autowired
	@Qualifier("schemaTextResource")
	private EnumResourceBundleMessageSource messageResource;

	public void embedResource(ReportInstanceResource reportInstanceResource,
			Embed embed, ReportInstanceDTO reportInstanceDTO) {

		// A null embed means nothing is embedded.
		boolean embedHtml = (embed == null) ? false : embed.contains("html");
		if (embedHtml) {
			// The controller's download/image URL is handed to the helper together with the DTO to
			// produce the HTML.
			String urlString = linkTo(ReportInstanceController.class)
					.slash("download")
					.slash("image").toString();
			String htmlString = reportCommonHelper.getHtmlString(reportInstanceDTO, urlString);
			reportInstanceResource.setHtml(htmlString);
		}
	}
 
	public ReportInstanceResource toResource(
			ReportInstanceDTO reportInstanceDTO, Locale locale) {
		ReportInstanceResource resource = new ReportInstanceResource();
		String category = reportInstanceDTO.getCategoryDisplayName();
		// Falls back to the raw category when the DTO has no display name.
		resource.setCategory((category == null) ? reportInstanceDTO.getCategory() : category);
		resource.setFileDate(reportInstanceDTO.getFileDate());
		String reportName = reportInstanceDTO.getReportDisplayName();
		resource.setReportName(reportName);
		resource.setName(reportInstanceDTO.getName());
		// A null id throws here, and buildLinks later unboxes the same id to a long.
		resource.setId(reportInstanceDTO.getId().toString());
		resource.setLangType(reportInstanceDTO.getLangType());
		resource.setRbacPath(Path.getInstancePath(reportInstanceDTO.getId()));

		// Use the translated display name only when a translation exists for the key
		if (reportInstanceDTO.getCategory() != null) {
			String key = "report.category." +reportInstanceDTO.getCategory();
			String displayName = translator.translateByKey(key);
			// A translator that echoes the key means no translation: for category "sales" the key
			// is "report.category.sales", and if that string comes back unchanged the value from
			// the earlier fallback stays.
			if (displayName != null &&
					displayName.compareTo(key) != 0)
				resource.setCategory(displayName);
		}

		// The key is built from the raw report name, not the display name set above.
		if (reportInstanceDTO.getReportName() != null) {
			String key = "report.name." +reportInstanceDTO.getReportName();
			String displayName = translator.translateByKey(key);
			if (displayName != null &&
					displayName.compareTo(key) != 0)
				resource.setReportName(displayName);
		}
			
		// Reads the values back from the resource so the links use the translated report name.
		LinkHash linkHash = buildLinks(resource.getCategory(),
				resource.getReportName(), resource.getName(),
				reportInstanceDTO.isReportDataStored(),
				securityHelper.getSessionId(), reportInstanceDTO.getId(),
				locale);

		resource.setLinks(linkHash);
		return resource;
	}
 
	private LinkHash buildLinks(String categoryName, String reportName,
			String reportInstanceName, boolean isDataStored, String sessionID, long resId, Locale locale) {
		LinkHash retVal = new LinkHash();

		WebMvcLinkBuilder controllerLink = linkTo(ReportInstanceController.class).slash(
				reportInstanceName);

		Link self = controllerLink.withSelfRel();
		self = self.withTitle(reportName);

		retVal.add("self", self);

		// Delete is offered only if the caller holds DELETE on this instance id.
		if (authorize.byInstance(resId, Permission.DELETE)) {
            retVal.add("delete",
                    controllerLink.withRel("delete"));
          }

		// With session "abc" the PDF link becomes .../{name}/download/pdf?esessionid=abc; the same
		// suffix goes on the excel, word and view links.
		String sessionIDQuery = String.format("?%s=%s",
				"esessionid", sessionID);
		retVal.add(
				"pdf",
				controllerLink.slash("download")
						.slash("pdf" + sessionIDQuery)
						.withRel("download"));
		retVal.add(
				"excel",
				controllerLink.slash("download")
						.slash("excel" + sessionIDQuery)
						.withRel("download"));
		retVal.add(
				"word",
				controllerLink.slash("download")
						.slash("word" + sessionIDQuery)
						.withRel("download"));
		// Built as a raw entry rather than a Link so it can carry a localized title.
		retVal.add("view").with("href", controllerLink.slash("view")
						.slash("html" + sessionIDQuery).toString())
				.with("rel", "related")
				.with("title",
						messageResource.getMessage(locale,
								Messages.REPORT_INSTANCE_VIEW_TITLE));
		// Data view, export and schema links appear only when the report data is stored.
		if (isDataStored) {
			retVal.add("dataview")
					.with("href", controllerLink.slash("dataview").toString()).with("rel", "related")
					.with("title",	messageResource.getMessage(locale,Messages.REPORT_INSTANCE_VIEW_DATA_TITLE));
			// The nested schema href has the same shape as the self link that
			// ActionSchemaResourceAssembler builds for the export action.
			retVal.add("exportdata")
					.with("href", controllerLink.slash("?action=export").toString())
					.with("title",messageResource.getMessage(locale,Messages.REPORT_INSTANCE_EXPORT_DATA_TITLE))
					.with("rel", "action")
					.with("schema",controllerLink.slash("schema").slash(
							"?action=export").toString());

			retVal.add("schema").with("href", controllerLink.slash("schema").toString())
			.with("title", messageResource.getMessage(locale,Messages.REPORT_INSTANCE_SCHEMA_TITLE))
			.with("rel", "related"); 
		}

		return retVal;

	}
}
