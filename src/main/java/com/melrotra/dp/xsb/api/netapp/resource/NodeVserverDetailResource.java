/*
 * Detail view of a vserver: extends NodeVserverResource and wraps the provider's NetappVserver.
 * @JsonUnwrapped flattens the wrapped object's properties into the same JSON object as the
 * inherited fields.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

@ECDefaultVisibility
@ECMixIn(classes = { NetappVserver.class, NodeDTOIgnoreMixIn.class })
public class NodeVserverDetailResource extends NodeVserverResource
{
	
	@JsonUnwrapped
	private NetappVserver vserver;

	public NodeVserverDetailResource(NetappVserver vserver)
	{
		this.vserver = vserver;
	}
	
	// Comment and uuid are read live from the wrapped vserver, so a null vserver makes these
	// getters throw.
	public String getComment() {
		return vserver.getComment();
	}
	
	public String getUuid() {
		return vserver.getUuid();
	}

	public NetappVserver getVserver()
	{
		return vserver;
	}

	public void setVserver(NetappVserver vserver)
	{
		this.vserver = vserver;
	}
}
