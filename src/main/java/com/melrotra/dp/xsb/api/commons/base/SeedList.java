/*
 * Ordered list of page seeds that converts to and from one string: seeds joined with colons and,
 * while the shared static flag is on, compressed through StringUtility. The last seed counts as
 * the current one. Because the flag is static, changing it affects every list, and it must be the
 * same when a string is written and when it is read back.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.api.commons.exception.XSBSeedCacheException;
import com.melrotra.dp.xsb.api.commons.util.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeedList extends ArrayList<String>{
	private static final long serialVersionUID = 7128489488502639035L;
	/**
	 * Shared by all instances and read on every conversion.
	 */
	private static boolean compression=true;


	public SeedList(String compressedString) {
		super.addAll(convertPageSeeds(compressedString));
	}
	
	public SeedList(SeedList seedList) {
		super.addAll(seedList);
	}
	
	public SeedList() {
		super();
	}

	/**
	 * Decoded seeds are appended after the existing ones.
	 */
	public boolean addAll(String compressedString) {
		return super.addAll(convertPageSeeds(compressedString));
	}

	public String toString() {
		return convertPageSeeds(this);
	}

	public String getCurrent() {
		// Returns null when empty, otherwise the most recently added seed.
		return !isEmpty() ? get(size() - 1) : null;
	}

	/*
	 * Convert list of String(seed) 
	 * to String pageSeeds
	 * with compression
	 */
	protected static String convertPageSeeds(List<String> seedList) {
		final StringBuilder sb = new StringBuilder();
		if (null == seedList || (seedList.isEmpty())) {
			return "";
		} else {
			for (String seed : seedList) {
				// Seeds a, b and c join to a:b:c once the trailing colon is removed; a seed
				// containing ':' would come back as two seeds.
				sb.append(seed).append(":");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			if (compression) {
				try {
					return StringUtility.compressString(sb.toString());
				} catch (Exception e) {
					// Compression failures surface as XSBSeedCacheException carrying only the
					// original message.
					throw new XSBSeedCacheException(e.getMessage());
				}
			} else {
				return sb.toString();
			}

		}
	}

	/*
	 * Convert String pageSeeds
	 * to List<String>(seed)
	 * with decompression
	 */
	protected static List<String> convertPageSeeds(String inputString) {
		// Null, empty and a literal pair of double quotes all decode to an empty list.
		if (null == inputString || (inputString.isEmpty()) || inputString.equals("") || inputString.equals("\"\"")) {
			return new ArrayList<String>();
		} else {

			if (compression) {
				try {
					final String decompressedString = StringUtility.decompressString(inputString);
					// String.split drops trailing empty pieces, so "a:b:" yields [a, b]; the
					// fixed-size list is copied by the callers' addAll.
					return Arrays.asList(decompressedString.split(":"));
				} catch (Exception e) {
					throw new XSBSeedCacheException(e.getMessage());
				}

			} else {
				return Arrays.asList(inputString.split(":"));
			}

		}

	}

	public static boolean isCompression() {
		return compression;
	}

	public static void setCompression(boolean compression) {
		SeedList.compression = compression;
	}

}
