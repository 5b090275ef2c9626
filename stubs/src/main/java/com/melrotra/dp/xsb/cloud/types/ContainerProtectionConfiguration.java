package com.melrotra.dp.xsb.cloud.types;

/**
 * Stands in for the cloud provider library's protection (object lock retention, in days) of a container, which does not ship with this back end.
 */
public class ContainerProtectionConfiguration {

	private Long defaultRetention;
	private Long minimumRetention;
	private Long maximumRetention;

	public Long getDefaultRetention() {
		return defaultRetention;
	}

	public void setDefaultRetention(Long defaultRetention) {
		this.defaultRetention = defaultRetention;
	}

	public Long getMinimumRetention() {
		return minimumRetention;
	}

	public void setMinimumRetention(Long minimumRetention) {
		this.minimumRetention = minimumRetention;
	}

	public Long getMaximumRetention() {
		return maximumRetention;
	}

	public void setMaximumRetention(Long maximumRetention) {
		this.maximumRetention = maximumRetention;
	}
}
