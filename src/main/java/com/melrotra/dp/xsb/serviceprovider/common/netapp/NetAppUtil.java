/*
 * Looks up NetApp handles in three ways. For a UserContext, it returns either all handles of a
 * given type or all matching an id, as maps keyed by string. It can also return a single handle by
 * id or by NetAppProviderNode. Every lookup declares session-creation and retrieval failures as
 * separate checked exceptions.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetAppException;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;

import java.util.Map;

public interface NetAppUtil
{
	Map<String, NetApp> getAllNetApps(UserContext context, String netAppType) throws NetAppCreateSessionException, NetAppGetNetAppException;
	Map<String, NetApp> getAllNetAppsById(UserContext context, String netAppId) throws NetAppCreateSessionException, NetAppGetNetAppException;
	NetApp getNetApp(UserContext context, String netAppId) throws NetAppCreateSessionException, NetAppGetNetAppException;
	NetApp getNetApp(NetAppProviderNode node) throws NetAppCreateSessionException, NetAppGetNetAppException;
}
