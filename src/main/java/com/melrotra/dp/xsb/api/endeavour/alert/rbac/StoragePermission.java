/*
 * Lists the storage permissions. Each string form is a dotted suffix that follows a storage type,
 * as in "storage.edit".
 */
package com.melrotra.dp.xsb.api.endeavour.alert.rbac;

public enum StoragePermission {

    READ(".view"),
    DEREGISTER(".deregister"),
    REGISTER(".register"),
    UPDATE(".edit"),
    OPTIONS(".options");

    private String permissionString;

    StoragePermission(String val) {
        permissionString = val;
    }

    /**
     * Uses four of the five suffixes, leaving out REGISTER, so type "x" gives x.view,
     * x.deregister, x.edit and x.options.
     */
    public static String[] newStoragePermissions(String storageType) {
        return new String[] {storageType + StoragePermission.READ.toString(),
                storageType + StoragePermission.DEREGISTER.toString(),
                storageType + StoragePermission.UPDATE.toString(),
                storageType + StoragePermission.OPTIONS.toString()};
    }

    /**
     * Returns the suffix rather than the constant name, so joining it to a type string yields a
     * permission name.
     */
    @Override
    public String toString() {
        return permissionString;
    }
}
