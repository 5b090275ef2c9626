/*
 * Builds storage resource paths for permission checks. The site id fills two segments, so site 3
 * with storage "abc" gives root:0/site:0/site:3/site.all.storage:3/storage:abc.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.rbac;

import java.text.MessageFormat;

public class StoragePath {

    /**
     * Prefix that Authorize puts in front of StoragePermission suffixes, giving names like
     * "storage.view".
     */
    public static String DEFAULT_TYPE = "storage";

    private static final String STORAGE_PARENT_PATH_FMT = "root:0/site:0/site:{0,number,#}/site.all.storage:{0,number,#}";
    private static final String STORAGE_PATH_FMT = "root:0/site:0/site:{0,number,#}/site.all.storage:{0,number,#}/storage:{1}";

    private StoragePath() { }

    public static String getStoragePath(long siteId) {
        return MessageFormat.format(STORAGE_PARENT_PATH_FMT, siteId);
    }

    public static String getStoragePath(long siteId, String storageId) {
        return MessageFormat.format(STORAGE_PATH_FMT, siteId, storageId);
    }

}
