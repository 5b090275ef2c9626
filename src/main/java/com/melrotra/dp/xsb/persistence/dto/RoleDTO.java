package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * RoleDTO is DTO for transferring role data to persistence layer
 */
public class RoleDTO extends DTOBase {
    
    // we define sys role as the role with superuser flag value 1
    public  static final long IS_SUPERUSER = 0x1L;
    
    private static String[] cannedRoles = {"SYSADMIN", "SUPERUSER"};
    public static final String SYSADMIN = "SYSADMIN"; // SYSADMIN is predefined role
    
    /**
     * Null until set. The getter hides this by returning an empty list.
     */
    private List<String> permissionIds;

    /**
     * Each constant carries the name of the property it updates; for example, PERMISSIONIDS maps
     * to "permissionIds".
     */
    public static enum RoleUpdatableField {
            PERMISSIONIDS("permissionIds");
            
            private String fieldName;
            
            private RoleUpdatableField(String value){
                fieldName = value;
            }        
            public String getFieldName(){
                return fieldName;
            }
    }

    /**
     * Transient, so updates and total are left out of Java serialization. updates stays null until
     * setUpdates is called.
     */
    private transient Map<RoleUpdatableField, Object> updates;
    private transient int total;
    /*
     * Flag indicating whether a role is "canned" or not.
     * type: Boolean
     */
    private Boolean isCanned;
    
    /*
     * role display name
     * type: String
     */
    private String displayName;

    private String displayNameTranslationKey;

    /**
     * no arg constructor
     */
    public RoleDTO() {}

    /**
     * Gets a list of permission ids
     * @return {@link List<String>} of permission ids
     */
    public List<String> getPermissionIds() {
        // The empty list returned here is immutable, so adding to it throws. Pass a new list
        // through setPermissionIds instead.
        if (permissionIds == null) {
            return Collections.emptyList();
        }
        return permissionIds;
    }

    /**
     * Set a list of permission ids
     * @param permissionIds
     */
    public void setPermissionIds(List<String> permissionIds) {
        this.permissionIds = permissionIds;
    }
    
    /**
     * Get a map of updates
     * @return
     */
    public Map<RoleUpdatableField, Object> getUpdates() {
        return updates;
    }
    /**
     * Set a map of updates
     * @param updates
     */
    public void setUpdates(Map<RoleUpdatableField, Object> updates){
        this.updates = updates;
    }

    /**
     * Get total number of resource
     * @return total number of resource
     */
    public int getTotal() {
        return total;
    }
    
    /**
     * Set total number of resource
     * @param total
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Sets the permission ids and records them in the map of updates
     * @param permissionIds
     */
    public void updatePermissionId(List<String> permissionIds){
        this.permissionIds = permissionIds;
        // setUpdates must be called with a mutable map first, because with no map this put throws
        // NullPointerException. The field and the map hold the same list instance.
        this.updates.put(RoleUpdatableField.PERMISSIONIDS, permissionIds);
    }

    /**
     *  Indicate whether the role is a super user or not
     *  
     * @return true for super user, false for none-super user
     */
    public boolean isSuperUser() {
    	// Tests only the lowest bit of flags: flags 0x3 gives true, and 0x2 gives false.
    	return (this.getFlags() & IS_SUPERUSER) != 0;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Indicate the role name
     * 
     * @return A string representing role name 
     * */
    public String getRoleName() {
    	// The role name is the inherited name field, so setRoleName and setName write the same
    	// value.
    	return super.getName();
	}

    /**
     * Sets the role name
     * 
     * @param name String representing role name
     */
    public void setRoleName(String name) {
        super.setName(name);
    }

    /**
     * Gets a Role obj in string return type
     */
    @Override
    public String toString()
    {
        return "Role (" + getRoleName() + ")";
    }
    
    /**
     * Gets a boolean for if this role is canned or not
     */
    public Boolean getIsCanned()
    {
            // A null flag counts as not canned, so this never returns null.
            return Boolean.TRUE.equals(isCanned);
    }

    /**
     * Sets a boolean for if this role is canned or not
     */
    public void setIsCanned(Boolean isCanned)
    {
            this.isCanned = isCanned;
    }
    
    /**
     * Gets the display name.
     * @return display name
     * @deprecated
     *              superseded by message keys instead.
     */
    @Deprecated
    public String getDisplayName()
    {
        return displayName;
    }
    
    /**
     * Sets the display name.
     * @param displayName display name
     * @deprecated
     *              superseded by message keys instead.
     */
    @Deprecated
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    
    /**
     * Gets the display name translation key.
     * @return display name translation key
     */
    public String getDisplayNameTranslationKey()
    {
        return displayNameTranslationKey;
    }
    
    /**
     * Sets the display name translation key.
     * @param displayNameTranslationKey display name translation key
     */
    public void setDisplayNameTranslationKey(String displayNameTranslationKey)
    {
        this.displayNameTranslationKey = displayNameTranslationKey;
    }
}
