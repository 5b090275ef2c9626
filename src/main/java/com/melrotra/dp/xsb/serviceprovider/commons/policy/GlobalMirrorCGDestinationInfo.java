/*
 * Holds the destination side of a global mirror consistency group: the destination system and, for
 * each mirrored volume, its source volume, destination volume and destination flash copy.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;

import java.util.List;

public class GlobalMirrorCGDestinationInfo {

	/**
	 * Mutable triple with no validation; any member may be null until set.
	 */
	public static class MirrorInfo
	{
		private IBMSVCVolume srcVolume;
		
		private IBMSVCVolume dstVolume;
		
		private IBMSVCFlashCopy dstFlashCopy;

		public IBMSVCVolume getSrcVolume() {
			return srcVolume;
		}

		public void setSrcVolume(IBMSVCVolume srcVolume) {
			this.srcVolume = srcVolume;
		}

		public IBMSVCVolume getDstVolume() {
			return dstVolume;
		}

		public void setDstVolume(IBMSVCVolume dstVolume) {
			this.dstVolume = dstVolume;
		}

		public IBMSVCFlashCopy getDstFlashCopy() {
			return dstFlashCopy;
		}

		public void setDstFlashCopy(IBMSVCFlashCopy dstFlashCopy) {
			this.dstFlashCopy = dstFlashCopy;
		}
		
		
	}
	
	private IBMSVCSystemInfo destSystemInfo;
	
	private List<MirrorInfo> destMirrorInfos;
	
	/**
	 * Stores the given list reference as is, so later changes to that list show through the
	 * getter.
	 */
	public GlobalMirrorCGDestinationInfo(IBMSVCSystemInfo destSystemInfo,
			List<MirrorInfo> destMirrorInfos) {
		super();
		this.destSystemInfo = destSystemInfo;
		this.destMirrorInfos = destMirrorInfos;
	}

	public IBMSVCSystemInfo getDestSystemInfo() {
		return destSystemInfo;
	}

	/**
	 * Returns the MirrorInfo list passed to the constructor, not a separate list of flash copies.
	 */
	public List<MirrorInfo> getDestFlashCopies() {
		return destMirrorInfos;
	}

}
