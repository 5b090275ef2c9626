/*
 * Turns a ReportDetail into a ReportResource by copying its fields, choosing a parent name and
 * display name, applying translated category and description texts, and building HATEOAS links
 * gated by Authorize permissions. A report with a parent id is a custom report; a report without
 * one is a canned report, which serves as its own parent. The call path runs from toResource
 * through makeResource into createLinks, and into addParameters when parameter values are
 * requested. embedResource then optionally attaches the parent resource, built through toResource
 * again, and the parameters resource.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.filter.Filter;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Path;
import com.melrotra.dp.xsb.api.endeavour.report.commons.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;
import com.melrotra.dp.xsb.api.endeavour.report.messages.Messages;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParameterResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParametersResource;
import com.melrotra.dp.xsb.api.endeavour.report.resource.parameter.ReportParametersResourceAssembler;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.reports.ReportProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * Resource assembler for single @{link Report} resource.
 *
 */
@Component
public class ReportResourceAssembler {
    /**
     * Supplies the report properties, the parent report detail used when embedding, and the
     * parameter lists with their report and cascading filters.
     */
    @Autowired
    private ReportCommonHelper reportCommonHelper;

    @Autowired
    private ReportParameterResourceAssembler reportParameterResourceAssembler;

    @Autowired
    private ReportParametersResourceAssembler reportParametersResourceAssembler;

    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private Translator translator;

    @Autowired
    private Authorize authorize;

    /**
     * The qualifier selects the message source bean named "schemaTextResource", which gives the
     * run link its localized title.
     */
    @Autowired
    @Qualifier("schemaTextResource")
    private EnumResourceBundleMessageSource enumMessageResource;

    /**
     * These accessors allow the injected Translator to be read or replaced.
     */
    public Translator getTranslator() {
        return translator;
    }

    public void setTranslator(Translator translator) {
        this.translator = translator;
    }

    /**
     * To return ReportResource only with reportDetail
     *
     * @param reportDetail
     * @return
     */
    public ReportResource toResource(ReportDetail reportDetail, boolean returnParameters,
                                     Locale locale) {
        // Each call builds a new resource, so results never share state.
        ReportResource resource = new ReportResource();
        makeResource(resource, reportDetail, returnParameters, locale);
        return resource;
    }

    /**
     * To return ReportResource with embed
     *
     * @param reportDetail
     * @param embed
     * @return
     */
    public ReportResource toResource(ReportDetail reportDetail, Embed embed,
                                     boolean returnParameters, Locale locale) {
        // The base resource is always built with parameter values (true here). The
        // returnParameters argument only controls what embedResource attaches. A null or empty
        // embed skips embedding entirely.
        ReportResource reportResource = toResource(reportDetail, true, locale);
        if (embed != null && embed.size() > 0) {
            embedResource(reportResource, embed, returnParameters, locale);
        }
        return reportResource;
    }

