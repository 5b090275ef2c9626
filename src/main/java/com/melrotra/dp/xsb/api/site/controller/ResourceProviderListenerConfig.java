package com.melrotra.dp.xsb.api.site.controller;

import com.melrotra.dp.xsb.service.commons.ResourceProviderInfo;
import com.melrotra.dp.xsb.service.commons.ResourceProviderListener;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * Binds every resource provider of the program to the listener that the site API lists them from.
 */
@Configuration
public class ResourceProviderListenerConfig {

    @Autowired
    public void bindResourceProviders(ResourceProviderListener listener, List<ResourceProviderInfo> providers)
            throws Exception {
        for (ResourceProviderInfo provider : providers) {
            listener.bind(provider, null);
        }
    }
}
