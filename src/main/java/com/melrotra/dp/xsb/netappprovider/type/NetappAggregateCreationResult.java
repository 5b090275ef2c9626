/*
 * Maps the XML result of an aggregate creation to Java through JAXB, with aggr-creation-result as
 * the root element. Because the access type is NONE, only the annotated getters are bound and the
 * fields themselves are ignored by the binder. Each disk list and the warning list is read from a
 * wrapper element holding repeated items, while upgrade-64bit-cookie is a single integer.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "aggr-creation-result")
@XmlAccessorType(XmlAccessType.NONE)   
public class NetappAggregateCreationResult {

    private DiskInfo[] badDisks;    
    private DiskInfo[] selectedDisks;  
    private DiskInfo[] selectedMirrorDisks; 
    private WarningCode[] preCheckResult; 
    private Integer upgrade64bitCookie;    
    
    
    /**
     * Static so JAXB can create instances without an enclosing result object; each element holds
     * just a name child.
     */
    public static class DiskInfo{
    	private String name;

		public @XmlElement(name = "name") String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}    	
    }
    
    public static class WarningCode{
    	private Integer code;

		public @XmlElement(name = "code") Integer getCode() {
			return code;
		}

		public void setCode(Integer code) {
			this.code = code;
		}    	
    }

	/**
	 * The wrapper and item names mean a bad disk d1 arrives as bad-disks, then disk-info, then
	 * name with text d1; if the wrapper element is absent, the array stays null rather than empty.
	 */
	public @XmlElementWrapper(name="bad-disks")@XmlElement(name = "disk-info") DiskInfo[] getBadDisks() {
		return badDisks;
	}

	public void setBadDisks(DiskInfo[] badDisks) {
		this.badDisks = badDisks;
	}

	public @XmlElementWrapper(name="selected-disks")@XmlElement(name = "disk-info") DiskInfo[] getSelectedDisks() {
		return selectedDisks;
	}

	public void setSelectedDisks(DiskInfo[] selectedDisks) {
		this.selectedDisks = selectedDisks;
	}

	public @XmlElementWrapper(name = "selected-mirror-disks")@XmlElement(name = "disk-info") DiskInfo[] getSelectedMirrorDisks() {
		return selectedMirrorDisks;
	}

	public void setSelectedMirrorDisks(DiskInfo[] selectedMirrorDisks) {
		this.selectedMirrorDisks = selectedMirrorDisks;
	}

	public @XmlElementWrapper(name="pre-check-results")@XmlElement(name = "warning-code") WarningCode[] getPreCheckResult() {
		return preCheckResult;
	}

	public void setPreCheckResult(WarningCode[] preCheckResult) {
		this.preCheckResult = preCheckResult;
	}

	public @XmlElement(name = "upgrade-64bit-cookie")Integer getUpgrade64bitCookie() {
		return upgrade64bitCookie;
	}

	public void setUpgrade64bitCookie(Integer upgrade64bitCookie) {
		this.upgrade64bitCookie = upgrade64bitCookie;
	}

    
}
