/*
 * Creates tag-based COTDirectoryEnumerator instances that all share this provider's session, and
 * destroys that session on close.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import com.melrotra.dp.xsb.netappprovider.NetappSession;

public class COTProvider implements NetAppDataProvider {

	private NetappSession mySession;

	public COTProvider(NetappSession mySession) {
		this.mySession = mySession;
	}

	@Override
	public void close() throws Exception {
		mySession.DestroySession();
	}

	@Override
	public DirectoryEnumerator getDirectoryEnumerator(DirectoryContext ctx)
			throws Exception {

		String vServer = ctx.getvServer();
		// A null vServer is rejected here even though only the path and page size reach the
		// enumerator.
		if (vServer == null) {
			throw new Exception("Vserver not specified for directory enumeration");
		}
		
		COTDirectoryEnumerator dE = new COTDirectoryEnumerator(mySession,
				ctx.getDirPath(), ctx.getMaxCount());

		return dE;
	}

}
