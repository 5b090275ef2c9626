/*
 * Turns REST query inputs into persistence criteria for log lookups, and scopes audit-log queries
 * to the users that the security service returns. getLogsX reads the from, to, paging and debug
 * request parameters, then the generic filters and sorters, and copies each recognized value into
 * one LogQueryCriteria. The audit path (processAuditFilters, or processAuditWithNoFilters when no
 * filters exist) fetches the user list through getUsers. It then rewrites or adds a userId IN
 * filter in the caller's XSBFilters object, so that object is changed in place.
 */
package com.melrotra.dp.xsb.api.endeavour.log.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.log.domain.AuditUser;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.utility.DataTypeUtils;
import com.melrotra.dp.xsb.commons.utility.JsonHelper;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class LogControllerHelper {
	
    /**
     * The logger is keyed to LogController, so these messages appear under that class's category.
     */
    private static final Logger logger = LoggerFactory.getLogger(LogController.class);

	public static final String ACTION_LIST = "list";
	
	/**
	 * A date string of exactly 10 characters (MM-dd-yyyy) uses this format, and any longer string
	 * uses FORMAT_TIME.
	 */
	public static final String FORMAT_DATE = "MM-dd-yyyy";
	public static final String FORMAT_TIME = "MM-dd-yyyy:HH:mm:ss";
	public static final String SORT_DESCENDING = "DES";
	
	public static final String LOG_FILTERTYPE = "filterType";
	public static final String LOG_FILTER = "filter";
	public static final String LOG_SORT = "sort";
	public static final String LOG_TIME = "logTime";
	public static final String LOG_ACCESS_TIME = "accessTime";
	public static final String LOG_CATEGORY = "category";
	public static final String LOG_DESCRIPTION = "description";
	public static final String LOG_TYPE = "type";
	public static final String LOG_NAME = "name";
	public static final String LOG_MODULE = "module";
	public static final String LOG_USERID = "userId";
	public static final String LOG_USER = "user";
	public static final String LOG_JOBSESSIONID = "jobsessionId";
	public static final String LOG_JOBID = "jobId";
	public static final String LOG_TASKID = "jobsessionTaskId";
	public static final String LOG_THREADID = "threadId";
	public static final String LOG_POLICYID = "policyId";
	public static final String LOG_FROM = "from";
	public static final String LOG_TO = "to";
	public static final String LOG_COUNT = "count";
	public static final String LOG_DEBUG = "debug";
	public static final String LOG_DEBUGLEVEL = "debugLevel";
	public static final String LOG_PAGESTARTINDEX = "pageStartIndex";
	public static final String LOG_PAGESIZE = "pageSize";
	public static final String LOG_PAGESTARTINDEX_LC = "pagestartindex";
	public static final String LOG_PAGESIZE_LC = "pagesize";
	public static final String LOG_SORTBY = "sortby";
	public static final String LOG_SORTORDER = "sortorder";
	public static final String LOG_REQUEST_METHOD = "requestMethod";

	public static final String FILTER_IN_OPERATOR = "IN";
	public static final String FILTER_LONG_ARRAY = "Long[]";
	public static final String FILTER_STRING_ARRAY = "String[]";

	/**
	 * Static utility holder that is never instantiated.
	 */
	private LogControllerHelper() {
	}

	/**
	 * Accepts only ASCII digits and '-', in any position, so "12-3" passes; a string with no
	 * characters also passes because the loop never rejects anything, and null returns false.
	 */
	public static boolean isNumber(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) <= '9' && str.charAt(i) >= '0' || str.charAt(i) == '-') {
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns null both when the key is absent and when it maps to null; a value that is not a
	 * String throws ClassCastException at the cast.
	 */
	public static String processParam(Map<String, Object> params, String param) {
		return params.containsKey(param) ? (String) params.get(param) : null;
	}

	/**
	 * Later writes win: a logTime or accessTime filter overwrites bounds set from the from/to
	 * parameters, and a repeated filter name replaces the earlier list. isJobLog is unboxed and
	 * must not be null.
	 */
	public static LogQueryCriteria getLogsX(XSBFilters filters, Sorters sorters, Map<String, Object> params, Boolean isJobLog, Boolean isAccessLog) {
		String jobsession = null;
		String task = null;
		LogQueryCriteria sC = new LogQueryCriteria();
		Date convertedFrom = null;
		Date convertedTo = null;
		Date convertedDate = null;

		// Process from and to
		String from = processParam(params, LOG_FROM);
		if (from != null) {
			// A numeric string whose only '-' is a leading sign (last index 0, or -1 if absent) is
			// read as epoch milliseconds. A value like MM-dd-yyyy has its last '-' at index 5, so
			// it goes to date parsing.
			if (isNumber(from) && from.lastIndexOf('-') <= 0) {
				convertedFrom = new Date(Long.valueOf(from));
			} else {
				SimpleDateFormat formatter = null;
				if (from.length() > 10) {
					formatter = new SimpleDateFormat(FORMAT_TIME);
				} else {
					formatter = new SimpleDateFormat(FORMAT_DATE);
				}

				try {
					convertedFrom = formatter.parse(from);
				} catch (Exception e) {
					// Any parse failure surfaces as XSBDAOException, with the original exception
					// kept as its cause.
					XSBDAOException x = new XSBDAOException(e.toString(), e);
					throw x;
				}
			}
			sC.setLogLaterThan(convertedFrom);
		}
		String to = processParam(params, LOG_TO);
		if (to != null) {
			if (isNumber(to) && to.lastIndexOf('-') <= 0) {
				convertedTo = new Date(Long.valueOf(to));
			} else {
				SimpleDateFormat formatter = null;
				if (to.length() > 10) {
					formatter = new SimpleDateFormat(FORMAT_TIME);
				} else {
					formatter = new SimpleDateFormat(FORMAT_DATE);
				}

				try {
					convertedTo = formatter.parse(to);
				} catch (Exception e) {
					XSBDAOException x = new XSBDAOException(e.toString(), e);
					throw x;
				}
			}
			sC.setLogEarlierThan(convertedTo);
		}

		// Paging values must be integer strings; anything else makes Integer.valueOf throw
		// NumberFormatException.
		String pageStartIndex = processParam(params, LOG_PAGESTARTINDEX);
		if (pageStartIndex != null) {
			sC.setStartIndex(Integer.valueOf(pageStartIndex));
		}
		String pageSize = processParam(params, LOG_PAGESIZE);
		if (pageSize != null) {
			sC.setRequestCount(Integer.valueOf(pageSize));
		}

		if (filters != null && filters.getFilters() != null) {
			// Process Filters
			for (XSBFilterWithOp f : filters.getFilters()) {
				String name = f.getProperty();
				String op = f.getOp();
				Object value = f.getValue();
				String valueStr = null;
				if (value != null) {
					valueStr = value.toString();
				}

				// Filters with no property name or no value are skipped entirely.
				if (name != null && f.getValue() != null) {
					List<String> xList = new ArrayList<String>();

					// For IN, a list value becomes each element's toString. A string value is
					// split on commas with the surrounding spaces removed, so "a, b ,c" becomes
					// [a, b, c]. Every other operator yields a one-element list.
					if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString())) {
						if (value instanceof java.util.ArrayList) {
							@SuppressWarnings("unchecked")
							ArrayList<Object> vList = (ArrayList<Object>) value;
							for (Object o : vList) {
								xList.add(o.toString());
							}

						} else {
							String sList = f.getValue().toString();
							// Comma-separated values are split into separate entries
							if (sList.contains(",")) {
								List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
								for (String s : items) {
									xList.add(s);
								}
							} else {
								xList.add(sList);
							}

						}
					} else {
						String sList = f.getValue().toString();
						xList.add(sList);
					}

					// Property names match case-insensitively, and category and type values are
					// upper-cased before the valueOf lookup.
					if (name.compareToIgnoreCase(LOG_CATEGORY) == 0) {
						List<XSBCategory> cList = new ArrayList<XSBCategory>();
						for (String x : xList) {
							XSBCategory cat = XSBCategory.valueOf(x.toUpperCase());
							if (cat != null) {
								cList.add(cat);
							}
						}
						sC.setCategories(cList);
					} else if (name.compareToIgnoreCase(LOG_TYPE) == 0) {
						// Convert type to internal names
						List<XSBMessageType> tList = new ArrayList<XSBMessageType>();
						for (String x : xList) {
							XSBMessageType logType = XSBMessageType.valueOf(x.toUpperCase());
							if (logType != null) {
								tList.add(logType);
							}
						}
						sC.setTypes(tList);
					} else if (name.compareToIgnoreCase(LOG_NAME) == 0) {
						sC.setNames(xList);
					} else if (name.compareToIgnoreCase(LOG_THREADID) == 0) {
						sC.setThreads(xList);
					} else if (name.compareToIgnoreCase(LOG_POLICYID) == 0) {
						sC.setPolicies(xList);
					} else if (name.compareToIgnoreCase(LOG_MODULE) == 0) {
						sC.setModules(xList);
					} else if (name.compareToIgnoreCase(LOG_DEBUG) == 0) {
						// Presence of a debug filter alone sets log level 0; its value is ignored.
						sC.setLogLevel(0);
					} else if (name.compareToIgnoreCase(LOG_DEBUGLEVEL) == 0) {
						if (valueStr != null && isNumber(valueStr)) {
							sC.setDebugLevel(Integer.valueOf(valueStr));
						}
					} else if (name.compareToIgnoreCase(LOG_JOBSESSIONID) == 0) {
						// Job session and task ids are combined into one key whatever their order.
						// If the job session comes first it sets (session, 0), and a later task id
						// replaces it with (session, task). If the task comes first nothing is set
						// until the job session arrives and uses the remembered task.
						JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = null;
						if (valueStr != null && isNumber(valueStr)) {
							jobsession = valueStr;
							if (task != null && isNumber(task)) {
								jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(jobsession), Long.valueOf(task));
							} else {
								jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(jobsession), 0L);

							}
							sC.setJobsessoinTask(jobsessionTask);
						}
					} else if (name.compareToIgnoreCase(LOG_TASKID) == 0) {
						if (valueStr != null && isNumber(valueStr)) {
							JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = null;
							task = valueStr;
							if (jobsession != null && isNumber(jobsession)) {
								jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(jobsession), Long.valueOf(valueStr));
								sC.setJobsessoinTask(jobsessionTask);
							}
						}
					} else if (name.compareToIgnoreCase(LOG_JOBID) == 0) {
						// Non-numeric job ids are dropped silently rather than rejected.
						List<Long> jList = new ArrayList<Long>();
						for (String x : xList) {
							if (x != null && isNumber(x)) {
								jList.add(Long.valueOf(x));
							}
						}
						sC.setJobs(jList);
					} else if (name.compareToIgnoreCase(LOG_USERID) == 0) {
						List<Long> uidList = new ArrayList<Long>();
						for (String x : xList) {
							if (x != null && isNumber(x)) {
								uidList.add(Long.valueOf(x));
							}
						}
						sC.setUserIdList(uidList);
					} else if (name.compareToIgnoreCase(LOG_USER) == 0) {
						sC.setUserList(xList);
					} else if (name.equalsIgnoreCase(LOG_REQUEST_METHOD)) {
						sC.setRequestMethodList(xList);
					} else if (name.compareToIgnoreCase(LOG_DESCRIPTION) == 0) {
						sC.setDescription(valueStr);
					} else if (name.compareToIgnoreCase(LOG_TIME) == 0 || name.compareToIgnoreCase(LOG_ACCESS_TIME) == 0) {
						// Unlike from/to, there is no leading-sign check here; a numeric string is
						// taken as epoch milliseconds, otherwise it is parsed by length as above.
						if (isNumber(valueStr)) {
							convertedDate = new Date(Long.valueOf(valueStr));
						} else {
							SimpleDateFormat formatter = null;
							if (valueStr.length() > 10) {
								formatter = new SimpleDateFormat(FORMAT_TIME);
							} else {
								formatter = new SimpleDateFormat(FORMAT_DATE);
							}

							try {
								convertedDate = formatter.parse(valueStr);
							} catch (Exception e) {
								XSBDAOException x = new XSBDAOException(e.toString(), e);
								throw x;
							}
						}
						// Operators are matched by name. Greater-than forms set the lower bound,
						// equal sets both bounds to the same instant, less-than forms set the
						// upper bound, and any other operator leaves both bounds unchanged.
						if (XSBFilterOperator.LARGER_OR_EQUAL.equalsName(op) || FilterOperator.LARGER_THAN.equalsName(op)) {
							sC.setLogLaterThan(convertedDate);
						} else if (FilterOperator.EQUAL.equalsName(op)) {
							sC.setLogLaterThan(convertedDate);
							sC.setLogEarlierThan(convertedDate);
						} else if (FilterOperator.LESS_OR_EQUAL.equalsName(op) || FilterOperator.LESS_THAN.equalsName(op)) {
							sC.setLogEarlierThan(convertedDate);
						}
					}
				}
			}
		}
		// Process Sorters

		if (sorters != null) {
			// Sorters without a property are skipped, and checkIfAsc picks the direction of the
			// rest.
			List<SortCriteria> scList = new ArrayList<SortCriteria>();
			for (Sorter s : sorters.getSorters()) {
				String name = s.getProperty();
				if (name != null) {
					SortCriteria sc = new SortCriteria(name, s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING : SortCriteria.SortOrderType.DESCENDING);
					scList.add(sc);
				}
			}
			sC.setSortCriteria(scList);
		}

		// As with the filter, a debug parameter is enough to set log level 0; debugLevel is
		// applied only when it is numeric.
		String debug = processParam(params, LOG_DEBUG);
		if (debug != null) {
			sC.setLogLevel(0);
		}

		String debugLevel = processParam(params, LOG_DEBUGLEVEL);
		if (debugLevel != null && isNumber(debugLevel)) {
			sC.setDebugLevel(Integer.valueOf(debugLevel));
		}
		if (isJobLog) {
			sC.setJobLog(true);
		}
		sC.setAccessLog(isAccessLog);

		return sC;
	}

	/**
	 * Returns the same filters object after changing it, or null when the requested user ids share
	 * nothing with the service's users. Example: service users {1,2,3} and filter {2,5} give an IN
	 * filter of ["2"], while a filter of {5} gives null.
	 */
	public static XSBFilters processAuditFilters(String sessionId, XSBFilters filters) {
		logger.debug("processAuditFilters -->");
		String userPropertyType = null;
		List<AuditUser> userListForAudit = getUsers(sessionId);
		String filterProperty = null;
		
		//If the user id filter is present, its values are intersected with the users from the security API.
        if (isPropertyInFilter(filters, LOG_USERID)) {
            userPropertyType = LOG_USERID;
        }
        
		// A Java switch on a null String throws, so null is mapped to "" to reach the default
		// branch.
		userPropertyType = (userPropertyType == null? "": userPropertyType);
        switch (userPropertyType) {
 
		case LOG_USERID: {
			logger.debug("   userPropertyType is LOG_USERID");
			filterProperty = LOG_USERID;
			List userIdsFilterList= getPropertyValueFromFilter(filters,filterProperty);
			// A userId filter whose values yield nothing is widened to every user from the
			// service.
			if (userIdsFilterList.isEmpty()) {
				return handleUserIdPropertyInFilter(getUserIdsFromApi(userListForAudit),  Collections.<Long>emptySet(), filters, true);
			} else {
				Set<Long> userIdsFilterSet = new HashSet<Long>(userIdsFilterList);
				return handleUserIdPropertyInFilter(getUserIdsFromApi(userListForAudit),  userIdsFilterSet, filters, true);
			}
		}

		default: {
			// With no userId filter, one is added and filled with all the service's user ids.
			return handleUserIdPropertyInFilter(getUserIdsFromApi(userListForAudit),  Collections.<Long>emptySet(), filters, false);
			
		}
		}
	}
 
	/**
	 * Creates audit with filters where userid's of all users are added  to the filter operation. 
	 */
	public static XSBFilters processAuditWithNoFilters(String sessionId) {
		// Builds a fresh XSBFilters holding a single userId IN filter with every service user id
		// as a string. "-1" is always added, so the list is never empty even when the service
		// returns no users.
		logger.debug("processAuditWithNoFilters ->");
		Set<String> userIdSet = new HashSet<>();
		List<AuditUser> userListForAudit = getUsers(sessionId);
		for (AuditUser auditUser : userListForAudit) {
			userIdSet.add(auditUser.getUserId().toString());
		}
		userIdSet.add("-1");
		logger.debug("     userIdSet from security API " + userIdSet.toString());
		XSBFilterWithOp[] filters = new XSBFilterWithOp[1];
		filters[0] = new XSBFilterWithOp(LOG_USERID, FILTER_IN_OPERATOR, new ArrayList<String>(userIdSet));
		return new XSBFilters(filters);
	}

	/**
	 * A new mutable set is needed because handleUserIdPropertyInFilter narrows it in place with
	 * retainAll.
	 */
	private static Set<Long> getUserIdsFromApi(List<AuditUser> userListForAudit) {
		Set<Long> userIds = new HashSet<Long>();
		for (AuditUser auditUser : userListForAudit) {
			userIds.add(auditUser.getUserId());
		}
		return userIds;
	}

	/**
	 * Calls the security service's user endpoint once, asking for a single large page and
	 * forwarding the session through HttpUtil's headers. Each entry of the response's "users"
	 * array must carry "id" as a numeric string, or the cast or Long.parseLong fails.
	 */
	private static List<AuditUser> getUsers(String sessionId) {
		List<AuditUser> auditUserList = new ArrayList<AuditUser>();
		final String USER_ENDPOINT = "http://localhost:8082/api/security/user?pageSize=100000&pageStartIndex=0";
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
		CustomRestTemplate restTemplate = new CustomRestTemplate();
		ResponseEntity<? extends Object> responseEntity = restTemplate.exchange(USER_ENDPOINT, HttpMethod.GET, request, Map.class);
		Map<?, ?> responseBody = (Map<?, ?>) responseEntity.getBody();
		JSONArray userList = (JSONArray) JSONSerializer.toJSON(responseBody.get("users"));
		for(int i=0; i<userList.size(); i++) {
			JSONObject jsonObj = userList.getJSONObject(i);
			Long userId = Long.parseLong((String)JsonHelper.getJSONObjectValue(jsonObj, "id"));
			String userName = (String)JsonHelper.getJSONObjectValue(jsonObj, "name");
			AuditUser auditUser = new AuditUser(userId, userName);
			auditUserList.add(auditUser);
		}
		return auditUserList;
	}

    /**
     * When the property is absent, an IN filter with a null value is added first, so
     * setUserIdPropertyValueInFilter always has a filter to fill.
     */
    private static XSBFilters handleUserIdPropertyInFilter(Set<Long> userIds,  Set<Long> filterUserIdsSet,  XSBFilters filters, boolean propertyExistsInFilter) {

		if (!propertyExistsInFilter) {
			XSBFilterWithOp newFilter = new XSBFilterWithOp();
			newFilter.setProperty(LOG_USERID);
			newFilter.setOp(FILTER_IN_OPERATOR);
			newFilter.setValue(null);
			filters.putFilter(newFilter);
		}
		if (filterUserIdsSet.isEmpty() || filterUserIdsSet == null) {
			logger.debug("filterUserIdsSet is empty or null");
			return setUserIdPropertyValueInFilter(filters, userIds, LOG_USERID);
		}
		// Intersects the service ids with the requested ids; this changes userIds itself.
		userIds.retainAll(filterUserIdsSet);
		if (userIds.isEmpty()) {// both are disjoint
			logger.debug("After intersection is empty");
			return null;
		}
		logger.debug("After intersection is not empty " + userIds.toString());
		return setUserIdPropertyValueInFilter(filters, userIds, LOG_USERID);
	}

	/**
	 * True when at least one filter exists for the property.
	 */
	private static boolean isPropertyInFilter(XSBFilters filters, String filterProperty) {
		//go to filters and get filterlist using property
		List<XSBFilterWithOp> filterList = filters.getFilterList(filterProperty);
		if (filterList.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Every filter on the property gets the same list of id strings, in HashSet order. A null set
	 * clears their values, and with no matching filters nothing changes.
	 */
	private static XSBFilters setUserIdPropertyValueInFilter(XSBFilters filters, Set<Long> userIds, String filterProperty) {
		List<XSBFilterWithOp> filterList = filters.getFilterList(filterProperty);
	
		Set<String> userIdsString = null;
		if (userIds != null) {
			userIdsString = new HashSet<String>();
			for (Long userId : userIds) {
				userIdsString.add(userId.toString());
			}
			if (!filterList.isEmpty()) {
				for (XSBFilterWithOp xsbFilterWithOp : filterList) {
					xsbFilterWithOp.setValue(new ArrayList<String>(userIdsString));
				}
			}
		} else {
			if (!filterList.isEmpty()) {
				for (XSBFilterWithOp xsbFilterWithOp : filterList) {
					xsbFilterWithOp.setValue(null);
				}
			}
		} 
		return filters;
	}
		
    /**
     * Only LOG_USERID is supported; any other property, or no matching filter, gives an empty
     * immutable list.
     */
    private static List getPropertyValueFromFilter(XSBFilters filters, String filterProperty) {
        List<XSBFilterWithOp> filterList = filters.getFilterList(filterProperty);
        
    	if (filterList.isEmpty()) {
    		return Collections.EMPTY_LIST;
    	}
    	
        // Guards the String switch against null, which would throw.
        filterProperty = (filterProperty == null ? "" : filterProperty);
        switch (filterProperty) {

        case LOG_USERID: {
            List userIdListFromFilters = new ArrayList();
            for (XSBFilterWithOp xsbFilterWithOp : filterList) {
                Object propertyValue = xsbFilterWithOp.getValue();
                // Accepts a list of values, a single int or a single string, and converts each to
                // Long, so ["4","7"] becomes [4, 7]. Values of other types are skipped, and
                // non-numeric strings throw NumberFormatException.
                if (DataTypeUtils.isArrayList(propertyValue)) {       //Has to be this way b/c filterWithOp is OBJECT
                    logger.debug("getPropertyValueFromFilter: array list");
                    List userIdList = (ArrayList<Object>) propertyValue;
                    for (Object o : userIdList) {
                        userIdListFromFilters.add(Long.valueOf(o.toString()));
                    }
                } else if (DataTypeUtils.isInt(propertyValue)) {
                    logger.debug("getPropertyValueFromFilter: Integer");
                    userIdListFromFilters.add(Long.valueOf((int) propertyValue));
                } else if (DataTypeUtils.isString(propertyValue)) {
                    logger.debug("getPropertyValueFromFilter: String");
                    userIdListFromFilters.add(Long.valueOf((String) propertyValue));
                }
            }
            return userIdListFromFilters;
        }
        default: {
            return Collections.EMPTY_LIST;
        }
        }
    }
	
}
