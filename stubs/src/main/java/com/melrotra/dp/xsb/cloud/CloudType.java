package com.melrotra.dp.xsb.cloud;

/**
 * Stands in for the cloud provider library's cloud types, which do not ship with this back end.
 */
public enum CloudType {
	AWS
}
