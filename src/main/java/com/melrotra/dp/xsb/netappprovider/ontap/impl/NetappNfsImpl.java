/*
 * Reports whether NFS is enabled by calling "nfs-status" and parsing its "is-enabled" value. A
 * cluster session that is not scoped to a vserver is rejected with NetappVserverNotFoundException,
 * and a null result gives false.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverNotFoundException;

public class NetappNfsImpl {
	private NetappSessionImpl session = null;

	public NetappNfsImpl(NetappSession session) {
		this.session = (NetappSessionImpl) session;
	}

	public boolean getNetappNfsStatus() {

		if (session.isCluster() && !session.isVserver()) {
			throw new NetappVserverNotFoundException();
		}

		NetappXMLResultSet resultSet = session.queryForXMLResult("nfs-status", null);
		if (resultSet == null) {
			return false;
		}
		return Boolean.parseBoolean(resultSet.getObject("is-enabled").getContent());
	}

}
