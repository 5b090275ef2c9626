/*
 * Builds the single self link for a job control result. It points at the controller's control
 * path, carries the action as a query parameter and has a translated title.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.job.controller.JobController;
import com.melrotra.dp.xsb.commons.translation.Translator;

import java.net.URI;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class JobControlResultResourceLinksBuilder {

    public LinkHash buildLinks(String action, Translator translator) {
        LinkHash linkHash = new LinkHash();

        WebMvcLinkBuilder controlLink = WebMvcLinkBuilder.linkTo(JobController.class).slash("control");
        URI baseUri = controlLink.toUri();

        // With an action of "stop", the href is the control URI followed by ?action=stop.
        String completeHref = UriComponentsBuilder.fromUri(baseUri).queryParam("action", action).build()
                .toUriString();

        // The title comes from translating ResourceLink.SELF, and the link is stored in the hash
        // under the key "self".
        Link self = Link.of(completeHref).withSelfRel().withTitle(translator.translate(ResourceLink.SELF));

        linkHash.add("self", self);

        return linkHash;
    }

}
