/*
 * Base for paged directory listers: subclasses fill next() from their session and use sessionToken
 * and lastCount as shared iteration state. A lastCount of -1 means no page has been fetched yet,
 * and 0 ends the default hasNext().
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.util.List;

public abstract class DirectoryEnumerator {
	protected NetappSessionImpl mySession;
	protected String dirPath;
	protected int maxCount;
	protected String sessionToken;
	protected int lastCount;

	public DirectoryEnumerator (NetappSession session, String dirPath, int maxCount) {
		// Any session not implemented by NetappSessionImpl fails here with ClassCastException.
		this.mySession = (NetappSessionImpl) session;
		this.dirPath = dirPath;
		this.maxCount = maxCount;
		this.lastCount = -1;
	}
	
	public boolean hasNext() {
		return (lastCount != 0);
	}
	public abstract List<NetappFile> next() throws Exception;

}
