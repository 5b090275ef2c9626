package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * The inputs of ImportSystemDefinition: the VM definition file, its snapshot folder and whether a new VM id is made.
 */
public class ImportVmParam {

	private String systemDefinitionFile;
	private String snapshotFolder;
	private Boolean generateNewSystemIdentifier;

	public String getSystemDefinitionFile() {
		return systemDefinitionFile;
	}

	public void setSystemDefinitionFile(String systemDefinitionFile) {
		this.systemDefinitionFile = systemDefinitionFile;
	}

	public String getSnapshotFolder() {
		return snapshotFolder;
	}

	public void setSnapshotFolder(String snapshotFolder) {
		this.snapshotFolder = snapshotFolder;
	}

	public Boolean getGenerateNewSystemIdentifier() {
		return generateNewSystemIdentifier;
	}

	public void setGenerateNewSystemIdentifier(Boolean generateNewSystemIdentifier) {
		this.generateNewSystemIdentifier = generateNewSystemIdentifier;
	}
}
