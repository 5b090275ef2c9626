package com.melrotra.dp.xsb.cloud;

/**
 * Stands in for the cloud provider library's region, which does not ship with this back end: its system name and
 * its services by name.
 */
public interface Region {

	String getSystemName();

	Service getService(String name);
}
