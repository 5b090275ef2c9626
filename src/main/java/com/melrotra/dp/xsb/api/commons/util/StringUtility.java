/*
 * Static string helpers: UTF-8 URL encoding, gzip compression carried as lowercase hex text, hex
 * and Base64 conversion, and translation of wildcard patterns into regular expressions.
 * compressString runs compress and then bytesToHex, and decompressString undoes this with
 * hexToByte and then decompress. wildCharacterToRegEx passes bracketed numeric ranges such as
 * [1-12] to createRangePattern. That method spells the range out as a regex alternation, using
 * getCeil to step between powers of ten.
 */
package com.melrotra.dp.xsb.api.commons.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.springframework.security.crypto.codec.Base64;

public class StringUtility {
	public static final String LOCALE_ISO8859 = "ISO-8859-1"; // Latin - alphabet no. 1, ISO-LATIN-1
	public static final String LOCALE_UTF8 = "UTF-8"; // UCS Transformation Format 8byte, UTF-8

	private StringUtility() {
	}

	public static String URLdecode(String input) throws UnsupportedEncodingException {
		String output = "";
		output = URLDecoder.decode(input, LOCALE_UTF8);
		return output;
	}

	// NOTE: The java.net.URLEncoder.encode(String s) method is deprecated
	public static String URLencode(String input) throws UnsupportedEncodingException {
		String output = "";
		output = URLEncoder.encode(input, LOCALE_UTF8);
		return output;
	}

	public static String compressString(String str) throws Exception {
		// Null or empty input gives "" here, while compress gives null.
		if (null != str && !str.isEmpty()) {
			return bytesToHex(compress(str));
		} else {
			return "";
		}
	}

	public static String decompressString(String str) throws Exception {
		if (null != str && !str.isEmpty()) {
			return decompress(hexToByte(str));
		} else {
			return "";
		}
	}

