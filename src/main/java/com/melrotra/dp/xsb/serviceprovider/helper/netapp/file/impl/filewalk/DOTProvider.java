/*
 * Creates start/next/end DOTDirectoryEnumerator instances that share this provider's session, and
 * destroys that session on close; no vServer is required.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import com.melrotra.dp.xsb.netappprovider.NetappSession;

public class DOTProvider implements NetAppDataProvider {
	private NetappSession mySession;
	
	public DOTProvider(NetappSession mySession) {
		this.mySession = mySession;
	}
	@Override
	public void close() throws Exception {
		mySession.DestroySession();
		
	}

	@Override
	public DirectoryEnumerator getDirectoryEnumerator(DirectoryContext ctx) throws Exception {
		// Only the path and page size from the context reach the enumerator.
		DOTDirectoryEnumerator dE = new DOTDirectoryEnumerator(mySession, ctx.getDirPath(), ctx.getMaxCount());
		
		return dE;
	}


}
