/*
 * Contract for creating a ResourcePathUpdater for one resource type and id.
 */
package com.melrotra.dp.xsb.service.commons.security;

public interface ResourcePathUpdaterFactory {

	ResourcePathUpdater newInstance(String resType, String resId);

}
