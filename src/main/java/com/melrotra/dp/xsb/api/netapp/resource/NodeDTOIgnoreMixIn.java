/*
 * Used as a Jackson mix-in, it hides persistence and bookkeeping getters of a node DTO: identity
 * keys, session and job ids, ownership, timestamps, flags, catalog associations, name, comment and
 * type. The properties that remain are written in alphabetical order.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;

import java.util.Date;

/**
 * Alphabetic ordering makes the serialized field order independent of declaration order for every
 * property that is not hidden.
 */
@JsonPropertyOrder(alphabetic = true)
public interface NodeDTOIgnoreMixIn {
    
    @JsonIgnore
    Long getSessionId();
    
    @JsonIgnore
    String getObjectType();
    
    @JsonIgnore
    String getJobId();
    
    @JsonIgnore
    String getHost();
    
    @JsonIgnore
    CatalogAssociation[] getAssociation();
    
    @JsonIgnore
    CatalogAssociation getRecoveryPoint();
    
    @JsonIgnore
    String getParentPrimaryKey();
    
    @JsonIgnore
    String getProviderNodeId();
    
    @JsonIgnore
    Long getId();
    
    /**
     * Because both getId and getUUID are hidden, neither identifier appears in output that uses
     * this mix-in.
     */
    @JsonIgnore
    String getUUID();
    
    @JsonIgnore
    String getName();
    
    @JsonIgnore
    String getComment();
    
    @JsonIgnore
    Long getCreatorId();
    
    @JsonIgnore
    Date getCreationTime();
    
    @JsonIgnore
    String getType();
    
    @JsonIgnore
    Long getFlags();
    
    @JsonIgnore
    boolean isAutoAddedEntity();
    
    @JsonIgnore
    boolean isLogicalDelete();
    
    @JsonIgnore
    String getPrimaryKey();
}
