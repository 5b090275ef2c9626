package com.melrotra.dp.xsb.cloud;

/**
 * Stands in for the cloud provider library's service of a region (S3), which does not ship with this back end:
 * its endpoint.
 */
public interface Service {

	String getEndPoint();
}
