/*
 * Adapts Spring HATEOAS's LinkBuilderSupport so that a link with any rel can be made straight from
 * a plain URI, UriComponents or UriComponentsBuilder, as done for provider URIs.
 */
package com.melrotra.dp.xsb.api.resourcemgmt.resource;

import java.net.URI;
import java.util.List;

import org.springframework.hateoas.Affordance;
import org.springframework.hateoas.server.core.LinkBuilderSupport;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class SimpleLinkBuilder extends LinkBuilderSupport<SimpleLinkBuilder> {

            public SimpleLinkBuilder(org.springframework.web.util.UriComponentsBuilder builder) {
                // Builds the components right away, so later changes to the passed builder do not
                // reach this link.
                super(builder.build());
            }

            public SimpleLinkBuilder(org.springframework.web.util.UriComponents components) {
                super(components);
            }

            public SimpleLinkBuilder(URI uri) {
                super(org.springframework.web.util.UriComponentsBuilder.fromUri(uri).build());
            }

            @Override
            protected SimpleLinkBuilder createNewInstance(org.springframework.web.util.UriComponents components, List<Affordance> affordances) {
                return new SimpleLinkBuilder(components);
            }

            @Override
            protected SimpleLinkBuilder getThis() {
                return this;
            }

}
