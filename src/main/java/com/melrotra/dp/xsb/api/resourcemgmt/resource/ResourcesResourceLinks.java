/*
 * Builds an insertion-ordered map of HATEOAS links: a "self" link pointing at the resource
 * controller, followed by one "related" link per live provider name, each aimed at the URI the
 * REST client builds for that provider.
 */
package com.melrotra.dp.xsb.api.resourcemgmt.resource;

import com.melrotra.dp.xsb.api.resourcemgmt.controller.ResourceController;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ResourcesResourceLinks {

    Map<String, Link> buildLinksMap(String[] liveResourceProviders, RestClient resourceRestClient) {

        // LinkedHashMap keeps insertion order, so "self" always comes first and the providers
        // follow in array order.
        Map<String, Link> linksMap = new LinkedHashMap<>();

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ResourceController.class);
        Link self = controllerLink.withSelfRel();
        linksMap.put("self", self);


        for (String liveProviderName: liveResourceProviders){

            URI targetUri = resourceRestClient.buildTargetControllerUri(liveProviderName);

            SimpleLinkBuilder linkBuilder = new SimpleLinkBuilder(targetUri);
            Link link = linkBuilder.withRel("related");
            // A repeated provider name, or a provider named "self", replaces the earlier entry
            // under that key.
            linksMap.put(liveProviderName, link);

        }

        return linksMap;

    }
}
