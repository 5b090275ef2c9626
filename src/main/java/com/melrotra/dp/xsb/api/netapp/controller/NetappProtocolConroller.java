/*
 * Serves read-only JSON endpoints that list the protocols of a storage node or of one of its
 * vservers, and the network addresses bound to a named protocol at either level. Each handler
 * follows the same sequence. It checks "netapp.view" permission for the node or vserver, then
 * fetches the data through NetappQuery. It then reads the node, and for vserver routes the
 * vserver, only to get names for an audit message tied to the session id. Finally it returns the
 * array with status 200. The node-level handlers pass null where the vserver handlers pass the
 * vserver id, and @ApiIgnore keeps all four out of the generated Swagger docs.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappSimpleProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class NetappProtocolConroller {

	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NetappRbac rbac;

	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
	@Autowired
	private SecurityHelper securityHelper;
	private OperationMessages om = new OperationMessages();


	@Autowired
	private NetappRegistar netappRegistar;
	
	
	/*
	 * NODE LEVEL PROTOCOLS
	 */

	@ApiIgnore
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/protocol", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NetappSimpleProtocol[]> getProtocols1(
			@PathVariable String netappId) {
		
		// The permission check is the first step, ahead of every read in this handler.
		rbac.assertPermissionByNetappId(netappId,
				"netapp.view");

		// A null vserver argument asks for node-level protocols; getProtocols2 makes the same call
		// with a vserver id instead.
		NetappSimpleProtocol[] protocols = netappQuery
				.getProtocols(netappId, null);
		// The node record is read only for its name in the audit message; it plays no part in the
		// response.
		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp protocols for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		return new ResponseEntity<>(protocols, HttpStatus.OK);
	}

	/*
	 * VSERVER LEVEL PROTOCOLS
	 */

	@ApiIgnore
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/protocol", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NetappSimpleProtocol[]> getProtocols2(
			@PathVariable String netappId, @PathVariable String vserverId) {
		
		// Vserver routes check permission with both ids, so the check covers that vserver on that
		// node rather than the node alone.
		rbac.assertPermissionByVserverId(vserverId, netappId,
				"netapp.view");

		NetappSimpleProtocol[] protocols = netappQuery.getProtocols(netappId,
				vserverId);
		Netapp netapp = netappRegistar.read(netappId , null);
		// The vserver is looked up only for its name in the audit text, after the protocols are
		// already fetched.
		NetappVserver vServer =  netappQuery.getVserverById(netappId , vserverId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp NFS exports for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		return new ResponseEntity<>(protocols, HttpStatus.OK);
	}

	@ApiIgnore
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/protocol/{protocol}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NetappNetaddr[]> getProtocolAddresses1(
			@PathVariable String netappId, @PathVariable String protocol) {
		
		// Node-level address lookups need the same "netapp.view" permission as the protocol list.
		rbac.assertPermissionByNetappId(netappId,
				"netapp.view");

		// The protocol path segment is passed as given, and the null vserver selects node-level
		// addresses.
		NetappNetaddr[] addrs = netappQuery.getProtocolAddresses(netappId, null,
				protocol);

		netappQuery.getProtocols(netappId, null);

		Netapp netapp = netappRegistar.read(netappId , null);
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp protocols addresses for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		return new ResponseEntity<>(addrs, HttpStatus.OK);
	}

	@ApiIgnore
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/vserver/{vserverId}/protocol/{protocol}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<NetappNetaddr[]> getProtocolAddresses2(
			@PathVariable String netappId, @PathVariable String vserverId,
			@PathVariable String protocol) {	
		
		rbac.assertPermissionByVserverId(vserverId, netappId,
				"netapp.view");

		// This is the same address lookup as getProtocolAddresses1, with the vserver id filled in.
		NetappNetaddr[] protocols = netappQuery.getProtocolAddresses(netappId,
				vserverId, protocol);
		Netapp netapp = netappRegistar.read(netappId , null);
		NetappVserver vServer =  netappQuery.getVserverById(netappId , vserverId);
		// The audit entry names both the vserver and its node, and it is written only after all
		// lookups have returned.
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp protocol addresses for Vserver " + vServer.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		
		return new ResponseEntity<>(protocols, HttpStatus.OK);
	}

}