    /**
     * To build ReportResource with reportDetail
     *
     * @param reportDetail
     */
    public void makeResource(ReportResource resource, ReportDetail reportDetail,
                             boolean returnParameters, Locale locale) {
        // getId() must be non-null; it is dereferenced here and again in createLinks.
        String id = reportDetail.getId().toString();

        String parentName;
        String parentDisplayName;

        // A custom report takes its parent's name and display name. A canned report uses its own,
        // so for canned reports parentName equals the report name.
        if (reportDetail.getReportParentId() != null) {
            parentName = reportDetail.getReportParentName();
            parentDisplayName = reportDetail.getReportParentDisplayName();
        } else {
            parentName = reportDetail.getReportName();
            parentDisplayName = reportDetail.getReportDisplayName();
        }

        resource.setRbacPath(Path.getReportPath(reportDetail.getReportCategory(), reportDetail.getId()));
        // Properties are looked up by the parent name. If none are found, a default
        // ReportProperties(false) is used so that the value is never null.
        ReportProperties reportProperties = reportCommonHelper.getReportProperties(parentName);
        if (reportProperties == null) {
            reportProperties = new ReportProperties(false);
        }

        LinkHash links = createLinks(reportDetail, parentName, locale);

        resource.setLinks(links);
        resource.setHelpURL(reportDetail.getHelpURL());
        resource.setId(id);
        // This first sets the category display name from the detail. The translation step below
        // may override it.
        resource.setCategory(reportDetail.getReportCategoryName());
        resource.setCategoryDisplayName(reportDetail.getReportCategoryDisplayName());
        resource.setHasChildren(reportDetail.getHasChildren());

        resource.setParentName(parentName);
        resource.setParentDisplayName(parentDisplayName);


        // The key is "report.category." followed by the category. A translation replaces the
        // display name only if it is non-null and differs from the key, because an echoed key
        // means no translation exists. For example, for category X with key "report.category.X":
        // if the translator returns "report.category.X", the name from the detail is kept.
        if (reportDetail.getReportCategory() != null) {
            String key = "report.category." + reportDetail.getReportCategory();
            String displayName2 = translator.translateByKey(key);
            if (displayName2 != null && displayName2.compareTo(key) != 0) {
                resource.setCategoryDisplayName(displayName2);
            }

        }
        resource.setLangType(reportDetail.getLangType());

        // A canned report takes its description from the detail and may override it by translating
        // "report.description." plus the description name. A custom report uses its comment as the
        // description.
        if (reportDetail.getReportParentId() == null) { // canned report
            resource.setName(reportDetail.getReportName());
            resource.setDisplayName(reportDetail.getReportDisplayName());
            resource.setDescription(reportDetail.getReportDescription());
            if (reportDetail.getReportDescriptionName() != null) {
                String key = "report.description." + reportDetail.getReportDescriptionName();
                String displayName2 = translator.translateByKey(key);
                if (displayName2 != null && displayName2.compareTo(key) != 0) {
                    resource.setDescription(displayName2);
                }
            }

            resource.setCustom(false);
        } else { // custom report
            resource.setName(reportDetail.getReportName());
            resource.setDisplayName(reportDetail.getReportDisplayName());
            resource.setDescription(reportDetail.getReportComment());
            resource.setCustom(true);
            // The parent id stored here is what embedResource later uses to load the parent.
            resource.setParentId(reportDetail.getReportParentId().toString());
        }

        resource.setCreationTime(reportDetail.getReportCreationTime());

        // Parameter values are added only when requested. ReportsResourceAssembler passes false
        // for list entries.
        if (returnParameters) {
            addParameters(resource, reportDetail, locale);
        }
    }

    /**
     * Returns the link map for one report. The self link is titled with the display name, or with
     * the report name when the display name is null or empty.
     */
    private LinkHash createLinks(ReportDetail reportDetail, String parentName,
                                 Locale locale) {

        Long id = reportDetail.getId();
        Long parentId = reportDetail.getReportParentId();

        LinkHash retVal = new LinkHash();

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);

        Link self = controllerLink.slash(id.toString()).withSelfRel();
        if (reportDetail.getReportDisplayName() != null && !reportDetail.getReportDisplayName().isEmpty()) {
            self = self.withTitle(reportDetail.getReportDisplayName());
        } else {
            self = self.withTitle(reportDetail.getReportName());
        }
        retVal.add("self", self);

        // The up link points at the controller root, which is the report collection.
        Link up = controllerLink.withRel("up");
        retVal.add("up", up);

        // Custom reports get a parent link titled with the parent name. They get edit and delete
        // links only when the caller holds UPDATE and DELETE permission. The edit entry is stored
        // under the key "edit" but has the rel "update".
        if (parentId != null) { // custom report
            Link parent = controllerLink.slash(parentId.toString()).withRel(
                    "parent");
            parent = parent.withTitle(parentName);
            retVal.add("parent", parent);

            if (authForWrite(reportDetail)) {
                Link update = controllerLink.slash(id).withRel("update");
                retVal.add("edit", update);
            }

            if (authForDelete(reportDetail)) {
                Link delete = controllerLink.slash(id).withRel("delete");
                retVal.add("delete", delete);
            }

        } else { // canned report
            // Canned reports get a customReports link to the listing filtered by parentId equal to
            // this report's id. Unlike the category links, it has no filterType.
            Filter[] filterForReport = new Filter[]{new Filter("parentId",
                    id.toString())};

            String uriString = Filter.toURIString(ReportController.class,
                    "?filter={value}", filterForReport);
            Link customReports = Link.of(uriString, "related");
            retVal.add("customReports", customReports);

        }

