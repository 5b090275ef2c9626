package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class maps directly with Jobs JSON structure.  For example:
 *
 * <pre>
 * {"jobs": [
 * 	{"name": "ecxms1563958400831-873",
 *		 "description": "Job session ecxms1563958400831-873 for policy/dataset: ecxms1563958400831-873",
 * 		 "status": "pending",
 * 		 "id": "ecxms-jobs-v1-f2a7578a-171e-4557-8b55-5ce409bd7dc4",
 * 		 "type": "Amazon EC2-APIService 2 Backup Provider",
 * 		 "policyName": "Amazon-service",
 * 		 "policyId": "7e5e22c5-6b45-4a59-9446-690e3d7d18cc/7d149e50-8cc6-4fcf-8fa8-7363e55c21d9",
 * 		 "serviceId": "com.melrotra.dp.xsb.serviceprovider.protection.Amazon",
 * 		 "serviceName": "Task Manager",
 * 		 "serviceProviderId": "com.melrotra.dp.xsb.serviceprovider.protection.Amazon",
 * 		 "serviceProviderName": "Task Manager",
 * 		 "links": {
 * 			 "progress": {
 * 				 "title": "progress",
 *  			"href": "https://203.0.113.10:8181/v1/jobs/ecxms1563958400831-873/progress"
 * 			 },
 * 			 "self": {
 * 				 "title": "jobId",
 * 				 "href": "https://203.0.113.10:8181/v1/jobs/ecxms1563958400831-873"
 * 			 },
 * 			 "schedule": {
 * 				 "title": "schedule",
 * 				 "href": "https://203.0.113.10:8181/v1/scheduler/60c1f01f244c9e1788c502f417a2948a"
 * 			 },
 * 			 "data": {
 * 				 "title": "data",
 * 				 "href": "https://203.0.113.10:8181/v1/jobs/ecxms1563958400831-873/data"
 * 			 },
 * 			 "doc": {
 * 				 "title": "doc",
 * 				 "href": "https://203.0.113.10:8181/swagger/ecx-master-service-jobs/swagger.yaml#/Sub-Job25Status29/getSub-JobStatus"
 * 			 },
 * 			 "catalog": {
 * 				 "title": "catalog",
 * 				 "href": "https://203.0.113.10:8181/v1/catalogs?filters=jobId:ecxms1563958400831-873;type:2"
 * 			 },
 * 			 "dataset": {
 * 				 "title": "dataset",
 * 				 "href": "https://203.0.113.10:8181/v1/ds/7e5e22c5-6b45-4a59-9446-690e3d7d18cc"
 * 			 },
 * 			 "jobtypes": {
 * 				 "title": "jobtypes",
 * 				 "href": "https://203.0.113.10:8181/v1/jobtypes"
 * 			 }
 * 		}
 * 	},
 * 	{"name": "ecxms1521547863970-293",
 * 		"description": "Job session ecxms1521547863970-293 for policy/dataset: ecxms1521547863970-293",
 * 		"status": "completed",
 * 		"id": "ecxms1521547863970-293",
 * 		"type": "ec2-apiservice-o8-bjob",
 * 		"policyName": "sampleBackupPolicy",
 * 		"policyId": "5e8de27a-e124-4145-ab6b-af3216984ce3",
 * 		"serviceId": "com.melrotra.dp.xsb.serviceprovider.protection.Amazon",
 * 		"serviceName": "Electronic Software Discovery",
 * 		"serviceProviderId": "com.melrotra.dp.xsb.serviceprovider.protection.Amazon",
 * 		"serviceProviderName": "Electronic Software Discovery",
 * 		"links": {
 * 			"progress": {
 * 				"title": "progress",
 * 				"href": "https://203.0.113.10:8181/v1/jobs/ecxms1521547863970-293/progress"
 * 			},
 * 			"outstream": {
 * 				"title": "outstream",
 * 				"href": "https://203.0.113.10:8181/v1/dp/task/jobs/ecxms1521547863970-293/output-stream/definition"
 * 			},
 * 			"errorstream": {
 * 				"title": "errorstream",
 * 				"href": "https://203.0.113.10:8181/v1/dp/task/jobs/ecxms1521547863970-293/error-stream/definition"
 * 			},
 * 			"self": {
 * 				"title": "jobId",
 * 				"href": "https://203.0.113.10:8181/v1/jobs/ecxms1521547863970-293"
 * 			},
 * 			"policy": {
 * 				"title": "policy",
 * 				"href": "https://203.0.113.10:8181/v1/policies/5e8de27a-e124-4145-ab6b-af3216984ce3"
 * 			},
 * 			"data": {
 * 				"title": "data",
 * 				"href": "https://203.0.113.10:8181/v1/jobs/ecxms1521547863970-293/data"
 * 			},
 * 			"doc": {
 *				"title": "doc",
 * 				"href": "https://203.0.113.10:8181/swagger/ecx-master-service-jobs/swagger.yaml#/Sub-Job25Status29/getSub-JobStatus"
 * 			},
 * 			"catalog": {
 * 				"title": "catalog",
 * 				"href": "https://203.0.113.10:8181/v1/catalogs?filters=jobId:ecxms1521547863970-293;type:2"
 * 			},
 * 			"jobtypes": {
 * 				"title": "jobtypes",
 * 				"href": "https://203.0.113.10:8181/v1/jobtypes"
 * 			}
 * 		}
 *	 }
 * ],
 * "pagination": {
 * 	"total": 2,
 * 	"offset": 0,
 * 	"count": 2
 * 	},
 * 	"links": {
 * 		"self": {
 * 	 		"title": "self",
 * 			"href": "https://203.0.113.10:8181/v1/jobs?offset=0&count=25"
 * 		}
 * 	}
 * }
 * </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyJobs {
	
	@JsonProperty
	private Links links;
	@JsonProperty
	private List<PolicyJob> jobs = new ArrayList<>();
	
	public List<PolicyJob> getJobs() {
		return jobs;
	}

	/**
	 * Indicates if the json indicates there is a next page link to retrieve additional jobs
	 * 
	 * @return a boolean indicating if the json indicates there is a next page link to retrieve additional jobs
	 */
	public boolean doesHaveNextPage() {
		// True only when links, links.nextPage and its href are all present. A nextPage with no
		// href counts as no next page.
		if((null != links) && (null != links.nextPage) && (null != links.nextPage.href)) {
			return true;
		} 
        
        return false;
	}

	/**
	 * Gets the json declared next Page link
	 * 
	 * @return the json declared next Page link
	 */
	public String getNextPageHRef() {
		String nextPageHref = null;
		
		// Null unless doesHaveNextPage holds, so callers can page until this returns null.
		if ( doesHaveNextPage() ){
            nextPageHref = links.nextPage.href;
		}
		
		return nextPageHref;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PolicyJob {
		private static final String FAILED = "FAILED";
		private static final String COMPLETED = "COMPLETED";
		private static final String PARTIAL = "PARTIAL";
		private static final String ABORTED = "ABORTED";
		private static final String RUNNING = "RUNNING";
		private static final String WAITING = "WAITING";
		private static final String PENDING = "PENDING";
		/**
		 * Written with a space, as the status text carries it; isPending counts it as pending.
		 */
		private static final String RESOURCE_ACTIVE = "RESOURCE ACTIVE";
		private static final String STOPPED = "STOPPED";
		private static final String PAUSED = "PAUSED";
		@JsonProperty
		private Links links;
		@JsonProperty
		private String name;
		@JsonProperty
		private String description;
		@JsonProperty
		private String status;
		@JsonProperty
		private String id;
		@JsonProperty
		private String type;
		@JsonProperty
		private String serviceId;	
		@JsonProperty
		private String policyName;
		@JsonProperty
		private String policyId;
		
		public String getJobName() {
			return name;
		}
		
		public String getId() {
			return id;
		}
		
		public String getType() {
			return type;
		}
		
		public String getPolicyName() {
			return policyName;
		}

		public String getPolicyId() {
			return policyId;
		}
		
		public String getServiceId() {
			return serviceId;
		}
		
		public String getStatus() {
			return status;
		}
		
		public boolean isFailed() {
			// status must be non-null. Every is* status check calls a method on it and throws
			// NullPointerException when it is absent.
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
			// Pending covers both "PENDING" and "RESOURCE ACTIVE".
			return status.equalsIgnoreCase(PENDING) || status.equalsIgnoreCase(RESOURCE_ACTIVE);
		}
		
		public boolean isStopped() {
			return status.equalsIgnoreCase(STOPPED);
		}
		
		public boolean isPaused() {
			return status.equalsIgnoreCase(PAUSED);
		}
		
		public String getSessionId() {
			// The session ID is the job's "id" field; no separate session property is read.
			return id;
		}
        
        public Links getLinks() {
        	return links;
        }

		@Override
		public boolean equals(Object obj) {
			// instanceof already rejects null, so the explicit null test only makes the rule
			// visible.
			if( ( null == obj ) || ( !( obj instanceof PolicyJob) ) ) {
				return false;
			}

			if ( obj == this ) {
				return true;
			}
			
			PolicyJob rhs = (PolicyJob)obj;
			// Jobs without an id are equal only to themselves, since the identity check above runs
			// first.
			if( ( null == id ) || ( null == rhs.id ) ) {
				return false;
			}
			
			return id.equals( rhs.id );
		}
		
		@Override
		public int hashCode() {
			// Falls back to identity hashing when id is null, which matches equals treating
			// id-less jobs as equal only to themselves.
			return ( null == id ) ? super.hashCode() : id.hashCode();
		}
		
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Links{
			private static final String SELF = "self";
			/**
			 * Filled by setLink with every property under "links", keyed by name, e.g. "progress",
			 * "self", "catalog".
			 */
			private Map <String,Link> map = new HashMap<>();
			
			public String getSelf() {
				// Throws NullPointerException when the job has no "self" link. getLink returns
				// null instead.
				return map.get( SELF ).getHref();
			}
			
			public String getLink( String name ) {
				Link link = map.get( name );
				
				if ( null != link ) {
					return link.getHref();
				}
				
				return null;
			}
			
		    @JsonAnySetter
		    public void setLink(String name, Map<String,Object> value) {
		        ObjectMapper mapper = new ObjectMapper();
		        map.put(name, mapper.convertValue(value, Link.class));
		    }
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		/**
		 * Bound from the "nextPage" property when present; left null otherwise, and
		 * doesHaveNextPage checks for that.
		 */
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
