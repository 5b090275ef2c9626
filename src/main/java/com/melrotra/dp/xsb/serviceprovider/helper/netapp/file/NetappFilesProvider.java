/*
 * Declares what a file listing provider offers: it takes a NetappFileCtx, returns NetappFile
 * arrays, and reports progress, API time and liveness.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

public interface NetappFilesProvider {
	public void setContext(NetappFileCtx ctx);
	public NetappFile[] getFiles();
	public long getProcessedFileCount();
	public int getPercentDone();
	public long getAPITime();
	public boolean isAlive();
	public void deleteContext();
	public boolean isDiffSupported(NetappSession session);
}
