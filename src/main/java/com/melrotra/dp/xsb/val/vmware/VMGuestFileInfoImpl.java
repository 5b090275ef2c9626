package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VMGuestFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the file names of one kind for a guest, where the kind is fixed at construction. The
 * names are held in an internal list that only grows.
 */
public class VMGuestFileInfoImpl implements VMGuestFileInfo {

	private VMGUEST_FILEINFO_TYPE fileType;
	private List<String> names = new ArrayList<String>();

	public VMGuestFileInfoImpl(VMGUEST_FILEINFO_TYPE fileType) {
		this.fileType = fileType;
	}

	@Override
	public VMGUEST_FILEINFO_TYPE getFileType() {
		return this.fileType;
	}

	@Override
	public List<String> getFileNames() {
		// Returns the internal list itself, so changes made by the caller are seen by this object.
		return this.names;
	}

	public void setFileName(String fileName) {
		// Null names are dropped, so a null swap file path leaves the list empty instead of
		// holding null.
		if (fileName != null) {
			this.names.add(fileName);
		}
	}

	/**
	 * Appends to the names already held rather than replacing them, and a null array adds nothing.
	 */
	public void setFileNames(String[] fileNames) {
		if (fileNames != null) {
			for (String fileName : fileNames) {
				this.setFileName(fileName);
			}
		}
	}

}
