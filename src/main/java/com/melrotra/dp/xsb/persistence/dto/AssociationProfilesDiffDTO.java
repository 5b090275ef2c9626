/*
 * Records how the profile ids of one association changed for a metadata path at a given timestamp.
 * The ids are split into an included and an excluded ProfileChangeDTO, and each of those keeps
 * separate added and removed id lists. An optional audit object goes with the change.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * AssociationProfilesDiffDTO contains the profile changes for an association options
 * 
 *
 */
public class AssociationProfilesDiffDTO extends DTOBase {
    
    private String metadataPath;
    private long timestamp;
    /**
     * Both holders start empty, so callers can record ids straight away without null checks; the
     * setters can still replace them with null.
     */
    private ProfileChangeDTO included = new ProfileChangeDTO();
    private ProfileChangeDTO excluded = new ProfileChangeDTO();
    private AssociationDiffAuditInformationDTO audit;
    
    public String getMetadataPath() {
        return metadataPath;
    }
    
    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public ProfileChangeDTO getIncluded() {
        return included;
    }
    
    public void setIncluded(ProfileChangeDTO included) {
        this.included = included;
    }
    
    public ProfileChangeDTO getExcluded() {
        return excluded;
    }
    
    public void setExcluded(ProfileChangeDTO excluded) {
        this.excluded = excluded;
    }

    /**
     * Stores into the inherited type field, so getType() returns it.
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }
    public AssociationDiffAuditInformationDTO getAudit() {
        return audit;
    }

    public void setAudit(AssociationDiffAuditInformationDTO audit) {
        this.audit = audit;
    }

    /**
     * add() and remove() both only append: remove(id) records the id in the removed list and does
     * not take it out of added. Duplicates are kept, and one id can appear in both lists, e.g.
     * add(7) then remove(7) leaves added=[7] and removed=[7].
     */
    public static class ProfileChangeDTO {
        private List<Long> added = new ArrayList<>();
        private List<Long> removed = new ArrayList<>();
        
        public void add(long id) {
            added.add(id);
        }
        
        public void remove(long id) {
            removed.add(id);
        }
        
        public List<Long> getAdded() {
            return added;
        }
        
        public List<Long> getRemoved() {
            return removed;
        }
        
        public void setAdded(List<Long> added) {
            this.added = added;
        }
        
        public void setRemoved(List<Long> removed) {
            this.removed = removed;
        }
    }
}
