/*
 * Stores a security event on top of DTOBase, reusing the inherited id, name and type under
 * event-specific accessor names. The type string is kept as the name of a SecurityEventType
 * constant: setType and setSecurityEventType both store enum names, and getSecurityEventType
 * parses the stored name back. resourceType is limited in the same way to DTOType names or null.
 */
package com.melrotra.dp.xsb.persistence.dto;

/*
 * The SecurityEventDTO
 *
 * used for database representation of a security event
 *
 */

public class SecurityEventDTO extends DTOBase {
    public enum SecurityEventType {
        UNKNOWN, GENERIC, CREATE, UPDATE, UPSERT, DELETE, READ
    }

    private Long resourceId;
    private String resourceType;
    private String resourceName;
    private Long userId;

    public SecurityEventDTO() {
        super();
        // Setting UNKNOWN here means getSecurityEventType can parse the type of a new instance.
        this.type = SecurityEventType.UNKNOWN.name();
    }

    public Long getSecurityEventId() {
        return super.getId();
    }

    public void setSecurityEventId(Long id) {
        super.setId(id);
    }

    public String getSecurityEventName() {
        return super.getName();
    }

    public void setSecurityEventName(String name) {
        super.setName(name);
    }

    @Override
    public void setType(String type) {
        // Unlike SnapshotDTO.setType, null is not mapped to UNKNOWN: valueOf throws
        // NullPointerException on null and IllegalArgumentException on any name that is not an
        // exact, case-sensitive match.
        SecurityEventType x = SecurityEventType.valueOf(type);
        setSecurityEventType(x);
    }

    public SecurityEventType getSecurityEventType() {
        // Parses the stored name back, so "READ" becomes READ.
        return SecurityEventType.valueOf(super.getType());
    }

    public void setSecurityEventType(SecurityEventType type) {
        this.type = type.name();
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        if (resourceType == null) {
            this.resourceType = null;
        } else {
            // The round trip through DTOType checks the name: an unknown name throws
            // IllegalArgumentException and leaves the field unchanged.
            DTOType t = DTOType.valueOf(resourceType);
            this.resourceType = t.name();
        }
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
