/*
 * Pairs an export path with its actual path; both are fixed at construction.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

class NfsExportInfo {
	private String exportPath;
	private String actualPath;
	
	public NfsExportInfo(String exportPath,String actualPath) {
		this.exportPath = exportPath;
		this.actualPath = actualPath;
	}
	public String getExportPath() {
		return this.exportPath;
	}
	public String getActualPath() {
		return this.actualPath;
	}
	/**
	 * No separator is placed before the second label, so "/a" and "/b" render as "export
	 * path:/aactual path:/b".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("export path:");
		sb.append(exportPath);
		sb.append("actual path:");
		sb.append(actualPath);
		return sb.toString();
	}
}
