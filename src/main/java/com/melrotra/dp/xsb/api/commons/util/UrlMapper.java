/*
 * Turns a request path into an entity type and id by matching it against the pattern lists in
 * UrlPatterns. getRbacEntity and getAuditResource wrap the result in an Optional, and
 * getAuditLogEntity returns it raw. A type found in the path is renamed to the form the rest of
 * the code expects before an Entity is built.
 */
package com.melrotra.dp.xsb.api.commons.util;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;
import com.melrotra.dp.xsb.api.commons.audit.resource.TypedAuditResource;
import com.melrotra.dp.xsb.persistence.dto.Entity;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Attempts to map incoming url paths to Entity types either based on Rbac or Audit Logging.
 */
public class UrlMapper {
    private final static Logger logger = LoggerFactory.getLogger(UrlMapper.class);
    /**
     * Returns empty when no RBAC pattern matches the whole path.
     */
    public static Optional<Entity> getRbacEntity(String urlPath) {
        logger.debug("getRbacEntity");
        return Optional.ofNullable(getEntity(urlPath, UrlPatterns.rbacPatterns));
    }

    /**
     * Gets an entity based on a path.
     * 
     * @deprecated
     * 
     * @param urlPath
     * @return
     */
    @Deprecated
    public static Entity getAuditLogEntity(String urlPath) {
        logger.debug("getAuditLogEntity");
        return getEntity(urlPath, UrlPatterns.auditLogPatterns);
    }

    /**
     * Gets an audit resource based on a path.
     * 
     * This is the preferred method of determining Audit Resources from urlPaths.
     * @param urlPath
     * @return
     */
    public static Optional<AuditResource> getAuditResource(String urlPath) {
        // The audit list is used here, so "job" paths resolve but "tenant" paths do not.
        Entity entity = getEntity(urlPath, UrlPatterns.auditLogPatterns); 
        if (entity == null){
            return Optional.empty();
        }
        return Optional.of(new TypedAuditResource(entity.getType(), entity.getId()));
    }

    /**
     * Patterns are tried in list order and the first whole-path match wins. Because matches()
     * needs the full string, a trailing segment or query string makes a pattern fail. Returns null
     * when nothing matches.
     */
    private static Entity getEntity(final String path, final List<Pattern> patterns) {
        String entityType = null;
        String entityId = null;
        Entity entity = null;

        logger.debug("getEntity: Path (" + path + ")");

        for(Pattern pattern : patterns) {
            Matcher m = pattern.matcher(path);

            if(!m.matches()) {
                logger.debug("Doesn't match pattern, ignoring Path (" + path + ")..." + pattern.toString());
                continue;
            }
            logger.debug("Matchs pattern " + pattern.toString());

            entityType = m.group("entityType");
            // Path names are turned into stored type names, for example "vsphere" becomes "vmware"
            // and "pure" becomes "purestorage".
            if(entityType.equalsIgnoreCase("vsphere")) {
                entityType = "vmware";
            }
            else if(entityType.equalsIgnoreCase("pure")) {
                entityType = "purestorage";
            }
            else if(entityType.equalsIgnoreCase("application")) {
                // Only applicationDatabasePattern has this group.
                // "/api/application/oracle/instance/db1/database/7" fails applicationPattern on
                // the extra segments and so becomes "appdb" with id "7".
                if(pattern.toString().contains("<entitySubTypeDatabase>")) {
                    entityType = "appdb";
                }
                else {
                    entityType = "appinst";
                }
            }
            else if(entityType.equalsIgnoreCase("user") && path.contains("identity")) {
                entityType = "identity";
            }

            entityId = m.group("entityId");
            logger.debug("entity type: (" + entityType + "), id: (" + entityId + ")");

            entity = createEntity(entityType, entityId);
            break;
        }
        return entity;
    }

    private static Entity createEntity(String entityType, String entityId) {
        return new Entity(entityType, entityId);
    }
}
