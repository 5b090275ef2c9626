package com.melrotra.dp.xsb.api.endeavour.sysdiag.domain;

/**
 * 
 * Useful constants
 * 
 */
public final class Constants {
  
  // The URI mapping elements
  public static final String FILESYSTEM_ENDPOINT = "filesystem";
  /**
   * Each name is both a SupportedDiags id and a path segment under the controller.
   */
  public static final String TIME_ENDPOINT = "time";
  public static final String STORAGE_ENDPOINT = "storage"; 
  public static final String WORKLOAD_ENDPOINT = "workload"; 
  
  // Static file system info
  public static final String STORAGE_SYSTEM_FILESYSTEM = "/data";
  public static final String STORAGE_DATA_FILESYSTEM = "/data2";
  
  // This class cannot be instantiated
  private Constants() {}
  
}
