/*
 * Keeps seed strings capped at maxSeeds entries (100 by default), dropping the oldest from the
 * front and adding each dropped entry to offset. Every addAll runs checkLimit after adding.
 * toString writes "offset=N:" plus the SeedList page encoding, and addAll(String) reads that form
 * back, adding N to the current offset.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.api.commons.exception.XSBSeedCacheException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindowedSeedList extends SeedList {
	
	private static final long serialVersionUID = 1L;

	private int maxSeeds = 100;
	
	private int offset = 0;

	public static final String COUNT_KEY = "offset";
	
	/**
	 * Must stay in step with COUNT_KEY; group 1 holds the offset and group 2 the SeedList
	 * encoding.
	 */
	private static final String COUNT_PATTERN = "^offset=(\\d+):(.*)";

	public boolean addAll(SeedList seedList) {
		boolean retVal = super.addAll(seedList);
		checkLimit();
		return retVal;
	}

	public boolean addAll(String encodedWindowSeedListString) {

		Pattern pattern = Pattern.compile(COUNT_PATTERN);
		Matcher matcher = pattern.matcher(encodedWindowSeedListString);
		boolean retVal = false;
		// Input without the offset prefix adds nothing and returns false. A digit run too large
		// for int makes parseInt throw NumberFormatException.
		if (matcher.find()) {
			setOffset(Integer.parseInt(matcher.group(1)) + offset);
			retVal = super.addAll(matcher.group(2));
		}
		checkLimit();
		return retVal;
	}

	public boolean addAll(String encodedSeedListString, int offset) {
		setOffset(this.offset + offset);
		boolean retVal = super.addAll(encodedSeedListString);
		checkLimit();
		return retVal;
	}

	public void clear() {
		setOffset(0);
		super.clear();
	}

	@Override
	public Object clone() {
		WindowedSeedList retVal = new WindowedSeedList();
		// Set before addAll so the copy trims against the same cap. Offset is set last,
		// overwriting anything checkLimit added.
		retVal.setMaxSeeds(this.getMaxSeeds());
		retVal.addAll(this);
		retVal.setOffset(this.getOffset());
		return retVal;
	}

	/*
	 * Throws XSBSeedCacheException when the list is empty although seeds
	 * have already been dropped from the window.
	 * 
	 * @see com.melrotra.dp.xsb.api.commons.base.SeedList#getCurrent()
	 */
	public String getCurrent() {
		String retVal = (isEmpty()) ? null : get(size() - 1);
		if (null == retVal && offset > 0) {
			throw new XSBSeedCacheException();
		} 
		return retVal;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(COUNT_KEY);
		sb.append("=");
		sb.append(Integer.toString(offset));
		sb.append(":");
		sb.append(SeedList.convertPageSeeds(this));
		return sb.toString();
	}

	// Getters and Setters

	public int getMaxSeeds() {
		return maxSeeds;
	}

	public void setMaxSeeds(int maxSeeds) {
		this.maxSeeds = maxSeeds;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	private void checkLimit() {
		// Example: with maxSeeds 100 and size 103, diff is 3, so entries 0 to 2 are removed and
		// offset grows by 3.
		if (size() > maxSeeds) {
			int diff = size() - maxSeeds;
			this.removeRange(0, diff);
			offset += diff;
		}
	}

}
