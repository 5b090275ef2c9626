/*
 * Holds one NFS export as a provider DTO: its path and the path actually exported, the vserver and
 * volume it belongs to by name and id, and its access security rules. Accessors store and return
 * fields as given, with no checks.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class NetappNfsExport extends DTOProviderBase {
	private String pathname;
	private String actualPathname;
    /**
     * Each element is one rule with its own read-only, read-write and root host lists; the field
     * stays null until setRules is called.
     */
    private NetappNfsExportSecurityRuleInfo2[] rules;
    private String vserver;
    private String vserverId;
    private String volumeName;
    private String volumeId;      
    
    @ECSchemaProperty(promptText = "NFS access path")
    private String accessPath;
	
    
    public String getPathname() {
		return pathname;
	}
	public void setPathname(String pathname) {
		this.pathname = pathname;
	}
	
    public String getActualPathname() {
		return actualPathname;
	}
	/**
	 * Writes actualPathname, not pathname, despite the parameter's name.
	 */
	public void setActualPathname(String pathname) {
		this.actualPathname = pathname;
	}
	
	/**
	 * Returns the stored array itself, so changing its elements changes this export.
	 */
	public NetappNfsExportSecurityRuleInfo2[] getRules() {
		return rules;
	}
	public void setRules(NetappNfsExportSecurityRuleInfo2[] rules) {
		this.rules = rules;
	}
	public String getVserver() {
		return vserver;
	}
	public void setVserver(String vserver) {
		this.vserver = vserver;
	}
	public String getVserverId() {
		return vserverId;
	}
	public void setVserverId(String vserverId) {
		this.vserverId = vserverId;
	}
	public String getVolumeName() {
		return volumeName;
	}
	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
	public String getVolumeId() {
		return volumeId;
	}
	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}
	public String getAccessPath() {
		return accessPath;
	}
	public void setAccessPath(String accessPath) {
		this.accessPath = accessPath;
	}

}