        // Parameters and schema links are added for every report, custom or canned.
        Link parameters = controllerLink.slash(id).slash("parameter").withRel("related");
        retVal.add("parameters", parameters);

        Link schema = controllerLink.slash(id).slash("schema").withRel("related");
        schema = schema.withTitle("schema");
        retVal.add("schema", schema);

        // The run action needs CREATE permission. Its href appends "?action=run" to the report
        // path, its schema link appends the same query to the schema path, and its title is
        // localized by the message source.
        if (authForRun(reportDetail)) {
            retVal.add("run")
                    .with("rel", "action")
                    .withTitle(
                            enumMessageResource.getMessage(locale,
                                    Messages.REPORT_RUN_TITLE))
                    .withHref(controllerLink.slash(id.toString() + "?action=run").toString())
                    .with("schema",
                            controllerLink.slash(id.toString()).slash("schema").toString() + "?action=run");
        }
        return retVal;
    }

    /**
     * The permissions map to actions as follows: run needs CREATE, edit needs UPDATE, and delete
     * needs DELETE.
     */
    private boolean authForRun(ReportDetail reportDetail) {
        return authorize.byReport(reportDetail, Permission.CREATE);
    }

    private boolean authForWrite(ReportDetail reportDetail) {
        return authorize.byReport(reportDetail, Permission.UPDATE);
    }

    private boolean authForDelete(ReportDetail reportDetail) {
        return authorize.byReport(reportDetail, Permission.DELETE);
    }

    /**
     * To add embed fields to ReportResource
     *
     * @param reportResource
     * @param embed
     */
    public void embedResource(ReportResource reportResource, Embed embed,
                              boolean returnParameters, Locale locale) {
        // A null embed counts as empty. Only the keys "parent" and "parameters" are recognized.
        boolean embedParent = (embed == null) ? false : embed.contains("parent");
        boolean embedParameter = (embed == null) ? false : embed
                .contains("parameters");

        // A parent is embedded only for custom reports. The parent is built by the three-argument
        // toResource, which never embeds, so the nesting stops after one level.
        if (embedParent) {
            String parentId = reportResource.getParentId();
            if (parentId != null) {
                ReportResource parentResource = toResource(
                        reportCommonHelper.getReportDetail(parentId, locale),
                        returnParameters, locale);
                reportResource.setParent(parentResource);
            }
        }

        // Parameters are embedded only when they are both requested and allowed. List assembly
        // passes false, so list entries never get embedded parameters.
        if (embedParameter && returnParameters) {
            ReportParametersResource parametersResource = reportParametersResourceAssembler.toResource(reportResource.getId()
                    .toString(), locale);
            reportResource.setParameters(parametersResource);
        }
    }

    /**
     * Method that adds report parameter values to resource: the selected values
     * for a custom report, the default values otherwise.
     *
     * @param resource
     * @param reportDetail
     */
    private void addParameters(ReportResource resource,
                               ReportDetail reportDetail, Locale locale) {
        // Loads all of the report's parameters and splits them into report and cascading
        // parameters. Custom reports are filled with the values stored in their detail, and canned
        // reports with the default values. The filled map becomes paramValues.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        List<ReportParameter> parameters = reportCommonHelper.getAllParameters(reportDetail);

        List<ReportParameter> reportParameters = reportCommonHelper.filterReportParameter(parameters);
        List<ReportParameter> cascadingParameters = reportCommonHelper.filterCascadingParameter(parameters);

        // As in makeResource, a non-null parent id marks a custom report.
        if (reportDetail.getReportParentId() != null) {
            List<ReportParameter> selectedReportParameters = ReportDetail
                    .getSelectedReportParameters(reportDetail);
            List<ReportParameter> selectedCascadingParameters = ReportDetail
                    .getSelectedCascadingParameters(reportDetail);
            reportParameterResourceAssembler.addSelectedParameterValues(paramMap,
                    reportParameters, selectedReportParameters,
                    cascadingParameters, selectedCascadingParameters);
        } else {
            reportParameterResourceAssembler.addDefaultParameterValues(paramMap,
                    reportParameters, cascadingParameters);
        }
        resource.setParamValues(paramMap);
    }
}
