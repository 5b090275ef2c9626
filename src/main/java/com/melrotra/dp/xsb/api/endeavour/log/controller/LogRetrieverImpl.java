/*
 * Builds a LogQueryCriteria for log searches from request params, filters and sorters, and narrows
 * user filters to the users a session may see. getLogQueryCriteriaByJobName reads date bounds,
 * paging, language and debug settings from params. It then folds each filter into the criteria by
 * property name and adds sort order. Last, it turns a single user or description value holding "*"
 * or "?" into a pattern, converting a duplicate of the criteria to regex form. The restrict
 * methods ask UserApiClient for the session's accessible users and overwrite the values of
 * matching "user" or "userId" filters in place.
 */
package com.melrotra.dp.xsb.api.endeavour.log.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.log.domain.AuditUser;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogRetrieverImpl implements  LogRetriever {

    /**
     * Source of the accessible-user lists used by every restrict and no-filter method; the
     * constructor rejects null for both fields.
     */
    private final UserApiClient userApiClient;
    private final SecurityHelper securityHelper;

    @Autowired
    public LogRetrieverImpl(UserApiClient userApiClient, SecurityHelper securityHelper) {
        this.userApiClient = Objects.requireNonNull(userApiClient);
        this.securityHelper = Objects.requireNonNull(securityHelper);
    }

    /**
     * Accepts only strings whose every character is an ASCII digit, so a sign or decimal point
     * fails and sends a date value to the text formats. An empty string passes, because the loop
     * has nothing to reject.
     */
    public static boolean isNumber(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > '9' || text.charAt(i) < '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing key and a key mapped to null both give null; a present non-String value fails the
     * cast with ClassCastException.
     */
    public static String processParam(Map<String, Object> params, String key) {
        return params.containsKey(key) ? (String) params.get(key) : null;
    }

    @Override
    public LogQueryCriteria getLogQueryCriteria(XSBFilters filters, Sorters sorters, Map<String, Object> params,
                                                Boolean isJobLog, Boolean isAccessLog, String langType) {
        // Passes a null job name, so keys built from a jobsessionId filter carry no job name.
        return getLogQueryCriteriaByJobName(filters, sorters, params, isJobLog, isAccessLog, null, langType);
    }

    @Override
    public LogQueryCriteria getLogQueryCriteriaByJobName(
            XSBFilters filters, Sorters sorters, Map<String, Object> params,
            Boolean isJobLog, Boolean isAccessLog, String jobName, String langType) {

        // These two carry values from one filter to the next, so the relative order of
        // jobsessionId and jobsessionTaskId filters decides which key is built.
        String jobsession = null;
        String task = null;

        LogQueryCriteria sC = new LogQueryCriteria();

        Date convertedFrom = null;
        Date convertedTo = null;
        Date convertedDate = null;

        // An all-digit value is read as epoch milliseconds. Any other value is parsed with the
        // date-time pattern when longer than 10 characters, and with the date-only pattern
        // otherwise. A 10-character value therefore uses the date-only pattern. A parse failure is
        // rethrown as XSBDAOException.
        String from = processParam(params, "from");
        if (null != from) {
            if (isNumber(from)) {
                convertedFrom = new Date(Long.valueOf(from));
            } else {
                SimpleDateFormat formatter = null;
                if (from.length() > 10) {
                    formatter = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss");
                } else {
                    formatter = new SimpleDateFormat("MM-dd-yyyy");
                }

                try {
                    convertedFrom = formatter.parse(from);
                } catch (Exception e) {
                    XSBDAOException x = new XSBDAOException(e.toString(), e);
                    throw x;
                }
            }

            // Lower time bound; a later logTime or accessTime filter with a greater-than or equal
            // op overwrites it.
            sC.setLogLaterThan(convertedFrom);
        }

        // Upper bound, parsed by the same rules as "from".
        String to = processParam(params, "to");
        if (null != to) {
            if (isNumber(to)) {
                convertedTo = new Date(Long.valueOf(to));
            } else {
                SimpleDateFormat formatter = null;
                if (to.length() > 10) {
                    formatter = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss");
                } else {
                    formatter = new SimpleDateFormat("MM-dd-yyyy");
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

        String pageStartIndex = processParam(params, "pageStartIndex");
        if (null != pageStartIndex) {
            // Integer.valueOf throws NumberFormatException for non-numeric text, so a bad paging
            // param fails the whole call.
            sC.setStartIndex(Integer.valueOf(pageStartIndex));
        }

        String pageSize = processParam(params, "pageSize");
        if (null != pageSize) {
            sC.setRequestCount(Integer.valueOf(pageSize));
        }

        // A langType request param takes precedence over the argument; the value kept is trimmed
        // before it is stored.
        if( null != processParam(params, "langType") ) { // override provided lang type if a param exists
            langType = processParam(params, "langType");
        }
        if( null != langType ) { // use whatever value we have by this point
            sC.setMessageLangType( langType.trim() );
        }


        String name = null;
        String op = null;
        Object value = null;
        String valueStr = null;
        // These flags live outside the loop. Once a NOT_IN or NOT_EQUAL user filter sets
        // exclusion, it stays true for any later user filter, which then passes it to the
        // criteria.
        boolean exclusion = false;
        boolean exclusionDesc = false;

        if (null != filters && null != filters.getFilters()) {

            /**
             * we use null criteria (like number=null) to stand for don't use criteria. Thus,
             * no restrict on indicates we want all the logs, for the number case, no restrict
             * on number.
             */
            for (XSBFilterWithOp f : filters.getFilters()) {
                // Each filter is reduced to a positive list and an excluded list, then routed by
                // property name, compared case-insensitively.
                name = f.getProperty();
                op = f.getOp();

                value = f.getValue();
                valueStr = null;

                if (null != value) {
                    valueStr = value.toString();
                }

                // A filter with a null property or value is skipped entirely.
                if (null != name && null != f.getValue()) {

                    java.util.List<String> filterValueAsList = new ArrayList<>();
                    java.util.List<String> exList = new ArrayList<>();

                    // For IN, ArrayList elements are turned into strings; any other value is
                    // turned into a string and split on commas with the whitespace around them
                    // dropped, so "a , b,c" gives [a, b, c].
                    if (null != f.getOp() && f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString())) {
                        if (value instanceof ArrayList) {
                            ArrayList<Object> vList = (ArrayList<Object>) value;
                            for (Object o : vList) {
                                filterValueAsList.add(o.toString());
                            }
                        } else {
                            String sList = f.getValue().toString();
                            if (sList.contains(",")) {
                                List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
                                for (String s : items) {
                                    filterValueAsList.add(s);
                                }
                            } else {
                                filterValueAsList.add(sList);
                            }
                        }
                    } else if (null != f.getOp()
                            && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_IN.toString())) {
                        if (value instanceof ArrayList) {
                            ArrayList<Object> vList = (ArrayList<Object>) value;
                            for (Object o : vList) {
                                exList.add(o.toString());
                            }
                        } else {
                            String sList = f.getValue().toString();
                            if (sList.contains(",")) {
                                List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
                                for (String s : items) {
                                    exList.add(s);
                                }
                            } else {
                                exList.add(sList);
                            }
                        }
                        if (name.equals("user"))
                            exclusion = true;
                        if (name.equals("description"))
                            exclusionDesc = true;
                    } else if (null != f.getOp()
                            && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_EQUAL.toString())) {
                        String sList = f.getValue().toString();
                        exList.add(sList);

                        if (name.equals("user"))
                            exclusion = true;
                        if (name.equals("description"))
                            exclusionDesc = true;
                    } else {
                        String sList = f.getValue().toString();
                        filterValueAsList.add(sList);
                    }

                    // Category names are upper-cased; an unknown name makes valueOf throw, so the
                    // request fails instead of the entry being skipped.
                    if (0 == name.compareToIgnoreCase("category")) {
                        List<XSBCategory> categories = new ArrayList<>();
                        for (String x : filterValueAsList) {
                            XSBCategory cat = XSBCategory.valueOf(x.toUpperCase());
                            if (null != cat) {
                                categories.add(cat);
                            }
                        }

                        sC.setCategories(categories);
                    } else if (0 == name.compareToIgnoreCase("type")) {
                        List<XSBMessageType> tList = new ArrayList<>();
                        for (String x : filterValueAsList) {
                            XSBMessageType logType = null;
                            try {
                                logType = XSBMessageType.valueOf(x.toUpperCase());
                            } catch (Exception e) {
                            }
                            if (null != logType) {
                                if (logType.name().equalsIgnoreCase(XSBMessageType.DETAIL.name())) {
                                    tList.add(XSBMessageType.DEBUG);
                                } else {
                                    tList.add(logType);
                                }
                                if (logType.name().equalsIgnoreCase(XSBMessageType.DETAIL.name())
                                        || logType.name().equalsIgnoreCase(XSBMessageType.DEBUG.name())) {
                                    sC.setDebugLevel(1); // debug level for detail/debug types
                                }
                            }
                        }
                        sC.setTypes(tList);
                    } else if (0 == name.compareToIgnoreCase("name")) {
                        sC.setNames(filterValueAsList);
                    } else if (0 == name.compareToIgnoreCase("threadId")) {
                        sC.setThreads(filterValueAsList);
                    } else if (0 == name.compareToIgnoreCase("policyId")) {
                        sC.setPolicies(filterValueAsList);
                    } else if (0 == name.compareToIgnoreCase("resourceId")) {
                        sC.setResources(filterValueAsList);
                    } else if (0 == name.compareToIgnoreCase("module")) {
                        sC.setModules(filterValueAsList);
                    } else if (0 == name.compareToIgnoreCase("debug")) {
                        sC.setLogLevel(0); // 0 stands for debug
                    } else if (0 == name.compareToIgnoreCase("debugLevel")) {
                        if (null != valueStr && isNumber(valueStr)) {
                            sC.setDebugLevel(Integer.valueOf(valueStr));
                        }
                    } else if (0 == name.compareToIgnoreCase("jobsessionId")) {
                        // The key gets task 0 here unless an earlier jobsessionTaskId filter kept
                        // one, and a later jobsessionTaskId filter replaces it with a key that
                        // carries the task id.
                        JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = null;
                        if (null != valueStr && isNumber(valueStr)) {
                            jobsession = valueStr;
                            if (null != task && isNumber(task)) {
                                jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(jobName,
                                        Long.valueOf(jobsession), Long.valueOf(task));
                            } else {
                                jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(jobName,
                                        Long.valueOf(jobsession), Long.valueOf(0));
                            }
                            sC.setJobsessoinTask(jobsessionTask);
                        }
                    } else if (0 == name.compareToIgnoreCase("jobsessionTaskId")) {
                        if (null != valueStr && isNumber(valueStr)) {
                            JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = null;
                            // The jobsession value comes from an earlier jobsessionId filter in
                            // the same list. Without one, the task id is kept for a later
                            // jobsessionId filter.
                            if (null != jobsession && isNumber(jobsession)) {
                                jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(jobsession),
                                        Long.valueOf(valueStr));
                            } else {
                                task = valueStr;
                            }

                            // When no jobsession has been seen yet, a null key is stored; the
                            // two-argument key built above omits the job name.
                            sC.setJobsessoinTask(jobsessionTask);
                        }
                    } else if (0 == name.compareToIgnoreCase("jobId")) {
                        List<Long> jList = new ArrayList<>();
                        for (String x : filterValueAsList) {
                            if (null != x && isNumber(x)) {
                                jList.add(Long.valueOf(x));
                            }
                        }
                        sC.setJobs(jList);
                    } else if (0 == name.compareToIgnoreCase("userId")) {
                        List<Long> uidList = new ArrayList<>();
                        for (String x : filterValueAsList) {
                            if (null != x && isNumber(x)) {
                                uidList.add(Long.valueOf(x));
                            }
                        }
                        sC.setUserIdList(uidList);
                    } else if (0 == name.compareToIgnoreCase("user")) {
                        sC.setUserList(filterValueAsList);
                        sC.setExcludeUserList(exList);
                        sC.setExclusion(exclusion);
                    } else if (0 == name.compareToIgnoreCase("description")) {
                        sC.setDescList(filterValueAsList);
                        sC.setExcludeDescList(exList);
                        sC.setExclusionDesc(exclusionDesc);
                    } else if (0 == name.compareToIgnoreCase("logTime")
                            || 0 == name.compareToIgnoreCase("accessTime")) {
                        // Parsed like "from" and "to". The op picks the bound: greater ops set the
                        // lower bound, EQUAL sets both to the same instant, less ops set the upper
                        // bound, and any other op leaves both bounds alone.
                        if (isNumber(valueStr)) {
                            convertedDate = new Date(Long.valueOf(valueStr));
                        } else {
                            SimpleDateFormat formatter = null;
                            if (valueStr.length() > 10) {
                                formatter = new SimpleDateFormat("MM-dd-yyyy:HH:mm:ss");
                            } else {
                                formatter = new SimpleDateFormat("MM-dd-yyyy");
                            }

                            try {
                                convertedDate = formatter.parse(valueStr);
                            } catch (Exception e) {
                                XSBDAOException x = new XSBDAOException(e.toString(), e);
                                throw x;
                            }
                        }

                        if (XSBFilterOperator.LARGER_OR_EQUAL.equalsName(op)
                                || FilterOperator.LARGER_THAN.equalsName(op)) {
                            sC.setLogLaterThan(convertedDate);
                        } else if (FilterOperator.EQUAL.equalsName(op)) {
                            sC.setLogLaterThan(convertedDate);
                            sC.setLogEarlierThan(convertedDate);
                        } else if (FilterOperator.LESS_OR_EQUAL.equalsName(op)
                                || FilterOperator.LESS_THAN.equalsName(op)) {
                            sC.setLogEarlierThan(convertedDate);
                        }
                    }

                    // Matched case-sensitively, unlike the names above; only "yes" in any case
                    // sets the flag, and nothing here sets it back to false.
                    if (name.equals("caseSensitive")) {
                        String cs = f.getValue().toString();
                        if (null != cs && cs.equalsIgnoreCase("yes")) {
                            sC.setCaseSensitive(true);
                        }
                    }
                }
            }
        }

        // Sorters keep their order; each with a property becomes ascending when checkIfAsc is
        // true, else descending, and sorters without a property are skipped.
        if (null != sorters) {
            List<SortCriteria> scList = new ArrayList<>();

            for (Sorter s : sorters.getSorters()) {
                name = s.getProperty();
                if (null != name) {
                    SortCriteria sc = new SortCriteria(
                            name,
                            s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING
                                    : SortCriteria.SortOrderType.DESCENDING
                    );
                    scList.add(sc);
                }
            }

            sC.setSortCriteria(scList);
        }

        // Params are applied after the filters, so they override debug and debugLevel filter
        // values.
        String debug = processParam(params, "debug");
        if (null != debug)
            sC.setLogLevel(0);// 0 stands for debug
        String debugLevel = processParam(params, "debugLevel");
        if (null != debugLevel && isNumber(debugLevel))
            sC.setDebugLevel(Integer.valueOf(debugLevel));
        // The Boolean is unboxed here, so isJobLog must not be null; isAccessLog is passed through
        // as given.
        if (isJobLog) {
            List<String> cList = new ArrayList<>();
            cList.add("JOB");
            sC.setLogClasses(cList);
            sC.setJobLog(true);
        }
        sC.setAccessLog(isAccessLog);

        // crit starts as sC and is swapped for a duplicate when a wildcard is found, so sC keeps
        // the raw pattern while the returned copy holds the regex form.
        LogQueryCriteria crit = sC;

        // Only a list with exactly one entry is handled: with "*" or "?" it becomes a match
        // pattern, otherwise an exact phrase. If duplicate throws CloneNotSupportedException, crit
        // stays sC with the raw pattern.
        if (sC.isExclusion()) {
            List<String> userList = sC.getExcludeUserList();
            if (userList.size() == 1) {
                String pattern = userList.get(0);
                if (pattern.contains("*") || pattern.contains("?")) {

                    sC.setMatchesPattern(pattern);

                    try {
                        crit = sC.duplicate();
                        processWildcardString(crit);
                    } catch (CloneNotSupportedException e) {
                    }
                } else {
                    sC.setExactPhrase(pattern);
                }
            }
        } else {
            // Time for user pattern matching:
            List<String> userList = sC.getUserList();
            if (userList.size() == 1) {
                String pattern = userList.get(0);
                if (pattern.contains("*") || pattern.contains("?")) {

                    sC.setMatchesPattern(pattern);

                    try {
                        crit = sC.duplicate();
                        processWildcardString(crit);
                    } catch (CloneNotSupportedException e) {
                    }
                } else {
                    sC.setExactPhrase(pattern);
                }
            }
        }

        // The description stage starts from whatever the user stage returned and may duplicate it
        // again, so the result can be sC, a copy, or a copy of a copy.
        LogQueryCriteria criteria = crit;

        if (crit.isExclusionDesc()) {
            List<String> descList = crit.getExcludeDescList();
            if (descList.size() == 1) {
                String pattern = descList.get(0);
                if (pattern.contains("*") || pattern.contains("?")) {

                    crit.setMatchesPatternDesc(pattern);

                    try {
                        criteria = crit.duplicate();
                        processWildcardStringDesc(criteria);
                    } catch (CloneNotSupportedException e) {
                    }
                } else {
                    crit.setExactPhraseDesc(pattern);
                }
            }
        } else {
            // Time for desc pattern matching:
            List<String> descList = sC.getDescList();

            if (descList.size() == 1) {
                String pattern = descList.get(0);
                if (pattern.contains("*") || pattern.contains("?")) {

                    crit.setMatchesPatternDesc(pattern);

                    try {
                        criteria = crit.duplicate();
                        processWildcardStringDesc(criteria);
                    } catch (CloneNotSupportedException e) {
                    }
                } else {
                    crit.setExactPhraseDesc(pattern);
                }
            }
        }
        return criteria;
    }

    /**
     * Null or empty patterns are left as they are. After trimming, "*", "?" and "*.*" become an
     * empty pattern; anything else goes through StringUtils.wildcardToRegex with the exclusion
     * flag.
     */
    private static void processWildcardString(LogQueryCriteria criteria) {
        String wildcardString = criteria.getMatchesPattern();
        if (null == wildcardString) {
            return;
        }

        if (wildcardString.length() == 0) {
            return;
        }

        String wc = wildcardString.trim();
        if (wc.equals("*") || wc.equals("?") || wc.equals("*.*")) {
            criteria.setMatchesPattern("");
        } else {
            criteria.setMatchesPattern(StringUtils.wildcardToRegex(wc, criteria.isExclusion()));
        }
    }

    /**
     * Same rules as processWildcardString, applied to the description pattern and its exclusion
     * flag.
     */
    private static void processWildcardStringDesc(LogQueryCriteria criteria) {
        String wildcardString = criteria.getMatchesPatternDesc();
        if (null == wildcardString) {
            return;
        }

        if (wildcardString.length() == 0) {
            return;
        }

        String wc = wildcardString.trim();
        if (wc.equals("*") || wc.equals("?") || wc.equals("*.*")) {
            criteria.setMatchesPatternDesc("");
        } else {
            criteria.setMatchesPatternDesc(StringUtils.wildcardToRegex(wc, criteria.isExclusionDesc()));
        }
    }

    @Override
    public XSBFilters restrictFiltersToAccessibleUsers(UserContext context, String sessionId, XSBFilters filters) {
        // LDAP users are restricted by user name, all others by numeric user id.
        if (context.getLdapUser()) {
            return restrictFiltersUsernamesToAccessibleUsers(context.getName(), sessionId, filters);
        }
        return restrictFiltersUserIdsToAccessibleUsers(sessionId, filters);
    }

    @Override
    public XSBFilters restrictFiltersUsernamesToAccessibleUsers(String currentUsername, String sessionId, XSBFilters filters) {
        // Null filters give null. A null username or session id throws NullPointerException, and
        // an empty one throws IllegalArgumentException.
        if (filters == null) {
            return null;
        }
        if (Objects.requireNonNull(currentUsername).isEmpty()) {
            throw new IllegalArgumentException("Current username cannot be empty");
        }
        if (Objects.requireNonNull(sessionId).isEmpty()) {
            throw new IllegalArgumentException("Session ID cannot be empty");
        }

        Set<String> accessibleUsernames = toUsernames(userApiClient.getAccessibleUsers(sessionId));
        // Each name in the filter becomes a regex by turning "*" into ".*", so "adm*" becomes
        // "adm.*"; String.matches needs the whole name to match, and other characters keep their
        // regex meaning.
        Set<String> usernamesInFilter = Filters.extractUsernames(filters)
                .stream()
                .map(username -> username.replace("*", ".*"))
                .collect(Collectors.toSet());

        // The current user is added only when the filter names users, and then kept only if it
        // matches one of them. With no names in the filter, every accessible user is kept and the
        // current user is not added.
        if (usernamesInFilter != null && !usernamesInFilter.isEmpty()) { // if filter is not empty then check to trim down username list
            accessibleUsernames.add(currentUsername);

            accessibleUsernames = accessibleUsernames.stream() // trim accessibleUsernames
                    .filter(username -> usernamesInFilter.stream().anyMatch(u -> username.matches(u)))
                    .collect(Collectors.toSet());
        }

        // Overwrites the value of each filter getFilterList returns for "user"; the filters object
        // is changed in place and returned.
        return setPropertyInFilters(filters, "user", new ArrayList<>(accessibleUsernames));
    }

    private static Set<String> toUsernames(List<AuditUser> users) {
        return users.stream().map(AuditUser::getUserName).collect(Collectors.toSet());
    }

    @Override
    public XSBFilters restrictFiltersUserIdsToAccessibleUsers(String sessionId, XSBFilters filters) {
        if (filters == null) {
            return null;
        }
        if (Objects.requireNonNull(sessionId).isEmpty()) {
            throw new IllegalArgumentException("Session ID cannot be null");
        }
        // Without user ids in the filter, a native admin gets the filters back unchanged. Other
        // users have their ids cleared before restriction. When ids are present, restriction
        // applies even to an admin.
        if (Filters.containsUserIds(filters) == false) {
            if (securityHelper.isNativeAdminUser()) {
                return filters;
            }
            Filters.clearUserIds(filters);
        }

        return restrictFiltersToAccessibleUsers(sessionId, filters);
    }

    @Override
    public XSBFilters processAuditWithNoFilters(String sessionId, UserContext currentUser) {
        // Builds one IN filter listing the session's accessible users.
        List<AuditUser> users = userApiClient.getAccessibleUsers(sessionId);
        XSBFilterWithOp[] filters = {createFilter(users, currentUser)};
        return new XSBFilters(filters);
    }

    private static XSBFilterWithOp createFilter(List<AuditUser> users, UserContext currentUser) {
        if (currentUser.getLdapUser()) {
            return createLdapUserFilter(users, currentUser.getName());
        }
        return createNativeUserFilter(users);
    }

    /**
     * Names go into a set, so duplicates collapse and order is not kept; the current user is
     * always included.
     */
    private static XSBFilterWithOp createLdapUserFilter(List<AuditUser> users, String currentUsername) {
        Set<String> userIdSet = users.stream().map(user -> user.getUserName()).collect(Collectors.toSet());
        userIdSet.add(currentUsername);
        return new XSBFilterWithOp("user", "IN", new ArrayList(userIdSet));
    }

    /**
     * Uses ids as strings and, unlike the LDAP filter, does not add the current user.
     */
    private static XSBFilterWithOp createNativeUserFilter(List<AuditUser> users) {
        Set<String> userIdSet = users.stream().map(user -> user.getUserId().toString()).collect(Collectors.toSet());
        return new XSBFilterWithOp("userId", "IN", new ArrayList(userIdSet));
    }

    @Override
    public XSBFilters processAuditWithNoFiltersForAdmin() {
        // An empty filter array, so no user restriction is applied.
        return new XSBFilters(new XSBFilterWithOp[]{});
    }

    private static Set<Long> toUserIds(List<AuditUser> users) {
        return users.stream().map(AuditUser::getUserId).collect(Collectors.toSet());
    }

    /**
     * Keeps only ids that are both accessible and requested: accessible {1,2,3} with filter {2,5}
     * gives {2}. A filter of {5} gives an empty set, so null is returned. A filter without ids
     * keeps all accessible ids.
     */
    private XSBFilters restrictFiltersToAccessibleUsers(String sessionId, XSBFilters filters) {
        Set<Long> accessibleUserIds = toUserIds(userApiClient.getAccessibleUsers(sessionId));
        Set<Long> userIdsInFilter = Filters.extractUserIds(filters);

        if (userIdsInFilter.isEmpty() == false) {
            accessibleUserIds.retainAll(userIdsInFilter);
            if (accessibleUserIds.isEmpty()) {
                return null;
            }
        }

        return setUserIdsInFilter(filters, accessibleUserIds);
    }

    /**
     * Ids are stored as strings; a null set writes null into each userId filter.
     */
    private static XSBFilters setUserIdsInFilter(XSBFilters filters, Set<Long> userIds) {
        if (userIds != null) {
            Set<String> userIdsString = userIds.stream().map(String::valueOf).collect(Collectors.toSet());
            setPropertyInFilters(filters, "userId", new ArrayList<>(userIdsString));
        }
        else {
            setPropertyInFilters(filters, "userId", null);
        }
        return filters;
    }

    /**
     * Changes the filters passed in and returns the same instance; if no filter has the key,
     * nothing is changed.
     */
    private static XSBFilters setPropertyInFilters(XSBFilters filters, String key, Object value) {
        filters.getFilterList(key).forEach(filter -> filter.setValue(value));
        return filters;
    }
}
