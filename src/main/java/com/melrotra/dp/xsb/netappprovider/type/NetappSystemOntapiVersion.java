/*
 * Holds a major and minor version pair as primitive ints, both 0 until set; there is no comparison
 * logic here, so ordering two versions is left to callers.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappSystemOntapiVersion {

	private int majorVersion;

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	private int minorVersion;

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}
}
