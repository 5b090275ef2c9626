package com.melrotra.dp.xsb.val;

import java.util.List;

/**
 * The Interface VMGuestFileInfo.
 */
public interface VMGuestFileInfo {

	/**
	 * The Enum VMGUEST_FILEINFO_TYPE.
	 */
	public static enum VMGUEST_FILEINFO_TYPE {
		
		/** The LOGFILE. */
		LOGFILE,
		
		/** The DISKFILE. */
		DISKFILE,
		
		/** The SNAPSHOTFILE. */
		SNAPSHOTFILE,
		
		/** The SWAPFILE. */
		SWAPFILE
	};

	/**
	 * Gets the file type.
	 *
	 * @return the file type
	 */
	public VMGUEST_FILEINFO_TYPE getFileType();

	/**
	 * Gets the file names.
	 *
	 * @return the file names
	 */
	public List<String> getFileNames();

}
