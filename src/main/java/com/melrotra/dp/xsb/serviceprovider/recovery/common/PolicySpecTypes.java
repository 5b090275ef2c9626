package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The parts of a recovery policy's spec that every recovery job reads the same way: a source with
 * its version and copy, and a sub policy's source copy by site.
 */
public class PolicySpecTypes {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		private String href;

		public String getHref() {
			return href;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Metadata {
		private String name;

		public String getName() {
			return name;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Source {
		private String href;
		private String resourceType;
		private Version version;
		private Metadata metadata;

		public Source() {
		}

		/** A source that a source of the policy holds (a VM of a vApp), of the same copy. */
		Source(String href, String resourceType, Copy copy) {
			this.href = href;
			this.resourceType = resourceType;
			this.version = new Version();
			this.version.href = href;
			this.version.copy = copy;
		}

		public String getHref() {
			return href;
		}

		public String getResourceType() {
			return resourceType;
		}

		public Version getVersion() {
			return version;
		}

		public Metadata getMetadata() {
			return metadata;
		}

		@Override
		public String toString() {
			return "{href=" + href + ", resourceType=" + resourceType + "}";
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Version {
		private String href;
		private Copy copy;

		public String getHref() {
			return href;
		}

		public Copy getCopy() {
			return copy;
		}

		@Override
		public String toString() {
			return "{href=" + href + "}";
		}
	}

	/** A copy named by href, or else by the latest copy of a priority (primary, vault, mirror). */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Copy {
		private String href;
		private String latestcopyPriority;

		public String getHref() {
			return href;
		}

		public String getlatestcopyPriority() {
			return latestcopyPriority;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SubPolicySource {
		private Copy copy;

		public Copy getCopy() {
			return copy;
		}

		/** The copy to recover from, by its site. */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Copy {
			private Link site;

			public Link getSite() {
				return site;
			}
		}
	}
}
