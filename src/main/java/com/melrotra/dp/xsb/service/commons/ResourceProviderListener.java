/*
 * Keeps a registry of ResourceProviderInfo objects keyed by provider name, filled and emptied
 * through bind and unbind and read by name or as a whole. The plain HashMap has no
 * synchronization.
 */
package com.melrotra.dp.xsb.service.commons;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ResourceProviderListener {
    private static final Logger logger = LoggerFactory.getLogger(ResourceProviderListener.class);
    private Map<String, ResourceProviderInfo> resourceProviders = new HashMap<String, ResourceProviderInfo>();

    /**
     * A second provider with the same name replaces the first. The properties map is ignored, and
     * an object that is not a ResourceProviderInfo fails with ClassCastException.
     */
    public void bind(Object object, Map properties) throws Exception {
        ResourceProviderInfo provider = (ResourceProviderInfo) object;
        logger.debug(String.format("Bind resource provider (%s)", provider.getName()));
        resourceProviders.put(provider.getName(), provider);
    }

    /**
     * A null object is ignored. Otherwise removal goes by name only, so it drops whichever
     * provider currently holds that name.
     */
    public void unbind(Object object, Map properties) throws Exception {
        if (null == object) {
            return;
        }
        ResourceProviderInfo provider = (ResourceProviderInfo) object;
        logger.debug(String.format("UnBind resource provider (%s)", provider.getName()));
        if (resourceProviders.containsKey(provider.getName())) {
            resourceProviders.remove(provider.getName());
        }
    }

    /**
     * Returns the map's live values view, so later binds and unbinds show through it.
     */
    public Collection<ResourceProviderInfo> getResourceProviders() {
        return resourceProviders.values();
    }

    public ResourceProviderInfo getResourceProvider(String name) {
        return resourceProviders.get(name);
    }
}
