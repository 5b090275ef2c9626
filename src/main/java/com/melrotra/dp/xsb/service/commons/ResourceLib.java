/*
 * Resolves a URL path for a resource identified by type and id.
 */
package com.melrotra.dp.xsb.service.commons;

public interface ResourceLib {
    String getUrlPathForResource(String type, String id);
}
