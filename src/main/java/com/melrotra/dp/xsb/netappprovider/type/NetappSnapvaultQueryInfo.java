/*
 * Carries the options of a SnapVault query: two flags, a tag and a count, stored unchanged.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappSnapvaultQueryInfo {

	private boolean needExtendedInfo;

	public boolean isNeedExtendedInfo() {
		return needExtendedInfo;
	}

	public void setNeedExtendedInfo(boolean needExtendedInfo) {
		this.needExtendedInfo = needExtendedInfo;
	}

	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private boolean secondarySched;

	public boolean isSecondarySched() {
		return secondarySched;
	}

	public void setSecondarySched(boolean secondarySched) {
		this.secondarySched = secondarySched;
	}

	/**
	 * Starts at -1 rather than 0, so a count that was never set can be told apart from an explicit
	 * 0 or any other non-negative value.
	 */
	private int count = -1;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
