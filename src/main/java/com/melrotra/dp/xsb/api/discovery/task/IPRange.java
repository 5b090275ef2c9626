/*
 * Parses a discovery target into a numeric inclusive IPv4 range. The target can be one address, a
 * start-end pair, a CIDR block or a dotted pattern with trailing stars. Addresses are held as
 * unsigned 32-bit values in a long, so ordering and counting are plain arithmetic. Block and star
 * forms both become a prefix length and are expanded by the two subnet helpers, which leave out
 * the lowest and highest address of the block. Start-end and single forms keep their own text as
 * bounds.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.api.discovery.exception.DiscoveryInvalidIPRangeException;

public class IPRange {
	private String range;
	private String startIPStr;
	private String endIPStr;
	private long startIP;
	private long endIP;
	
	private IPRange(String range, String startIPStr, String endIPStr, long startIP, long endIP) {
		this.range = range;
		this.startIPStr = startIPStr;
		this.endIPStr = endIPStr;
		this.startIP = startIP;
		this.endIP = endIP;
	}
	
	public static IPRange Parse(String range) throws DiscoveryInvalidIPRangeException {
		if (range == null || range.isEmpty()) {
			throw new DiscoveryInvalidIPRangeException();
		}
		
		String ip = null;
		int maskBit = 0;
		
		// The dash form is checked first and keeps the given text as its bounds; a start above the
		// end is rejected, and equal ends give one address.
		if (range.indexOf("-") != -1) {
			String[] ipAddressInArray = range.split("-");
			if (ipAddressInArray.length != 2) {
				throw new DiscoveryInvalidIPRangeException();
			}
			
			long startIP = ipToNum(ipAddressInArray[0]);
			long endIP = ipToNum(ipAddressInArray[1]);
			if (startIP > endIP) {
				throw new DiscoveryInvalidIPRangeException();
			}
			
			return new IPRange(range, ipAddressInArray[0], ipAddressInArray[1], startIP, endIP);
		}
		
		if (range.indexOf("/") != -1) {
			String[] ipAddressInArray = range.split("/");
			if (ipAddressInArray.length != 2) {
				throw new DiscoveryInvalidIPRangeException();
			}
			
			ip = ipAddressInArray[0];
			try {
				maskBit = Integer.parseInt(ipAddressInArray[1]);
			} catch (NumberFormatException e) {
				throw new DiscoveryInvalidIPRangeException();
			}
			// Prefixes above 30 are refused because for /31 or /32 the subnet helpers would
			// produce an end below the start; 0 covers the whole address space.
			if (maskBit < 0 || maskBit > 30) {
				throw new DiscoveryInvalidIPRangeException();
			}
		} else if (range.indexOf("*") == -1) {
			long startIP = ipToNum(range);
			return new IPRange(range, range, range, startIP, startIP);
		} else {
			// Example: 10.1.*.* gives prefix 16 and base 10.1.0.0.
			maskBit = getMaskBitFromIPWithStar(range);
			ip = range.replace("*", "0");
		}
	
		long startIp = getSubnetStartIP(ip, maskBit);
		long endIp = getSubnetEndIP(startIp, maskBit);
		return new IPRange(range, numToIp(startIp), numToIp(endIp), startIp, endIp);	
	}
	
	public String getRange() {
		return range;
	}
	
	public String getStartIPStr() {
		return startIPStr;
	}
	
	public String getEndIPStr() {
		return endIPStr;
	}
	
	public long getStartIP() {
		return startIP;
	}
	
	public long getEndIP() {
		return endIP;
	}
	
	/**
	 * Inclusive count, so a single address gives 1.
	 */
	public long getCount() {
		return endIP - startIP + 1;
	}
	
	@Override
	public String toString() {
		return range;
	}
	
	public static long ipToNum(String ipAddress) throws DiscoveryInvalidIPRangeException {
		long result = 0;
		String[] ipAddressInArray = ipAddress.split("\\.");
		if (ipAddressInArray.length != 4) {
			throw new DiscoveryInvalidIPRangeException();
		}
		
		try
		{
			for (int i = 3; i >= 0; i--) {
				long ip = Long.parseLong(ipAddressInArray[3 - i]);
				if (ip < 0 || ip > 255) {
					throw new DiscoveryInvalidIPRangeException();
				}
				result |= ip << i*8;
			}
		}
		catch (NumberFormatException e) {
			throw new DiscoveryInvalidIPRangeException();
		}
	
		return result;
	}
	
	public static String numToIp(long ip) {
		StringBuilder builder = new StringBuilder();
		builder.append((ip >> 24) & 0xFF);
		builder.append(".");
		builder.append((ip >> 16) & 0xFF);
		builder.append(".");
		builder.append((ip >> 8) & 0xFF);
		builder.append(".");
		builder.append(ip & 0xFF);
		return builder.toString();
	}
	
	/**
	 * Each star sets a bit counted from the last octet, so only trailing runs of stars give 1, 3,
	 * 7 or 15; 10.*.1.* gives 5 and is rejected. The exception must be unchecked, since this
	 * method declares none.
	 */
	private static int getMaskBitFromIPWithStar(String ipWithStar) {
		int maskBit = 0;
		String[] ipAddressInArray = ipWithStar.split("\\.");
		if (ipAddressInArray.length != 4) {
			throw new DiscoveryInvalidIPRangeException();
		}
		
		int starBit = 0;
		for (int i = ipAddressInArray.length - 1; i >= 0; i--) {
			if (ipAddressInArray[i].equalsIgnoreCase("*")) {
				ipAddressInArray[i] = "0";
				starBit |= 1 << (ipAddressInArray.length - i - 1);
			}
		}
		
		switch (starBit)
		{
		case 1:
			maskBit = 24;
			break;
		case 3:
			maskBit = 16;
			break;
		case 7:
			maskBit = 8;
			break;
		case 15:
			maskBit = 0;
			break;
		default:
			throw new DiscoveryInvalidIPRangeException();
		}

		return maskBit;
	}
	
	private static long getSubnetStartIP(String ip, int maskBit) {
		// Clears the host bits, then adds one so the block's lowest address is skipped.
		return (ipToNum(ip) & ~((1L << (32 - maskBit)) - 1)) + 1;  
	}
	
	private static long getSubnetEndIP(long startIP, int maskBit) {
		// Lands block size minus two past the network address, skipping the highest address; a
		// block of 256 gives start + 253.
		return startIP - 1 + (1L << (32 - maskBit)) - 1 - 1;
	}
}
