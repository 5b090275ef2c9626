/*
 * Supplies the values behind the diagnostics endpoints: the supported ids, the server time, usage
 * for two fixed mount points, per-file-system details keyed by URL-encoded mount point, and
 * workload JSON taken from configuration. File system data comes from one SystemDiagnosticsService
 * that init obtains from the factory. Each query first stamps that shared service with the
 * caller's session id and then runs, under this object's lock. sysDiagService stays null until
 * init runs or setSysDiagService is called, so queries need one of them first.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.domain;

import com.melrotra.dp.xsb.api.commons.util.StringUtility;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.messages.Messages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.sysdiag.FileSystemInfo;
import com.melrotra.dp.xsb.service.sysdiag.SystemDiagnosticsService;
import com.melrotra.dp.xsb.service.sysdiag.SystemDiagnosticsServiceFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SysDiagProvider {
	private static final Logger logger = LoggerFactory.getLogger(SysDiagProvider.class);
	private Locale locale = XSBEnv.getLogLocale();
	
	/**
	 * Supported system diagnostics endpoints IDs
	 */
  public enum SupportedDiags {
    /**
     * The declaration order of these constants is the order in which getSupportedDiags returns
     * their ids.
     */
    FILESYSTEM(Constants.FILESYSTEM_ENDPOINT),
    TIME(Constants.TIME_ENDPOINT),
    STORAGE(Constants.STORAGE_ENDPOINT),
    WORKLOAD(Constants.WORKLOAD_ENDPOINT);
    
    // This is the ID used
    private String id;
    
    // Private constructor
    private SupportedDiags(String id) {
    	this.id = id;
    }
    
    public String getId() {
    	return this.id;
    }
  }
  
  /**
   * Raw JSON text injected from the sysdiag.workloadJson property.
   */
  private String workloadJson;
  
  private SystemDiagnosticsServiceFactory sysDiagFactory;
  
  /**
   * Shared by all callers; its session identifier is mutable, which is why querySessionFileSystems
   * is synchronized.
   */
  private SystemDiagnosticsService sysDiagService;

  private SecurityHelper securityHelper;
  
  private EnumResourceBundleMessageSource messages;
  
  public EnumResourceBundleMessageSource getMessages() {
    return messages;
  }
  
  @Autowired
  public void setMessages(EnumResourceBundleMessageSource messages) {
    this.messages = messages;
  }

  public SecurityHelper getSecurityHelper() {
    return securityHelper;
  }

  @Autowired
  public void setSecurityHelper(SecurityHelper securityHelper) {
    this.securityHelper = securityHelper;
  }


  public SystemDiagnosticsServiceFactory getSysDiagFactory() {
    return sysDiagFactory;
  }
  
  @Autowired
  public void setSysDiagFactory(SystemDiagnosticsServiceFactory sysDiagFactory) {
    this.sysDiagFactory = sysDiagFactory;
  }
  
  public SystemDiagnosticsService getSysDiagService() {
    return sysDiagService;
  }
  
  public void setSysDiagService(SystemDiagnosticsService sysDiagService) {
    this.sysDiagService = sysDiagService;
  }
  
  public Storage getStorageInfo() {
    Storage storage = new Storage();
    Storage.Usage systemUsage = new Storage.Usage();
    Storage.Usage dataUsage = new Storage.Usage();
    // If a mount point is missing from the result, its usage stays unset on the returned Storage.
    Map<String, FileSystemInfo> fileSystems = querySessionFileSystems();
    if (fileSystems.containsKey(Constants.STORAGE_SYSTEM_FILESYSTEM)) {
      systemUsage.setFreeSpaceInBytes(fileSystems.get(Constants.STORAGE_SYSTEM_FILESYSTEM).getFreeSpaceInBytes());
      systemUsage.setTotalSpaceInBytes(fileSystems.get(Constants.STORAGE_SYSTEM_FILESYSTEM).getTotalSpaceInBytes());
      storage.setSystem(systemUsage);
    }
    if (fileSystems.containsKey(Constants.STORAGE_DATA_FILESYSTEM)) {
      dataUsage.setFreeSpaceInBytes(fileSystems.get(Constants.STORAGE_DATA_FILESYSTEM).getFreeSpaceInBytes());
      dataUsage.setTotalSpaceInBytes(fileSystems.get(Constants.STORAGE_DATA_FILESYSTEM).getTotalSpaceInBytes());
      storage.setData(dataUsage);
    }
    
    
    return storage;
  }
  
  /**
   * Queries the service on every call. Each entry's display name is a message looked up with the
   * log locale, not the request locale. The map key is the URL-encoded mount point, and an entry
   * whose encoding fails is logged and left out.
   */
  public Map<String, FileSystem> getFileSystemInfo() {
    Map<String, FileSystemInfo> fileSystems = querySessionFileSystems();
    Map<String, FileSystem> retVal = new HashMap<String, FileSystem>();
    
    for (Map.Entry<String, FileSystemInfo> entry : fileSystems.entrySet()) {
      String fsName = entry.getKey();
      FileSystemInfo info = entry.getValue();
      FileSystem fs = new FileSystem();
      fs.setMountPoint(fsName);
      fs.setName(Messages.getMessage(fsName, locale, messages));
      fs.setFreeSpaceInBytes(info.getFreeSpaceInBytes());
      fs.setTotalSpaceInBytes(info.getTotalSpaceInBytes());
      try {
        String encoded = StringUtility.URLencode(fsName);
        fs.setEncodedName(encoded);
        retVal.put(encoded, fs);
      } catch (UnsupportedEncodingException e) {
        logger.error(e.getMessage(), e);
      }
    }
    return retVal;
  }
  
  public FileSystem getFileSystemInfo(String name) {
    // The name must be the encoded form used as the key; an unknown name gives null after a full
    // query.
    return getFileSystemInfo().get(name);
  }
  
  
  public List<String> getSupportedDiags() {
    // A new list is built on each call, so callers may change it freely.
    final List<String> retVal = new ArrayList<>();
    for (SupportedDiags diag : SupportedDiags.values()) {
    	retVal.add(diag.getId());
    }
    return retVal;
  }
  
  public Time getControllerTime() {
    Time retVal = new Time();
    retVal.setServerTimeMillis(System.currentTimeMillis());
    return retVal;
  }
  
  private SystemDiagnosticsService getService() {
    // This is not synchronized on its own; it relies on the lock held by querySessionFileSystems
    // so the session id cannot change between stamping and querying.
    sysDiagService.setSessionIdentifier(securityHelper.getSessionId());
    return sysDiagService;
  }

  // Keeps setting the session id and running the query together for one caller at a time.
  private synchronized Map<String, FileSystemInfo> querySessionFileSystems() {
    return getService().getFileSystemsInfo();
  }
  
  @PostConstruct
  public void init() {
    // Without a factory, sysDiagService keeps whatever setSysDiagService put there, possibly null.
    if (sysDiagFactory != null) {
      sysDiagService = sysDiagFactory.getService();
    }
  }
  
  public void destroy() {
    
  }
  
	public JSONObject getWorkloads() {
		// The configured string is parsed again on each call, so each caller gets a new
		// JSONObject.
		return JSONObject.fromObject(getWorkloadJson());
	}

	public String getWorkloadJson() {
		return workloadJson;
	}

	@Value("${sysdiag.workloadJson}")
	public void setWorkloadJson(String workloadJson) {
		this.workloadJson = workloadJson;
	}
}
