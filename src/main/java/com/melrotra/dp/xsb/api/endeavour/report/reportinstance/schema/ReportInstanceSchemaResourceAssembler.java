/*
 * Builds the locale-specific schema description of a report instance: a localized comment from the
 * schema message source, plus a fixed name, type, version and a newly built links object.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.schema;

import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.messages.Messages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ReportInstanceSchemaResourceAssembler{
    
    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(ReportInstanceSchemaResourceAssembler.class);

    /**
     * Supplies the localized schema comment; the qualifier tells it apart from the other
     * EnumResourceBundleMessageSource injected below.
     */
    @Autowired
    @Qualifier("schemaTextResource")
    private EnumResourceBundleMessageSource schemaTextResource;

    @Autowired
    @Qualifier("logMessageResource")
    private EnumResourceBundleMessageSource logMessageResource;

    public ReportInstanceSchemaResource toResource(Locale locale) {
        ReportInstanceSchemaResource resource = new ReportInstanceSchemaResource();

        // Only the comment varies with the locale; name, type and version are the same constants
        // on every call.
        resource.setComment(schemaTextResource.getMessage(locale,
                Messages.REPORT_INSTANCE_SCHEMA_COMMENT));
        resource.setName("reportInstance");
        resource.setType("reportInstance");
        resource.setVersion("1.2");

        ReportInstanceSchemaResourceLinks links = new ReportInstanceSchemaResourceLinks();
        // Each call creates and builds its own links object before attaching it, so returned
        // resources share no link state.
        links.buildLinks();
        resource.setLinks(links);
        return resource;
    }

}
