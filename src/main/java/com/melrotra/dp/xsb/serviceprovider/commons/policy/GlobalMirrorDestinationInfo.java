/*
 * Holds the destination of one mirrored volume as three separate references, with no check that
 * they agree with each other or are non-null.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;

/**
 * Destination side of a single Global Mirror relationship: the system, volume and flash copy. The
 * setters can change any of them after construction.
 */
public class GlobalMirrorDestinationInfo {
	
	private IBMSVCSystemInfo destSystemInfo;
	
	private IBMSVCVolume destVolume;
	
	private IBMSVCFlashCopy destFlashCopy;

	/**
	 * Stores the three arguments by reference without null checks, so later changes to those
	 * objects show through the getters.
	 */
	public GlobalMirrorDestinationInfo(IBMSVCSystemInfo destSystemInfo,
			IBMSVCVolume destVolume, IBMSVCFlashCopy destFlashCopy) {
		super();
		this.destSystemInfo = destSystemInfo;
		this.destVolume = destVolume;
		this.destFlashCopy = destFlashCopy;
	}

	public IBMSVCSystemInfo getDestSystemInfo() {
		return destSystemInfo;
	}

	/**
	 * Replacing the system leaves the stored volume and flash copy as they were.
	 */
	public void setDestSystemInfo(IBMSVCSystemInfo destSystemInfo) {
		this.destSystemInfo = destSystemInfo;
	}

	public IBMSVCVolume getDestVolume() {
		return destVolume;
	}

	public void setDestVolume(IBMSVCVolume destVolume) {
		this.destVolume = destVolume;
	}

	public IBMSVCFlashCopy getDestFlashCopy() {
		return destFlashCopy;
	}

	public void setDestFlashCopy(IBMSVCFlashCopy destFlashCopy) {
		this.destFlashCopy = destFlashCopy;
	}
		
		
	
	
	
}
