package com.melrotra.dp.xsb.commons;

/**
 * Declaration order sets ordinal() and the order of values(). Inserting a constant mid-list shifts
 * the ordinals of every later entry.
 */
public enum XSBAlert {
    /**
     * Alert on application log backup failed
     */ 
    APP_LOG_BACKUP_FAILED,

	   /**
     * Alert on CPU usage over threshold
     */
	
    CPU_USAGE_OVER_THRESHOLD,

	/**
     * Alert on disk usage below threshold
     */
    DISK_SPACE_BELOW_THRESHOLD,

    /**
     * Alert on a job that failed
     */ 
    JOB_FAILED,
    
    /**
     * Alert on a job that partially succeeded
     */ 
    JOB_PARTIAL,

    /**
    * Alert on jobs failed percentage over threshold
    */
   JOBS_FAILED_OVER_THRESHOLD,

    /**
     * Alert on login failed percentage over threshold
     */
    LOGIN_FAILED_OVER_THRESHOLD,

    /**
     * Alert on memory usage over threshold
     */
    MEMORY_USAGE_OVER_THRESHOLD,

    /**
     * Alert on Multiple Servers being down
     */
    MULTIPLE_SERVERS_DOWN,

    /**
     * Alert on Servers being down
     */
    SERVER_DOWN,
    
    /**
     * Alert when the system is down
     */
    SYSTEM_DOWN,

    /**
     * Alert on appliance disk space low
     */ 
    SYSTEM_DISK_SPACE_LOW,

    /**
     * Alert on appliance memory low
     */ 
    SYSTEM_MEMORY_LOW,

    /**
     * Alert on appliance CPU usage high
     */ 
    SYSTEM_CPU_HIGH,
    
    /**
     * Alert on the Number of points reaching a given threshold
     */ 
    VSNAP_REACH_THRESHOLD,
    
    /**
     * Alert on the storage usage crossing a given threshold
     */ 
    VSNAP_STORAGE_SPACE_LOW,

    UNKNOWN,

    /**
     * Alert on conditions where dedup is disabled
     */ 
    VSNAP_DEDUP_DISABLE,
    
    CATALOG_JOBLOG_RESTORE,
    
    CATALOG_JOBLOG_RESTORE_FAILURE,
    /**
     * Catalog backup job failed
     */
    CATALOG_BACKUP_JOB_FAILED,

    NO_SLA_FOR_CATALOG_BACKUP
}
