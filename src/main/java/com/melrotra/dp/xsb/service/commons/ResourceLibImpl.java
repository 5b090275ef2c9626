/*
 * Looks up the security resource handler for the resource type and delegates URL path resolution
 * to it. When no handler is registered for that type, the result is null instead of an exception.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.service.commons.security.SecurityResourceHandler;
import com.melrotra.dp.xsb.service.commons.security.SecurityResourceListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceLibImpl implements ResourceLib {
    @Autowired
    private SecurityResourceListener securityResourceListener;

    public String getUrlPathForResource(String type, String id) {
        SecurityResourceHandler handler = securityResourceListener.getResourceHandler(type);
        return (handler == null) ? null : handler.getUrlPathForResource(type, id);
    }
}
