/*
 * Static helpers around a job session's properties: they turn "source" hrefs into PolicySelection
 * objects, read and set the rerun and adhoc subaction, read a stored rerun flag back over REST,
 * and pick a sub-policy name from the action name or name prefixes. Nothing is held between calls
 * beyond constants.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**   Utility class to perform miscellaneous operations with policies
 */

public class PolicyUtils {

	/**
	 * Base jobsession endpoint; hasJobSessionAlreadyRerun appends the session id as the last path
	 * segment.
	 */
	private final static String JOBSESSION_URL = "http://localhost:8082/api/endeavour/jobsession";
	private final static Logger logger = LoggerFactory.getLogger(PolicyUtils.class);
	/**
	 * Property key that setJobAlreadyReRun writes and hasJobSessionAlreadyRerun reads back from
	 * the fetched session's properties.
	 */
	private final static String HAS_JOBSESSION_ALREADY_RERUN = "hasJobAlreadyRerun";
	private static final String ACTION_NAME_LOG_BACKUP = "logbackup";
	

  /**
   * True only when "source" holds a non-empty list; decides whether the prefix fallbacks of
   * getSubPolicyNameFromActionName apply.
   */
  private static boolean containsSourceSelections(JobsessionContext jobSessionContext) {
    List<?> sourceObjs = (List<?>) jobSessionContext.getProperty("source");
    if(sourceObjs == null || sourceObjs.size() == 0)
      return false;
    else
      return true;
  }
	
	/**
	 * Always returns a list: empty when there is no source, otherwise one included selection per
	 * source object in list order.
	 */
	public static List<PolicySelection> getSourceSelections(TaskContext taskContext) {

		List<PolicySelection> policySelections = new ArrayList<PolicySelection>();

	    // source selections of the job session
	    List<?> sourceObjs = (List<?>) taskContext.getJobsessionContext().getProperty("source");
	    if(sourceObjs == null || sourceObjs.size() == 0)
	      return new ArrayList<PolicySelection>();
	    else {
        for(Object sourceObj : sourceObjs) {
          PolicySelection policySelection = convertSourceToPolicySelections(sourceObj);
          policySelections.add(policySelection);
        }
        return policySelections;
	    }
	}

	/**
	 * Takes the last two path segments of the href after dropping any query, e.g. "a/vm/42?x=1"
	 * gives type "vm" and id "42"; the href needs at least two segments. Since split drops
	 * trailing empty strings, a trailing slash does not change the result.
	 */
	private static PolicySelection convertSourceToPolicySelections(
			Object sourceObj) {

		PolicySelection selection = new PolicySelection();
		String sourceObjHref = sourceObj.toString();
		String[] hrefSplit = null;
		if (sourceObjHref.indexOf("?") > -1) {
			hrefSplit = sourceObjHref.substring(0, sourceObjHref.indexOf("?"))
					.split("/");
		} else {
			hrefSplit = sourceObjHref.split("/");
		}

		String resourceId = hrefSplit[hrefSplit.length - 1];
		String resourceType = hrefSplit[hrefSplit.length - 2];

		selection.setHref(sourceObjHref);
		selection.setId(resourceId);
		selection.setResourceType(resourceType);
    // Every converted source is an inclusion; the name is left unset.
    selection.setInclude(true);

		return selection;
	}

	/**
	 * True only for a "subaction" of "rerun" in any case; a null context, null properties or any
	 * other value gives false.
	 */
	public static boolean isJobReRunFromSessionContext(JobsessionContext sessionContext) {
	  boolean isRerun = false;
	  if (sessionContext != null && sessionContext.getProperties() != null) {
      String jobType = (String) sessionContext.getProperties().get("subaction");
      if (jobType != null && jobType.equalsIgnoreCase("rerun")) {
        isRerun = true;
      }
	  }
	  return isRerun;
	}
	
	public static boolean isJobReRun(TaskContext taskContext) {
	  if (taskContext != null) {
	    return PolicyUtils.isJobReRunFromSessionContext(taskContext.getJobsessionContext());
	  }
	  return false;
	}

	/**
	 * Stores the flag as the current rerun state, true or false; a null context is left alone.
	 */
	public static void setJobAlreadyReRun(JobsessionContext jobContext) {
		if (jobContext != null) {
			if (PolicyUtils.isJobReRunFromSessionContext(jobContext) == true) {
				jobContext.getProperties().put(HAS_JOBSESSION_ALREADY_RERUN, true);
			} else {
				jobContext.getProperties().put(HAS_JOBSESSION_ALREADY_RERUN, false);
			}
		}
	}

	/**
	 * Fetches the job session with the caller's session id in the request headers and returns the
	 * stored flag from its "properties". An empty response, no properties, no flag, or any
	 * exception inside the try, including one from a missing userSessionId, gives false.
	 */
	public static boolean hasJobSessionAlreadyRerun(Long jobSession,TaskContext taskContext) {
		RestTemplate restTemplate = new RestTemplate();
	  SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");

		List<Map<String,Object>> sessions = null;
		try {
		  HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
		  String jobSessionsURL = JOBSESSION_URL + "/" + String.valueOf(jobSession);
		  Map<String, Object> response = restTemplate.exchange(new URI(jobSessionsURL), HttpMethod.GET, request, Map.class).getBody();
		  if(response != null && response.size() > 0 && response.get("properties") != null) {
		    Map<String, Object> properties = (Map<String, Object>) response.get("properties");
		    if (properties.get(HAS_JOBSESSION_ALREADY_RERUN) != null) {
	          Boolean hasJobSessAlreadyReRan = (Boolean) properties.get(HAS_JOBSESSION_ALREADY_RERUN);
			  return hasJobSessAlreadyReRan;
			} else {
				return false;
			}
		  } else {
			  return false;
		  }
		} catch (Exception e) {
			logger.info("Failed to get job Session " + jobSession);

			return false;
		}
	}

