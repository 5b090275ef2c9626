/*
 * Turns an alert-list request into an AlertSearchCriteria. getAlertSearchCriteria reads each
 * filter into include or exclude lists for its field, and converts status, category and type names
 * through getMessageNamesByLangType. It then adds the policies the caller may not read, the
 * storages it may read, sort order, language, paging and the message-text mode. A lone message
 * value without wildcards becomes an exact phrase; with wildcards it is stored raw, and a
 * duplicated criteria gets it as a regex from processWildcardString. The helper keeps no state,
 * and each call reads only the DAOs and Authorize passed in.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.alert.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.api.endeavour.alert.rbac.StoragePermission;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.dto.StorageCommonDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Utility with static members only; the private constructor stops instances from being made.
 */
public class AlertControllerHelper {
    /**
     * Property names compared case-sensitively with XSBFilterWithOp.getProperty in the filter
     * loop; only the sorter loop compares alertTime ignoring case, and langType is also used as a
     * request parameter key.
     */
    public static final String ALERT_TIME = "alertTime";
    public static final String ALERT_ID = "_id";
    public static final String ALERT_CATEGORY = "category";
    public static final String ALERT_TYPE = "type";
    public static final String ALERT_NAME = "name";
    public static final String ALERT_STATUS = "status";
    public static final String ALERT_MESSAGE = "message";
    public static final String ALERT_ACKNOWLEDGED = "acknowledged";
    public static final String ALERT_DATASOURCE = "dataSource";
    public static final String ALERT_DEBUG = "debug";
    public static final String ALERT_CASESENSITIVE = "caseSensitive";
    public static final String ALERT_CS_YES = "yes";
    public static final String ALERT_NOTIFICATION_TIME = "notificationTime";
    public static final String ALERT_IDENTIFIER = "identifier";
    public static final String ALERT_LANGTYPE = "langType";

    /**
     * Name prefixes of resource messages; getMessageNamesByLangType queries each with a trailing
     * star, such as API_RESOURCES_ALERT_STATUS_* for every status message.
     */
    private static final String RESOURCES_ALERT_CATEGORY = "API_RESOURCES_ALERT_CATEGORY_";
    private static final String RESOURCES_ALERT_TYPE = "API_RESOURCES_ALERT_TYPE_";
    private static final String RESOURCES_ALERT_STATUS = "API_RESOURCES_ALERT_STATUS_";

    /**
     * Wildcard inputs for which processWildcardString blanks the pattern instead of converting it
     * to a regex.
     */
    private static final String SIGN_STAR = "*";
    private static final String SIGN_STAR_DOT_STAR = "*.*";
    private static final String SIGN_QUESTION = "?";

    private AlertControllerHelper() {
        // prevent instantiation
    }

