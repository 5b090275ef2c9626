/*
 * Wraps one initiator group fetched for a vserver and an optional vfiler, keeping both names so
 * mapLun can open its own provider session in the same scope. mapLun asks which groups already
 * have the LUN and returns early if this group is one of them; otherwise it hands the mapping to
 * NetAppLunImpl.mapLun.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppIGroup;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;

public class NetAppIGroupImpl implements NetAppIGroup {

	private NetAppImpl netapp;

	private String vserver;
	
	private String vfiler;

	private NetappIGroup igroup;

	public NetAppIGroupImpl(final NetAppImpl netApp, final String vserver, final String vfiler,
			final NetappIGroup igroup) {
		this.netapp = netApp;
		this.vserver = vserver;
		this.vfiler = vfiler;
		this.igroup = igroup;
	}

	@Override
	public String getName() {
		return igroup.getName();
	}

	@Override
	public String getVFiler() {
		return vfiler;
	}

	@Override
	public String[] getInitiators() {
		return igroup.getInitiatorNameList();
	}

	@Override
	public NetappIGroup getIGroup() {
		return igroup;
	}

	@Override
	public void mapLun(final String volumeId, final String lunId, final Integer lun)
			throws NetAppCreateSessionException, NetAppMapLunException {

		NetappProvCtx ctx = null;

		try {

			// The context names the volume and the LUN. ctx stays null if session creation throws,
			// and closeNetappProvCtx accepts null in the finally block.
			ctx = netapp.createNetappProvCtx(vserver, vfiler);
			ctx.setVolume(volumeId);
			ctx.setName(lunId);

			// check if already mapped
			NetappIGroup[] iGroups = netapp.getProvider().getLunIGroups(ctx, getName());
			// Matching by name makes repeated calls harmless: a second call for the same LUN finds
			// this group and does nothing.
			for (NetappIGroup lunIGroup : iGroups) {
				if (lunIGroup.getName().equals(getName())) {
					return;
				}
			}
			NetAppLunImpl.mapLun(netapp, ctx, getName());
		} catch (XSBException e) {
			// Provider failures during the lookup or the mapping are rewrapped with this group's
			// name.
			throw new NetAppMapLunException(netapp, e, getName(), "");
		} finally {
			netapp.closeNetappProvCtx(ctx);
		}

	}

}
