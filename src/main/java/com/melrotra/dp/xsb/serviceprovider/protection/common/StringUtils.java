/*
 * Converts between a string and its bytes written as two-digit hex, and hands volume names back
 * unchanged.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import java.util.Formatter;

public class StringUtils {
	
	/**
	 * Uses the platform default charset; each byte becomes two lowercase hex digits, so AB gives
	 * 4142.
	 */
	public static String getSerialNumberAsHexString(String serialNumber) {
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);

		for (byte b : serialNumber.getBytes())
		{
		  formatter.format("%02x", b);
		}
		formatter.close();

		return sb.toString();

	}

	public static String getSerialNumberAsAsciString(String serialNumberHex) {
		String output = "";
		
				
		if (serialNumberHex == null || serialNumberHex.length() < 2)
			return output;
		
		// Integer division drops an odd trailing digit: 41424 yields two bytes and decodes to AB;
		// a pair that is not hex throws NumberFormatException.
		int l = serialNumberHex.length() / 2;
        byte[] opBytes = new byte[l];
		
		for (int i = 0; i < (serialNumberHex.length() / 2); i++) {
		    String twoChars = serialNumberHex.substring(i * 2, i * 2 + 2);
		      opBytes[i] = (byte) Integer.parseInt(twoChars, 16);
		}
		
		// Bytes are decoded with the platform default charset.
		output = new String(opBytes);
		
		return output;
				
	}
	
	public static String normalizeVolumeName(String volume) {
		return volume;
	}
}
