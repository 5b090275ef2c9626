package com.melrotra.dp.xsb.serviceprovider.protection.common;

/**
 * Wrapper class to hold the retention information.
 */
public class RetentionInfo {
	
	/**
	 * RetentionType : whether the count is in snapshots or in days.
	 */
	private final RetentionType retentionType;
	
	/**
	 * number of snapshot/day(s) to be retained.
	 */
	private final int retentionCount;
	
	/**
	 * The count is stored as given; zero or negative values are not rejected here.
	 */
	public RetentionInfo(RetentionType type, int count) {
		retentionType = type;
		retentionCount = count;
	}

	public RetentionType getRetentionType() {
		return retentionType;
	}

	public int getRetentionCount() {
		return retentionCount;
	}

	public static enum RetentionType {
		
		NUMBER_OF_SNAPSHOTS("instances"), 
		
		NUMBER_OF_DAYS("days");
		
		private final String type;
		
		RetentionType(String type) {
			this.type = type;
		}
		
		/**
		 * Yields the label "instances" or "days", not the constant name, so valueOf on this string
		 * fails.
		 */
		public String toString() {
			return type;
		}
	}
}
