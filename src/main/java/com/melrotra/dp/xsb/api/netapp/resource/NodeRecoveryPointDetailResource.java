/*
 * Wraps a recovery point for REST output, adding an id, a fixed resource type and links. The
 * recovery point's own properties are flattened into the same JSON object. setSortWrapper rewrites
 * client sort keys so that they address the wrapped object.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappRecoveryPoint;

@ECDefaultVisibility
@ECMixIn(classes={NetappRecoveryPoint.class,NodeDTOIgnoreMixIn.class})
public class NodeRecoveryPointDetailResource extends BaseResourceSupport {
	
	// Flattening puts the recovery point's properties at the top level of the JSON rather than
	// under a nested key.
	@JsonUnwrapped
	private NetappRecoveryPoint recoveryPoint;
	
	// Always reported as "recoverypoint" and not settable.
	private final String resourceType = "recoverypoint";
	
	private String id;
	
	public NodeRecoveryPointDetailResource(NetappRecoveryPoint recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}
	
	public String getName(){
		return recoveryPoint.getName();
	}
	
	public String getComment(){
		return recoveryPoint.getComment();
	}
	
	public NetappRecoveryPoint getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(NetappRecoveryPoint recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getResourceType(){
		return resourceType;
	}
	
	// Properties other than "id" live on the wrapped recovery point, so they gain a prefix. For
	// example, sort "name" becomes "recoveryPoint.name", while "id" is left unchanged. A null
	// sorters argument is ignored.
	public static void setSortWrapper(Sorters sorters) {
		if (sorters != null) {
			for (Sorter sortItem : sorters.getSorters()) {
				if (!"id".equalsIgnoreCase(sortItem.getProperty())) {
					sortItem.setProperty("recoveryPoint." + sortItem.getProperty());
				}
			}
		}
	}
}