    /**
     * Rewrites the criteria's matchesPattern in place. Null or empty is left alone, a trimmed lone
     * "*", "?" or "*.*" becomes the empty string, and anything else becomes a regex from
     * StringUtils.wildcardToRegex, which also receives the criteria's exclusion flag. It is only
     * called on the duplicate made at the end of getAlertSearchCriteria.
     */
    private static void processWildcardString(final AlertSearchCriteria criteria) {
        final String wildcardString = criteria.getMatchesPattern();
        if (null == wildcardString) {
            return;
        }
        if (wildcardString.length() == 0) {
            return;
        }
        String wc = wildcardString.trim();
        // The trim comes first, so " * " with spaces also counts as one of these tokens.
        if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION) || wc.equals(SIGN_STAR_DOT_STAR)) {
            criteria.setMatchesPattern("");
        } else {
            criteria.setMatchesPattern(StringUtils.wildcardToRegex(wc, criteria.isExclusion()));
        }
    }

    /**
     * Returns the value under key as a String, or null when the map, the key or the entry is
     * absent; a present value that is not a String makes the cast throw ClassCastException.
     */
    public static String processParam(Map<String, Object> params, String key) {
        if (params == null || key == null)
            return null;

        return params.containsKey(key) ? (String) params.get(key) : null;
    }

    /**
     * Builds the criteria in a fixed order: filters (only when filters and its list are non-null),
     * policy and storage limits, sorters, language override, paging, then the message-text mode.
     * policyDAO, storageDAO and authorize are used unconditionally; a null logMessageDAO just
     * means no name conversion.
     */
    public static AlertSearchCriteria getAlertSearchCriteria(XSBFilters filters, Sorters sorters,
                    Map<String, Object> params, EndeavourPolicyDAO policyDAO,
                    EndeavourJobDAO jobDAO, StorageDAO storageDAO, Authorize authorize,
                    int dataCount, int skipCount, String langType,
                    LogMessageDAO logMessageDAO) {
        AlertSearchCriteria sc = new AlertSearchCriteria();
        sc.setMessageLangType(langType);
        // Declared outside the loop, so once a NOT_IN or NOT_EQUAL message filter sets it, later
        // message filters also carry exclusion true.
        boolean exclusion = false;
        if (filters != null && filters.getFilters() != null) {
            for (XSBFilterWithOp f : filters.getFilters()) {
                String name = f.getProperty();
                String op = f.getOp();
                Object value = f.getValue();
                if (name == null || f.getValue() == null) {
                    continue;
                }
                // Fresh lists for each filter, so a second filter on the same property replaces,
                // rather than merges with, what the first one stored.
                List<String> xList = new ArrayList<String>();
                List<String> exList = new ArrayList<String>();
                // IN accepts either an ArrayList, each element taken through toString, or a string
                // split on commas with the whitespace around each comma dropped: "a , b,c" gives
                // [a, b, c]. Whitespace at the very start or end of the whole string is kept.
                if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString())) {
                    if (value instanceof ArrayList<?>) {
                        @SuppressWarnings("unchecked")
                        ArrayList<Object> vList = (ArrayList<Object>) value;
                        for (Object o : vList) {
                            xList.add(o.toString());
                        }
                    } else {
                        String sList = f.getValue().toString();
                        if (sList.contains(",")) {
                            List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
                            for (String s : items) {
                                xList.add(s);
                            }
                        } else {
                            xList.add(sList);
                        }
                    }

                } else if (f.getOp() != null
                                && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_IN.toString())) {
                    // NOT_IN parses the value the same way but into the exclude list, and for the
                    // message property it also switches exclusion on.
                    if (value instanceof ArrayList<?>) {
                        @SuppressWarnings("unchecked")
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
                    if (name.equals(ALERT_MESSAGE)) {
                        exclusion = true;
                    }

                } else if (f.getOp() != null && f.getOp().equalsIgnoreCase(
                                XSBFilterOperator.NOT_EQUAL.toString())) {
                    // NOT_EQUAL puts the whole value, unsplit, into the exclude list; any other
                    // operator, or none, puts the whole value into the include list.
                    String sList = f.getValue().toString();
                    exList.add(sList);
                    if (name.equals(ALERT_MESSAGE)) {
                        exclusion = true;
                    }
                } else {
                    String sList = f.getValue().toString();
                    xList.add(sList);
                }

                // Every property here except message reads only the include list.
                if (name.equals(ALERT_CATEGORY)) {
                    sc.setCategories(xList);
                } else if (name.equals(ALERT_NAME)) {
                    sc.setNames(xList);

                } else if (name.equals(ALERT_ID)) {
                    sc.setIdList(xList);

                } else if (name.equals(ALERT_TYPE)) {
                    sc.setTypes(xList);

                } else if (name.equals(ALERT_STATUS)) {
                    sc.setStatuses(xList);

                } else if (name.equals(ALERT_DATASOURCE)) {
                    sc.setSources(xList);

                } else if (name.equals(ALERT_MESSAGE)) {

                    // Message keeps both lists plus the flag; the block at the end of the method
                    // picks one list by that flag.
                    sc.setMessages(xList);
                    sc.setExcludeMessages(exList);
                    sc.setExclusion(exclusion);
                }

                else if (name.equals(ALERT_ACKNOWLEDGED)) {
                    if (value != null) {
                        // The value is cast straight to boolean, so it must be a Boolean. True
                        // sets onlyAcknowledged and clears includeAcknowledged; false clears both.
                        if ((boolean) value) {
                            sc.setIncludeAcknowledged(false);
                            sc.setOnlyAcknowledged(true);
                        } else
                            if (!(boolean) value) {
                                sc.setIncludeAcknowledged(false);
                                sc.setOnlyAcknowledged(false);
                            } else {
                                sc.setIncludeAcknowledged(true);
                            }
                    }

                } else if ((name.equals(ALERT_TIME) || name.equals(ALERT_NOTIFICATION_TIME))
                                && op != null) {
                    // Both time names set the notification bounds from a String holding epoch
                    // milliseconds. Strict operators shift by one millisecond so the stored bound
                    // is inclusive: "1000" with LESS_THAN gives 999, and with LARGER_THAN gives
                    // 1001. A value that is not a numeric String leaves the bounds unset, because
                    // the exception is caught and ignored; other operators also set nothing.
                    try {
                        if (op.equalsIgnoreCase(XSBFilterOperator.LESS_THAN.toString())) {
                            sc.setNotificationLastEarlierThan(
                                            new Date(Long.valueOf((String) value).longValue() - 1));
                        } else if (op.equalsIgnoreCase(XSBFilterOperator.LESS_OR_EQUAL.toString())) {
                            sc.setNotificationLastEarlierThan(
                                            new Date(Long.valueOf((String) value)));
                        } else if (op.equalsIgnoreCase(XSBFilterOperator.LARGER_THAN.toString())) {
                            sc.setNotificationFirstLaterThan(
                                            new Date(Long.valueOf((String) value).longValue() + 1));
                        } else if (op.equalsIgnoreCase(XSBFilterOperator.LARGER_OR_EQUAL
                                        .toString())) {
                            sc.setNotificationFirstLaterThan(
                                            new Date(Long.valueOf((String) value)));
                        }
                    } catch (Exception e) {

                    }
                } else if (name.equals(ALERT_CASESENSITIVE)) {
                    // Only "yes", in any letter case, turns case sensitivity on; any other value
                    // leaves the criteria's default.
                    String cs = f.getValue().toString();
                    if (cs != null && cs.equalsIgnoreCase(ALERT_CS_YES)) {
                        sc.setCaseSensitive(true);
                    }
                } else if (name.equals(ALERT_DEBUG)) {
                    // Any value sets log level 0; the value itself is not read.
                    sc.setLogLevel(0);
                }
            }

            // An empty result from the helper means nothing was converted, so the list taken from
            // the filters is kept. These lookups use the langType argument, not the langType
            // request parameter applied further down.
            List<String> statuses = getMessageNamesByLangType(RESOURCES_ALERT_STATUS,
                            sc.getStatuses(), langType, logMessageDAO);
            if (statuses != null && statuses.size() > 0)
                sc.setStatuses(statuses);

            List<String> categories = getMessageNamesByLangType(RESOURCES_ALERT_CATEGORY,
                            sc.getCategories(), langType, logMessageDAO);
            if (categories != null && categories.size() > 0)
                sc.setCategories(categories);

            List<String> alertTypes = getMessageNamesByLangType(RESOURCES_ALERT_TYPE,
                            sc.getTypes(), langType, logMessageDAO);
            if (alertTypes != null && alertTypes.size() > 0)
                sc.setTypes(alertTypes);
        }

        List<Long> exPolicyList = new ArrayList<Long>();
        // calculate out exclude policy list
        List<EndeavourPolicyDTO> policies = policyDAO.listAll();
        for (EndeavourPolicyDTO policy : policies) {
            if (!authorize.byPolicy(policy.getId(), Permission.READ)) {
                exPolicyList.add(policy.getId());
            }
        }
        sc.setExcludePolicies(exPolicyList);

        List<String> storageIds = new ArrayList<String>();
        // Each siteId must parse as a long; a NumberFormatException is not caught here and ends
        // the call. Only storages with READ permission get their id added.
        List<StorageCommonDTO> storages = storageDAO.listAll();
        for (StorageCommonDTO storage : storages) {
            if (authorize.hasStoragePermission(StoragePermission.READ,
                            Long.parseLong(storage.getSiteId()), storage.getId().toString())) {
                storageIds.add(storage.getId().toString());
            }
        }
        // also match entries without a storage
        storageIds.add(null);
        sc.setStorages(storageIds);

        // handle sorters
        if (sorters != null) {
            // Sorters with a null property are skipped, and alertTime in any case is sorted by
            // notificationTime, the same field the time filters use. When sorters is null, no sort
            // criteria are set.
            List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
            for (Sorter s : sorters.getSorters()) {
                String name = s.getProperty();
                if (name != null) {
                    String fieldName = name;
                    if (name.equalsIgnoreCase(ALERT_TIME)) {
                        fieldName = ALERT_NOTIFICATION_TIME;
                    }
                    sortCriteria.add(new SortCriteria(fieldName,
                                    s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING
                                                    : SortCriteria.SortOrderType.DESCENDING));
                }
            }
            sc.setSortCriteria(sortCriteria);
        }
        // a langType request parameter overrides the given language type
        if (processParam(params, ALERT_LANGTYPE) != null) {
            langType = processParam(params, ALERT_LANGTYPE);
        }

        // set language type to notification related property
        if (langType != null)
            sc.setMessageLangType(langType.trim());

        // skipCount and dataCount pass through unchecked as start index and request count.
        sc.setStartIndex(skipCount);
        sc.setRequestCount(dataCount);

        // criteria starts as sc and is replaced only by a successful duplicate, so sc itself is
        // returned unless a wildcard pattern is converted.
        AlertSearchCriteria criteria = sc;
        List<String> messages = null;
        // The exclusion flag chooses which message list drives the text match. Only a single value
        // is handled, so two or more message values set neither exact phrase nor pattern.
        if (sc.isExclusion()) {
            messages = sc.getExcludeMessages();
        } else {
            messages = sc.getMessages();
        }

        if (messages != null && messages.size() == 1) {
            String pattern = messages.get(0);

            // A value without * or ? becomes an exact phrase: "disk full" gives exactPhrase "disk
            // full". Otherwise sc keeps the raw wildcard and only the duplicate gets the regex, so
            // if duplicate throws CloneNotSupportedException, the raw wildcard is what gets
            // returned.
            if (!pattern.contains("*") && !pattern.contains("?")) {
                sc.setExactPhrase(pattern);
            } else {
                sc.setMatchesPattern(pattern);
                try {
                    criteria = (AlertSearchCriteria) sc.duplicate();
                    processWildcardString(criteria);
                } catch (CloneNotSupportedException e) {
                }
            }
        }

        return criteria;
    }

    // get message names by different language type
    private static List<String> getMessageNamesByLangType(String prefix, List<String> names,
                    String langType, LogMessageDAO logMessageDAO) {

        // Returns an empty list when the DAO, names, prefix or langType is missing, when names is
        // empty, or when langType equals EN_US ignoring case. Otherwise every message of the
        // prefix in langType is checked. A name equal to a resource name is kept as is. A name
        // equal to the message's text has its resource name looked up in EN_US, and the English
        // text is added instead.
        List<String> xList = new ArrayList<String>();
        if (logMessageDAO == null || names == null || names.size() < 1 || prefix == null
                        || langType == null)
            return xList;

        if (langType.equalsIgnoreCase(LogMessageLangType.EN_US.name()))
            return xList;

        // filter message names in target language
        List<String> newList = new ArrayList<String>();

        // names whose localized message matched a filter value
        List<String> nameList = new ArrayList<String>();

        LogMessageQueryCriteria crit = new LogMessageQueryCriteria();
        crit.setMatchesPattern(prefix + "*");

        List<LogMessageDTO> messages;
        // A failed query is ignored; whatever was collected before the failure is still used.
        try {
            crit.setLangType(langType);
            messages = logMessageDAO.queryLogMessages(crit);
            for (LogMessageDTO message : messages) {

                // Example: with names ["T"] and a message named "P_1" whose text is "T", "P_1"
                // goes to nameList, and the EN_US query then adds the English text of "P_1". A
                // name equal to "P_1" itself would be added directly. Names that match neither are
                // left out of the result.
                if (names.contains(message.getName())) {
                    // add message name
                    newList.add(message.getName());
                    continue;
                } else if (names.contains(message.getMessage())) {
                    // add unmatched name to nameList and try to find it in
                    // English
                    nameList.add(message.getName());
                }
            }
        } catch (Exception e) {
        }

        // try to find out unmatched names in English
        if (nameList.size() > 0) {
            try {
                // The same criteria object is reused with only the language changed, so the prefix
                // pattern stays. The result can hold resource names and English texts side by
                // side, and duplicates are not removed.
                crit.setLangType(LogMessageLangType.EN_US.name());
                messages = logMessageDAO.queryLogMessages(crit);
                for (LogMessageDTO message : messages) {
                    // add the English message of the matched name to newList
                    if (nameList.contains(message.getName())) {
                        newList.add(message.getMessage());
                        continue;
                    }
                }
            } catch (Exception e) {
            }
        }
        return newList;
    }
}
