/*
 * Holds the compiled regular expressions that recognise entity URLs and groups them into the
 * ordered lists that UrlMapper searches for RBAC and audit-log lookups. Every pattern defines the
 * named groups entityType and entityId, which UrlMapper reads.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class UrlPatterns {
    /**
     * An optional prefix segment is followed by an entity keyword and a purely numeric id. Tenant
     * is accepted here but not in the audit pattern.
     */
    public static final Pattern rbacEntityPattern = Pattern
            .compile("/api/(security/|endeavour/|cloud/|spec/|identity/)?"
                    + "(?<entityType>user|role|resourcepool|tenant|policy|report|trigger|site|netapp|pure|vsphere|ldap|hyperv|smtp|"
                    + "emcvnx|ibmsvc|ibmfcm|aws|storageprofile|appserver)" + "/(?<entityId>\\d+)");
    /**
     * Ids are word characters and never contain a slash, so database paths, which have extra
     * segments, do not match this pattern.
     */
    public static final Pattern applicationPattern = Pattern.compile(
            "/api/(?<entityType>application)" + "/(?<entitySubType>oracle|sql)"
                    + "/(?<entitySubTypeDbHome>oraclehome|instance)" + "/(?<entityId>\\w+)");
    public static final Pattern applicationDatabasePattern = Pattern
            .compile("/api/(?<entityType>application)" + "/(?<entitySubType>oracle|sql)"
                    + "/(?<entitySubTypeDbHome>oraclehome|instance)" + "/(?<entitySubTypeDbHomeId>\\w+)"
                    + "/(?<entitySubTypeDatabase>database)" + "/(?<entityId>\\w+)");

    /**
     * Differs from the RBAC pattern by accepting job and omitting tenant.
     */
    public static final Pattern auditEntityPattern = Pattern
            .compile("/api/(security/|endeavour/|cloud/|spec/|identity/)?"
                    + "(?<entityType>user|role|resourcepool|policy|report|trigger|site|netapp|pure|vsphere|ldap|hyperv|smtp|emcvnx|" + "ibmsvc|ibmfcm|job|aws|storageprofile|appserver)"
                    + "/(?<entityId>\\d+)");

    /**
     * Arrays.asList gives fixed-size lists, and their order is the search order UrlMapper uses.
     */
    public static final List<Pattern> rbacPatterns = Arrays.asList(rbacEntityPattern, applicationPattern,
            applicationDatabasePattern);
    public static final List<Pattern> auditLogPatterns = Arrays.asList(auditEntityPattern, applicationPattern,
            applicationDatabasePattern);
}
