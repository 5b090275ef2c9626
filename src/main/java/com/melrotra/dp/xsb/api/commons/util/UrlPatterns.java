/*
 * Holds the regexes and ordered lists that UrlMapper uses to pull a named entityType and entityId
 * out of API paths. One list serves RBAC checks and the other serves audit logging.
 */
package com.melrotra.dp.xsb.api.commons.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Utility class for mapping urls to regex patterns
 * for authorization (Rbac and Audit Logging)
 */
public class UrlPatterns {
    /**
     * Allows at most one optional prefix segment, and the id must be digits only.
     */
    public static final Pattern rbacEntityPattern = Pattern.compile("/api/(security/|endeavour/|cloud/|spec/|identity/)?(?<entityType>user|role|resourcepool|tenant|policy|report|trigger|site|vsphere|ldap|hyperv|smtp|dpx|aws|storageprofile|appserver)/(?<entityId>\\d+)");
    /**
     * Unlike the numeric entity patterns, ids here are word characters, so names like "db1" match.
     */
    public static final Pattern applicationPattern = Pattern.compile("/api/(?<entityType>application)/(?<entitySubType>oracle|sql)/(?<entitySubTypeDbHome>oraclehome|instance)/(?<entityId>\\w+)");
    public static final Pattern applicationDatabasePattern = Pattern.compile("/api/(?<entityType>application)/(?<entitySubType>oracle|sql)/(?<entitySubTypeDbHome>oraclehome|instance)/(?<entitySubTypeDbHomeId>\\w+)/(?<entitySubTypeDatabase>database)/(?<entityId>\\w+)");
    /**
     * Differs from the RBAC pattern only in its type list: it adds "job" and drops "tenant".
     */
    public static final Pattern auditEntityPattern = Pattern.compile("/api/(security/|endeavour/|cloud/|spec/|identity/)?(?<entityType>user|role|resourcepool|policy|report|trigger|site|vsphere|ldap|hyperv|smtp|dpx|job|aws|storageprofile|appserver)/(?<entityId>\\d+)");

    /**
     * Order matters because UrlMapper stops at the first match.
     */
    public static final List<Pattern> rbacPatterns = Arrays.asList(rbacEntityPattern, applicationPattern, applicationDatabasePattern);
    public static final List<Pattern> auditLogPatterns = Arrays.asList(auditEntityPattern, applicationPattern, applicationDatabasePattern);
}
