package com.melrotra.dp.xsb.persistence.dto;

/**
 * Statistics of one sub-policy of a job: its name, type, where its data comes from and its
 * rolled-up run status.
 */
public class SubPolicyStatistics {
	private String name;
	private String type;
	private String subType;
	private Spec spec;
	private SubPolicyStatus status;

	/** The sub-policy this one takes its data from; primary when there is none. */
	public static class Source {
		private String name;
		private boolean primarysource;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isPrimarysource() {
			return primarysource;
		}

		public void setPrimarysource(boolean primarysource) {
			this.primarysource = primarysource;
		}
	}

	public static class Spec {
		private Source source;

		public Source getSource() {
			return source;
		}

		public void setSource(Source source) {
			this.source = source;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public Spec getSpec() {
		return spec;
	}

	public void setSpec(Spec spec) {
		this.spec = spec;
	}

	public SubPolicyStatus getStatus() {
		return status;
	}

	public void setStatus(SubPolicyStatus status) {
		this.status = status;
	}
}