	/**
	 * The string is encoded with the platform default charset, so decompress, which decodes with
	 * that same default, restores it only under a matching default.
	 */
	public static byte[] compress(String str) throws Exception {
		if (str == null || str.length() == 0) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes());
		// Closing writes the gzip trailer; taking the bytes before this would yield a truncated
		// stream.
		gzip.close();
		byte[] compressed = out.toByteArray();
		out.close();
		return compressed;
	}

	public static String decompress(byte[] input) throws Exception {
		if (input == null) {
			return null;
		}
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(input));
		BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
		char[] buf = new char[4096];
		int n;
		StringBuilder outStr = new StringBuilder();
		// Reads up to 4096 decoded chars per pass until end of stream.
		while ((n = bf.read(buf)) != -1) {
			outStr.append(buf, 0, n);
		}
		return outStr.toString();
	}

	/**
	 * This method converts a string representation of bytes (in hex) back into the byte[] representation
	 *
	 * @param encoded
	 *            String encoded (in hex) bytes
	 * @return byte[]
	 */
	public static byte[] hexToByte(String encoded) {
		// Each pair of characters is parsed in base 16, so "ff" gives 255, which the cast stores
		// as byte -1. A non-hex character throws NumberFormatException.
		if (encoded.length() % 2 != 0)
			throw new IllegalArgumentException("Input STRING must contain an even number of characters");

		byte result[] = new byte[encoded.length() / 2];
		char enc[] = encoded.toCharArray();
		for (int i = 0; i < enc.length; i += 2) {
			StringBuilder curr = new StringBuilder(2);
			curr.append(enc[i]).append(enc[i + 1]);
			result[i / 2] = (byte) Integer.parseInt(curr.toString(), 16);
		}
		return result;
	}

	/**
	 * This method converts a byte[] to string representation (in hex)
	 *
	 * @param bytes
	 * @return String bytes encoded as a hex string
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns byte -1 into 255, so it prints as "ff" instead of a negative
			// value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * This method convert a byte array to base64 string
	 *
	 * @param avector
	 *            byte[] that will be encoded to base64
	 * @return String base64 encoded string
	 */
	public static String bytesToStringBase64(byte[] avector) {
		return new String(Base64.encode(avector));
	}

	/**
	 * This method convert a base64 encoded string to a byte array
	 *
	 * @param encodedString
	 *            String encoded as base64
	 * @return byte[]
	 */
	public static byte[] stringToBytesBase64(String encodedString) {
		return Base64.decode(encodedString.getBytes());
	}

	private static final String FORMAT_BYTE2HEX = "%02x";
	
	/**
	 * 
	 * this method maps wild character pattern to regular expression pattern
	 * 
	 * @param wildCharacter
	 *            wildCharacter pattern, only support "*" and "?", e.g. "*.log", "ab*.log", "abc?.*", and "*?"
	 * @return String regular expression pattern
	 */
	public static String wildCharacterToRegEx(String wildCharacter) {
		String retStr = wildCharacter.replace('?', '.');
		// Anchors are added only when the pattern has a '*'. A leading or trailing '*' is dropped
		// instead of anchoring that end, so "ab*.log" becomes "^ab.*.log$" and "*.log" becomes
		// ".log$".
		if (retStr.indexOf('*') != -1) {
			if (retStr.startsWith("*")) {
				retStr = retStr.substring(1);
			} else {
				retStr = "^" + retStr;
			}
			if (retStr.endsWith("*")) {
				retStr = retStr.substring(0, retStr.length() - 1);
			} else {
				retStr = retStr + "$";
			}
		}
		retStr = retStr.replace("*", ".*");
		int i = 0;
		while (true) {
			while (i < retStr.length() && '[' != retStr.charAt(i)) {
				i++;
			}
			if (i == retStr.length()) {
				break;
			} else {
				boolean closed = false;
				int j = i + 1;
				while (j < retStr.length()) {
					if (']' == retStr.charAt(j)) {
						String result = retStr.substring(i + 1, j);
						// Only a bracket body that splits into exactly two parts is tried as a
						// numeric range, e.g. "[1-12]" becomes "([1-9]|1[0-2])". Other brackets,
						// or ranges that createRangePattern rejects, stay as regex character
						// classes.
						String[] nums = result.split("-");
						String rangePattern = null;
						int remain = retStr.length() - j - 1;

						if (2 == nums.length) {
							rangePattern = createRangePattern(nums[0], nums[1]);
						}
						if (rangePattern != null) {
							retStr = retStr.substring(0, i) + rangePattern + retStr.substring(j + 1);
						}
						// remain counts the characters after ']', so i lands just past the
						// replaced text. The inserted pattern, which has its own '[' characters,
						// is therefore not scanned again.
						i = retStr.length() - remain;
						closed = true;
						break;
					}
					j++;
				}
				// an unclosed '[' leaves nothing more to convert
				if (!closed) {
					break;
				}
			}
		}
		return retStr;
	}

	/**
	 * Returns null when either bound fails to parse as a long or left exceeds right.
	 */
	public static String createRangePattern(String left, String right) {
		long minLong = 0;
		long maxLong = -1;
		int i = 0;
		StringBuilder sb = new StringBuilder();
		try {
			minLong = Long.parseLong(left);
			maxLong = Long.parseLong(right);
			if (minLong > maxLong) {
				return null;
			}

		} catch (NumberFormatException e) {
			return null;
		}

		// Walks left's digits from the least significant one. Each alternative keeps left's higher
		// digits and lets the current digit run up to 9, then raises minLong to the next multiple
		// of 10^(i+1). For 1..12 this adds "[1-9]" and sets minLong to 10.
		for (i = 0; i < left.length(); i++) {
			int j = left.length() - 1 - i;
			int value = Integer.parseInt(String.valueOf(left.charAt(j)));

			if (getCeil(minLong, i + 1) > maxLong) {
				break;
			}

			minLong = getCeil(minLong, i + 1);

			if (0 != i) {
				sb.append("|");
			}

			sb.append(left.substring(0, j)).append("[");

			if (i == 0) {
				sb.append(value);
				sb.append("-9]");
			} else {
				if (value == 9) {
					sb.append("9]");
					sb.append("{" + (i + 1) + "}");
				} else {
					sb.append(value + 1);
					sb.append("-9]");
					sb.append("\\d{" + i + "}");
				}
			}

		}

		// Adds "[1-9]\d{i}" blocks for longer numbers while the next power of ten stays within
		// max. For 1..12, getCeil(10, 2) is 100, which exceeds 12, so nothing is added.
		for (;;) {
			if (i >= right.length() || getCeil(minLong, i + 1) > maxLong) {
				break;
			}
			minLong = getCeil(minLong, i + 1);
			if (0 != i) {
				sb.append("|");
			}
			sb.append("[1-9]");
			if (i != 0) {
				sb.append("\\d{" + i + "}");
			}
			i++;
		}

		// Walks right's digits from the most significant one, keeping right's prefix and allowing
		// values below right's digit; only the last digit may equal it. For 1..12, k = 1 adds
		// nothing and k = 0 adds "1[0-2]".
		for (int k = i; k >= 0; k--) {
			int value = 0;
			int j = right.length() - 1 - k;
			int rightValue = Integer.parseInt(String.valueOf(right.charAt(j)));

			if (i != 0 && left.length() == right.length() && j == 0) {
				value = Integer.parseInt(String.valueOf(left.charAt(j))) + 1;
			} else if (0 == i) {
				value = Integer.parseInt(String.valueOf(left.charAt(j)));
			} else {
				if (k < left.length()) {
					value = 0;
				} else {
					value = 1;
				}
			}

			if (value < rightValue) {
				if (i != 0) {
					sb.append("|");
				}
				sb.append(right.substring(0, j)).append("[" + value + "-");
				if (k != 0) {
					sb.append(rightValue - 1);
				} else {
					sb.append(rightValue);
				}
				sb.append("]");
				if (k != 0) {
					sb.append("\\d{" + k + "}");
				}

			} else if (k == 0) {
				if (i != 0) {
					sb.append("|");
				}
				sb.append(right.substring(0, j + 1));
			}
		}
		return sb.append(")").insert(0, "(").toString();
	}

	/**
	 * Smallest multiple of 10^power strictly above num, computed with doubles: getCeil(1,1) = 10,
	 * getCeil(10,1) = 20 and getCeil(10,2) = 100.
	 */
	private static long getCeil(long num, int power) {
		final double double_num = num + 1;
		return (long) (Math.ceil(double_num / Math.pow(10, power)) * Math.pow(10, power));
	}
}
