/*
 * Returns the status of a job on a Netapp node as JSON. The caller's view permission is checked at
 * node level, NetappQuery supplies the status for the node and job id, and the result is returned
 * with 200.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.netappprovider.type.NetappJobStatus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class NetappJobController {

	@Autowired
	private NetappRbac rbac;

	@Autowired
	private NetappQuery netappQuery;

	/************************************
	 * REST operations for Netapp Jobs *
	 ************************************/

	// GET /{netappId}/job/{jobId}/status
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/job/{jobId}/status", produces = {
			"application/json;charset=UTF-8" })
	public ResponseEntity<NetappJobStatus> getJobs(@PathVariable String netappId, @PathVariable String jobId) {

		// check permission
		rbac.assertPermissionByNetappId(netappId, "netapp.view");

		// Get job status
		NetappJobStatus status = netappQuery.getJobStatus(netappId, jobId);
		// The status object is returned as NetappQuery produced it. The permission check above
		// uses the literal "netapp.view" scoped to the node, since the route carries no volume.
		return new ResponseEntity<NetappJobStatus>(status, HttpStatus.OK);
	}
}
