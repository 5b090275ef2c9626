/*
 * Describes a resource pool: a name kept in the inherited name field, a list of pool entities and
 * a modifiable flag. Changes made to the entity list through the update methods are also recorded
 * in an updates map keyed by field, so a caller can tell which fields changed. A pool counts as
 * canned when its name matches one of three built-in names or when it is marked unmodifiable.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourcePoolDTO extends DTOBase {
    @SuppressWarnings("unused")
    private static final Logger logger = LoggerFactory.getLogger(ResourcePoolDTO.class);
    
    public static final long IS_SUPERUSER = 1L;
    public static final String RESPOOL_ECXALL = "All Resources";
    public static final String RESPOOL_HYPERVISORALL = "Hypervisor All Resource Group";
    public static final String RESPOOL_DATABASEALL = "Database All Resource Group";
    
    private static String[] cannedResourcePoolNames = {RESPOOL_ECXALL, RESPOOL_HYPERVISORALL, RESPOOL_DATABASEALL};
    
    private List<PoolEntityDTO> resources;
    private boolean modifiable = true;
    
    /**
     * Requires a non-null name. The match ignores case, so a pool called all resources is canned
     * even while it is modifiable.
     */
    public boolean isCanned() {
        String name = getResourcePoolName();
        for (String poolName: cannedResourcePoolNames) {
            if (name.equalsIgnoreCase(poolName)) {
                return true;
            }
        }
        return !isModifiable();
    }
    
	public List<PoolEntityDTO> getResources() {
        // Returns an immutable empty list instead of null, so callers need no null check but must
        // not add to the result.
        if (resources==null) return Collections.emptyList();
        return resources;
    }
    public void setResources(List<PoolEntityDTO> resources) { this.resources = resources; }
    /**
     * Behaves the same as updateResources: the list is both set and recorded under RESOURCES,
     * while setResources only sets it.
     */
    public void updatePriority(List<PoolEntityDTO> resources){
    	this.resources = resources;
    	updates.put(ResourcePoolUpdatableField.RESOURCES, resources);
    }
    public void updateResources(List<PoolEntityDTO> resources) {
        this.resources = resources;
        updates.put(ResourcePoolUpdatableField.RESOURCES, resources);
    }
    
    public static enum ResourcePoolUpdatableField {
        RESOURCES("resources");
        
        private String fieldName;
        ResourcePoolUpdatableField(String value){
            fieldName = value;
        }
        
        public String getFieldName() { return fieldName; }
    }
    
    /**
     * Marked transient, so Java serialization leaves it out. Replacing it with null through
     * setUpdates makes both update methods throw NullPointerException.
     */
    private transient Map<ResourcePoolUpdatableField, Object> updates = new HashMap<ResourcePoolUpdatableField, Object>();
    public Map<ResourcePoolUpdatableField, Object> getUpdates(){ return updates; }
    public void setUpdates(Map<ResourcePoolUpdatableField, Object> updates){ this.updates = updates; }
    
    private transient int total;
    
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }

	@Override
	public void setType(String type){
	    this.type = type; }

	public String getResourcePoolName() { return super.getName(); }
	public void setResourcePoolName(String name) { super.setName(name); }
	    
	@Override
	public String toString() {
	    return "ResourcePool (" + getResourcePoolName() + ")";
	}
	
	// used to get the paths that start with a certain path
	public Set<String> getPoolEntityPaths(String beginsWith) {
	    Set<String> result = new HashSet<String>();
	    if (beginsWith ==null) return result;
	    List<PoolEntityDTO> poolEntity = getResources();
	    for(PoolEntityDTO entitydto : poolEntity){
	        String tempPath = entitydto.getPath();
	        // This is a plain string prefix test, not a path-segment test: the prefix /a matches
	        // both /a/b and /ab. Entities without a path are skipped, and duplicate paths collapse
	        // into one entry in the set.
	        if(tempPath != null && tempPath.startsWith(beginsWith)){
	            result.add(tempPath);
	        }
	    }

	    return result;
	}
	
	public boolean isModifiable() {
        return modifiable;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public static final String ALL_ACCESSID = "1001";
}
