/*
 * Jackson data model for one page of job sessions. The outer object holds the sessions plus a
 * links block whose nextPage href shows whether more pages follow, so callers can read getSessions
 * and then follow getNextPageHRef until doesHaveNextPage is false. Each JobSession's status string
 * is matched case-insensitively by its predicates. Its own links are a name-keyed map filled by a
 * JSON any-setter. Unknown JSON properties are ignored at every level.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JobSessions {

	/**
	 * Null when the response has no links block, which doesHaveNextPage treats as no further page.
	 */
	@JsonProperty
	private Links links;
	
	@JsonProperty
	private List<JobSession> sessions = new ArrayList<JobSession>();
	
	public List<JobSession> getSessions() {
		return sessions;
	}
	
	/**
	 * The null checks run outer to inner, so a missing links, nextPage or href each yields false
	 * instead of a NullPointerException.
	 */
	public boolean doesHaveNextPage() {
		if (links == null || links.nextPage == null || links.nextPage.href == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null whenever doesHaveNextPage is false, so callers can stop paging on null.
	 */
	public String getNextPageHRef() {
		String nextPageHref = null;
		if (doesHaveNextPage()) {
			nextPageHref = links.nextPage.href;
		}
		return nextPageHref;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class JobSession {
		
		/**
		 * Status values are compared with equalsIgnoreCase, so "failed" and "FAILED" both match;
		 * RESOURCE_ACTIVE contains a space.
		 */
		private static final String FAILED = "FAILED";
		private static final String COMPLETED = "COMPLETED";
		private static final String PARTIAL = "PARTIAL";
		private static final String ABORTED = "ABORTED";
		private static final String RUNNING = "RUNNING";
		private static final String WAITING = "WAITING";
		private static final String PENDING = "PENDING";
		private static final String RESOURCE_ACTIVE = "RESOURCE ACTIVE";
		private static final String STOPPED = "STOPPED";
		private static final String PAUSED = "PAUSED";
		private static final String CANCELED = "CANCELED";
		
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String jobName;
		
		@JsonProperty
		private String jobId;
		
		@JsonProperty
		private String status;
		
		@JsonProperty
		private String id;
		
		@JsonProperty
		private boolean expired;
		
		@JsonProperty
		private boolean hasCatalog;
		
		public String getJobName() {
			return jobName;
		}
		
		public String getJobId() {
			return jobId;
		}
		
		public String getStatus() {
			return status;
		}
		
		/**
		 * Like every status predicate below, this calls a method on status, so a session
		 * deserialized without a status throws NullPointerException.
		 */
		public boolean isFailed() {
			return status.equalsIgnoreCase(FAILED);
			
		}
		
		public boolean isCompleted() {
			return status.equalsIgnoreCase(COMPLETED);
		}
		
		public boolean isPartial() {
			return status.equalsIgnoreCase(PARTIAL);
		}
		
		public boolean isAborted() {
			return status.equalsIgnoreCase(ABORTED);
		}
		public boolean isRunning() {
			return status.equalsIgnoreCase(RUNNING);
		}
		
		public boolean isWaiting() {
			return status.equalsIgnoreCase(WAITING);
		}
		
		public boolean isPending() {
			// Two values count as pending: for example both "pending" and "Resource Active" return
			// true.
			return status.equalsIgnoreCase(PENDING) || status.equalsIgnoreCase(RESOURCE_ACTIVE);
		}
		
		public boolean isStopped() {
			return status.equalsIgnoreCase(STOPPED);
		}
		
		public boolean isPaused() {
			return status.equalsIgnoreCase(PAUSED);
		}
		
		public boolean isCanceled() {
			return status.equalsIgnoreCase(CANCELED);
		}
		
		public String getSessionId() {
			return id;
		}
		
		public Links getLinks() {
			return links;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof JobSession)) {
				return false;
			}

			// This identity check runs before the id check, so an instance with a null id still
			// equals itself; two different instances with null ids are never equal.
			if (obj == this) {
				return true;
			}
			
			JobSession rhs = (JobSession)obj;
			if (id == null || rhs.id == null) {
				return false;
			}
			
			return id.equals(rhs.id);
		}
		
		@Override
		public int hashCode() {
			// Falls back to identity hashing when id is null, matching equals, which treats such
			// sessions as equal only to themselves.
			return id == null ? super.hashCode() : id.hashCode();
		}
		
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Links {
			private static final String SELF = "self";
			
			private Map<String, Link> map = new HashMap<>();
			
			public String getSelf() {
				// Throws NullPointerException when no "self" link was deserialized, unlike
				// getLink, which returns null for a missing name.
				return map.get(SELF).getHref();
			}
			
			public String getLink(String name) {
				Link link = map.get(name);
				if (link != null) {
					return link.getHref();
				}
				return null;
			}
			
			@JsonAnySetter
			public void setLink(String name, Map<String, Object> value) {
				ObjectMapper mapper = new ObjectMapper();
				// The raw map is converted to a Link; extra keys besides href are dropped by
				// Link's ignoreUnknown setting.
				map.put(name, mapper.convertValue(value, Link.class));
			}
		}

		/**
		 * @return the hasCatalog
		 */
		public boolean isHasCatalog() {
			return hasCatalog;
		}

		/**
		 * @param hasCatalog the hasCatalog to set
		 */
		public void setHasCatalog(boolean hasCatalog) {
			this.hasCatalog = hasCatalog;
		}

		public boolean isExpired() {
			return expired;
		}

		public void setExpired(boolean expired) {
			this.expired = expired;
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		
		private Link nextPage;
		
		public Link getNextPage() {
			return nextPage;
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		private String href;
		
		public String getHref() {
			return href;
		}
	}
}
