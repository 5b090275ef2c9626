/*
 * Maps a request URL path to an Entity holding a normalised type and an id, for RBAC checks or
 * audit logging. It matches the path against one of the two pattern lists in UrlPatterns. Both
 * public methods delegate to getEntity, which tries the patterns in list order and stops at the
 * first whole-path match.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.melrotra.dp.xsb.persistence.dto.Entity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlMapper {
    private static final Logger logger = LoggerFactory.getLogger(UrlMapper.class);

    public static Entity getRbacEntity(final String urlPath) {
        logger.debug("getRbacEntity");
        return getEntity(urlPath, UrlPatterns.rbacPatterns);
    }

    public static Entity getAuditLogEntity(final String urlPath) {
        logger.debug("getAuditLogEntity");
        return getEntity(urlPath, UrlPatterns.auditLogPatterns);
    }

    /**
     * Returns null when the list is empty or no pattern matches the whole path. matches() is
     * anchored, so a path with a trailing segment such as /api/user/5/extra fails every pattern.
     */
    private static Entity getEntity(final String path, final List<Pattern> patterns) {
        String entityType = null;
        String entityId = null;

        Entity entity = null;

        logger.debug("getEntity: Path (" + path + ")");
        for (Pattern pattern : patterns) {
            Matcher matcher = pattern.matcher(path);
            if (matcher.matches() == false) {

                logger.debug("Doesn't match pattern, ignoring Path (" + path + ")..." + pattern.toString());
                continue;
            }

            logger.debug("Matchs pattern " + pattern.toString());

            entityType = matcher.group("entityType");

            // Raw URL keywords are renamed to internal type names; for example,
            // /api/endeavour/vsphere/1001 yields type vmware with id 1001.
            if (entityType.equalsIgnoreCase("vsphere")) {
                entityType = "vmware";
            } else if (entityType.equalsIgnoreCase("pure")) {
                entityType = "purestorage";
            } else if (entityType.equalsIgnoreCase("application")) {
                // Only the database pattern names entitySubTypeDatabase. So
                // /api/application/sql/instance/abc/database/db1 gives appdb with id db1, while
                // /api/application/oracle/instance/abc gives appinst with id abc.
                if (pattern.toString().contains("<entitySubTypeDatabase>")) {
                    entityType = "appdb";
                } else {
                    entityType = "appinst";
                }
            } else if (entityType.equalsIgnoreCase("user") && path.contains("identity")) {
                entityType = "identity";
            }

            entityId = matcher.group("entityId");

            logger.debug("entity type: (" + entityType + "), id: (" + entityId + ")");
            entity = new Entity(entityType, entityId);
            // The first match wins, so list order decides between patterns that could both match.
            break;
        }
        return entity;
    }
}
