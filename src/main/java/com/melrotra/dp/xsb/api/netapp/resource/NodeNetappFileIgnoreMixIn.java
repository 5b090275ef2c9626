package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;

import java.util.Date;

public interface NodeNetappFileIgnoreMixIn
{
    // Use the @JsonIgnore annotation to ignore
    // these properties when we serialize to json
    @JsonIgnore
    public Boolean isDirectory();
    @JsonIgnore
    public Integer getHardLinkCount();
    @JsonIgnore
    public Long getInodeNumber();
    @JsonIgnore
    public String getParentPath();
    @JsonIgnore
    public String getChangedTimeStamp();
    @JsonIgnore
    public Long getSessionId();
    @JsonIgnore
    public String getObjectType();
    @JsonIgnore
    public String getJobId();
    @JsonIgnore
    public String getHost();
    @JsonIgnore
    public CatalogAssociation[] getAssociation();
    @JsonIgnore
    public CatalogAssociation getRecoveryPoint();
    @JsonIgnore
    public String getParentPrimaryKey();
    @JsonIgnore
    public String getProviderNodeId();
    @JsonIgnore
    public Long getId();
    @JsonIgnore
    public String getUUID();
    /**
     * The file's own name is hidden here. The resource exposes a getName of its own that delegates
     * to the file.
     */
    @JsonIgnore
    public String getName();
    @JsonIgnore
    public String getComment();
    @JsonIgnore
    public Long getCreatorId();
    @JsonIgnore
    public Date getCreationTime();
    @JsonIgnore
    public Long getFlags();
    /**
     * Primitive boolean "is" getters are matched like any other getter.
     */
    @JsonIgnore
    public boolean isAutoAddedEntity();
    @JsonIgnore
    public boolean isLogicalDelete();
    @JsonIgnore
    public String getPrimaryKey();
}
