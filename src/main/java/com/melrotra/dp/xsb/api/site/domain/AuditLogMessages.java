/*
 * Audit message keys that SiteStore passes to HttpAuditLogger, one for each success or failure
 * outcome of site create, update, delete and retrieve. Each value is the constant's own name with
 * the prefix AUDIT_LOG_SITE_, and new keys should follow the same pattern.
 */
package com.melrotra.dp.xsb.api.site.domain;

public final class AuditLogMessages {
    public static final String CREATE_SUCCESS = "AUDIT_LOG_SITE_CREATE_SUCCESS";
    public static final String CREATE_FAILURE_GIVE_OWNERSHIP_PERMISSIONS = "AUDIT_LOG_SITE_CREATE_FAILURE_GIVE_OWNERSHIP_PERMISSIONS";
    public static final String CREATE_FAILURE_DUPLICATE = "AUDIT_LOG_SITE_CREATE_FAILURE_DUPLICATE";
    public static final String CREATE_FAILURE_NO_PERMISSION = "AUDIT_LOG_SITE_CREATE_FAILURE_NO_PERMISSION";

    public static final String UPDATE_SUCCESS = "AUDIT_LOG_SITE_UPDATE_SUCCESS";
    public static final String UPDATE_FAILURE_NO_PERMISSION = "AUDIT_LOG_SITE_UPDATE_FAILURE_NO_PERMISSION";

    public static final String DELETE_SUCCESS = "AUDIT_LOG_SITE_DELETE_SUCCESS";
    public static final String DELETE_FAILURE_NO_SITE = "AUDIT_LOG_SITE_DELETE_FAILURE_NO_SITE";
    public static final String DELETE_FAILURE_SITE_IN_USE = "AUDIT_LOG_SITE_DELETE_FAILURE_SITE_IN_USE";
    /**
     * SiteStore logs this key through logByKey with no parameters, while the other delete keys are
     * logged with the site name or id as a parameter.
     */
    public static final String DELETE_FAILURE_DEFAULT_SITE = "AUDIT_LOG_SITE_DELETE_FAILURE_DEFAULT_SITE";

    public static final String RETRIEVE_SUCCESS = "AUDIT_LOG_SITE_RETRIEVE_SUCCESS";
    public static final String RETRIEVE_FAILURE_NO_PERMISSION = "AUDIT_LOG_SITE_RETRIEVE_FAILURE_NO_PERMISSION";

    public static final String RETRIEVE_ALL_SUCCESS = "AUDIT_LOG_SITE_RETRIEVE_ALL_SUCCESS";

}
