/*
 * Carries a permission's display-name translation key and virtual resource name on top of DTOBase,
 * and keeps the older dName field behind deprecated accessors.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class RbacPermissionDTO extends DTOBase {
    private String dName; // Deprecated: should use displayNameTranslationKey
    private String displayNameTranslationKey;
    private String virtResName; // Virtual resource name

    public RbacPermissionDTO() {
    }

    /**
     * Stores the type unchanged, unlike RbacVirtualResourceDTO, whose setType ignores it.
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Deprecated
    public String getdName() {
        return dName;
    }

    @Deprecated
    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getDisplayNameTranslationKey() {
        return displayNameTranslationKey;
    }

    public void setDisplayNameTranslationKey(String displayNameTranslationKey) {
        this.displayNameTranslationKey = displayNameTranslationKey;
    }

    public String getVirtResName() {
        return virtResName;
    }

    public void setVirtResName(String virtResName) {
        this.virtResName = virtResName;
    }
}
