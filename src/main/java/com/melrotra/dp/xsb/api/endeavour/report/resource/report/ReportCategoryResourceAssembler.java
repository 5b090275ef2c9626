/*
 * Attaches category links to an existing resource object in place and returns nothing.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import org.springframework.stereotype.Component;

/**
*
* Adds the HATEOAS links to a ReportCategory resource.
*
*/
@Component
public class ReportCategoryResourceAssembler {

    public void makeResource(final ReportCategoryResource resourceObject) {

        ReportCategoryResourceLinks links = new ReportCategoryResourceLinks();
        // The links are derived from the name alone, so the name must already be set before this
        // call.
        links.buildLinks(resourceObject.getName());
        resourceObject.setLinks(links);
        resourceObject.setName(resourceObject.getName());
        resourceObject.setDescription(resourceObject.getDescription());
    }

}
