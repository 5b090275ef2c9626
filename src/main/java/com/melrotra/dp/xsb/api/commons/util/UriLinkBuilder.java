/*
 * Adapts a prebuilt UriComponentsBuilder or UriComponents to Spring HATEOAS's LinkBuilderSupport,
 * so links can be built from any URI rather than only from controller mappings.
 */
package com.melrotra.dp.xsb.api.commons.util;

import java.util.List;

import org.springframework.hateoas.Affordance;
import org.springframework.hateoas.server.core.LinkBuilderSupport;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Builds resource links from plain URI components.
 */
public class UriLinkBuilder extends LinkBuilderSupport<UriLinkBuilder> {

    public UriLinkBuilder(UriComponentsBuilder builder) {
        super(builder.build());
    }

    public UriLinkBuilder(UriComponents components) {
        super(components);
    }

    @Override
    protected UriLinkBuilder createNewInstance(final UriComponents components, final List<Affordance> affordances) {
        // The affordances list is not passed on, so each derived builder carries none.
        return new UriLinkBuilder(components);
    }

    @Override
    protected UriLinkBuilder getThis() {
        return this;
    }

}
