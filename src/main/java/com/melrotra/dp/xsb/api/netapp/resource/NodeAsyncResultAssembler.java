/*
 * Builds a NodeAsyncResult with one status link, pointing at the job when a job id is present and
 * otherwise at the volume.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import org.springframework.stereotype.Component;

@Component
public class NodeAsyncResultAssembler {
	
	public NodeAsyncResult toResource(String id, NodeAsyncResult.linkType type, String jobId, String volumeId)
	{
		NodeAsyncResult result = new NodeAsyncResult();
		String searchId = volumeId;
		// A non-null jobId replaces the caller's type with JOB and becomes the link target. For
		// example, jobId j1 with volumeId v9 links to j1.
		if (jobId != null) {
			type = NodeAsyncResult.linkType.JOB;
			searchId = jobId;
		}
		
		result.buildLink(id, type, searchId);
		
		return result;
	}
}
