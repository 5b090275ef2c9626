/*
 * Groups two space readings, one for the system area and one for the data area, each held in a
 * nested Usage with total and free bytes.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.domain;

public class Storage {
	
	private Usage system;
	private Usage data;

	public Usage getSystem() {
		return system;
	}

	public void setSystem(Usage system) {
		this.system = system;
	}
	
	public Usage getData() {
		return data;
	}

	public void setData(Usage data) {
		this.data = data;
	}


	/**
	 * Because it is a static nested class, a Usage can be built without an enclosing Storage.
	 */
	public static class Usage {
		
		private long totalSpaceInBytes;
		private long freeSpaceInBytes;
		
		public long getTotalSpaceInBytes() {
			return totalSpaceInBytes;
		}
		public void setTotalSpaceInBytes(long totalSpaceInBytes) {
			this.totalSpaceInBytes = totalSpaceInBytes;
		}
		public long getFreeSpaceInBytes() {
			return freeSpaceInBytes;
		}
		public void setFreeSpaceInBytes(long freeSpaceInBytes) {
			this.freeSpaceInBytes = freeSpaceInBytes;
		}
		
		
	}

}
