package com.melrotra.dp.xsb.deploy.common;

/**
 * Stands in for the agent deployment library's configuration: where the guest tools of the product
 * are installed and worked on in a guest system.
 */
public class DeployerConfiguration {

	private String ecxToolsPrefix = "ecx";
	private String windowsGuestToolsWorkingDir = "C:\\Windows\\Temp";
	private String installDir = "C:\\Program Files";
	private String installCompanyName = "Melrotra";
	private String installProductName = "Guest Tools";

	public String getEcxToolsPrefix() {
		return ecxToolsPrefix;
	}

	public String getWindowsGuestToolsWorkingDir() {
		return windowsGuestToolsWorkingDir;
	}

	public String getInstallDir() {
		return installDir;
	}

	public String getInstallCompanyName() {
		return installCompanyName;
	}

	public String getInstallProductName() {
		return installProductName;
	}
}