	public static boolean isJobAdhocRunFromSessionContext(JobsessionContext sessionContext) {
	  boolean isAdhoc = false;
	  if (sessionContext != null && sessionContext.getProperties() != null) {
	    String jobType = (String) sessionContext.getProperties().get("subaction");
	    if (jobType != null && jobType.equalsIgnoreCase("adhoc")) {
	      isAdhoc = true;
	    }
	  }
	  return isAdhoc;
	}

	/**
	 * Overwrites "subaction" with "adhoc" whatever it held and returns the old value, which is
	 * null when absent or when the context or its properties are null.
	 */
	public static Object replaceJobAdhocRunInSessionContext(JobsessionContext sessionContext) {
	  Object oldSubaction = null;
	  if (sessionContext != null && sessionContext.getProperties() != null) {
	    oldSubaction = sessionContext.getProperties().get("subaction");
	    sessionContext.getProperties().put("subaction", "adhoc");
		}
	  return oldSubaction;
	}

	public static boolean isJobAdhocRun(TaskContext taskContext) {
	  if (taskContext != null) {
	    return PolicyUtils.isJobAdhocRunFromSessionContext(taskContext.getJobsessionContext());
	  }
	  return false;
	}

	/**
	 * Switches the session's subaction to adhoc and logs the previous value when there was one; a
	 * null taskContext is only logged.
	 */
	public static void setJobAdhocRun(TaskContext taskContext, boolean isAdhoc) {
	  if (taskContext != null) {
	    Object oldSubaction = PolicyUtils.replaceJobAdhocRunInSessionContext(taskContext.getJobsessionContext());
	    if (oldSubaction != null) {
	      logger.info(String.format("jobsession subaction is changed from %s to %s", oldSubaction, "adhoc" ));
	    }
    } else {
      logger.error("Failed to set jobsession to ad-hoc. taskContext is null");
    }
	}

  /**
   * Returns the first key with this prefix in the map's key order, or null when none matches; with
   * several matches the map's ordering decides.
   */
  public static String getBackupSubPolicyName(Map<String, String> allSubPolicies) {
    for (String subPolicyValue: allSubPolicies.keySet()) {
      if (subPolicyValue.startsWith("VM Replication0") ) {
        return subPolicyValue;
      }
    }
    return null;
  }

  /**
   * Same scan as getBackupSubPolicyName, with its own prefix.
   */
  public static String getReplicationSubPolicyName(Map<String, String> allSubPolicies) {
    for (String subPolicyValue: allSubPolicies.keySet()) {
      if (subPolicyValue.startsWith("Backup Storage Replication") ) {
        return subPolicyValue;
      }
    }
    return null;
  }

	/**
	 * Picks a sub-policy key for the session's action name. An exact key match wins. Failing that,
	 * and only when source selections exist, it falls back to prefixes in order: "Log Backup" for
	 * a logbackup action, then "Snapshot0", then "VM Replication0"; otherwise the result is null.
	 * E.g. action "logbackup" with keys "Snapshot0 daily" and "Log Backup 1" and a source present
	 * gives "Log Backup 1".
	 */
	public static String getSubPolicyNameFromActionName (JobsessionContext jobSessionContext, Map<String, String> allSubPolicies) {

    // Retrieve action name of the job session.
    String actionName = (String) jobSessionContext.getProperty("actionname");
    String subPolicyName = null;

    boolean adhoc = containsSourceSelections(jobSessionContext);
    // Retrieve based on action name

    // If there is no action name or at most one subpolicy, then set sub policy accordingly.
    if (actionName == null || allSubPolicies.size() <= 1) {
      // With at most one sub-policy this yields its key, or null for an empty map; with no action
      // name and several sub-policies, the last key in iteration order is returned.
      for (Map.Entry<String, String> sp: allSubPolicies.entrySet()) {
        actionName = sp.getKey();
        subPolicyName = actionName;
      }
      return subPolicyName;
    }

    if (allSubPolicies.keySet().contains(actionName)) {
      subPolicyName = actionName;
    } else {
      if (adhoc) {
        if (ACTION_NAME_LOG_BACKUP.equalsIgnoreCase(actionName)) {
          for (String subPolicyValue: allSubPolicies.keySet()) {
            if (subPolicyValue.startsWith("Log Backup") ) {
              subPolicyName = subPolicyValue;
              return subPolicyName;
            }
          }
        }

        for (String subPolicyValue: allSubPolicies.keySet()) {
          if (subPolicyValue.startsWith("Snapshot0") ) {
            subPolicyName = subPolicyValue;
            return subPolicyName;
          }
        }
        for (String subPolicyValue: allSubPolicies.keySet()) {
          if (subPolicyValue.startsWith("VM Replication0") ) {
            subPolicyName = subPolicyValue;
            return subPolicyName;
          }
        }
      }
    }
    return subPolicyName;
	}

	/**
	 * JSON-mapped selection; unknown properties are ignored on read.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PolicySelection {
		public String getHref() {
			return href;
		}
		public void setHref(String href) {
			this.href = href;
		}
		public String getResourceType() {
			return resourceType;
		}
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
		public boolean getInclude() {
			return include;
		}
		public void setInclude(boolean include) {
			this.include = include;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		@JsonProperty
		private String href;

		@JsonProperty
		private String resourceType;

		@JsonProperty
		private boolean include;

		@JsonProperty
		private String name;

		@JsonProperty
		private String id;

		private String providerId;
	}
}
