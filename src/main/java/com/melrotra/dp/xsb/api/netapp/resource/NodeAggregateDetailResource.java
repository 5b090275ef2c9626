/*
 * Detail view of one aggregate. It extends the summary resource and also holds the full
 * NetappAggregate, whose properties Jackson unwraps into the same JSON object. The ECMixIn list
 * pairs NetappAggregate with the ignore mix-in.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;

@ECDefaultVisibility
@ECMixIn(classes = { NetappAggregate.class,
		NodeAggregateIgnoreMixIn.class })
public class NodeAggregateDetailResource extends NodeAggregateResource {
	@JsonUnwrapped
	private NetappAggregate aggregate;
	
    // This reads straight from the wrapped aggregate, so a null aggregate throws
    // NullPointerException.
    public String getComment() {
		return this.aggregate.getComment();
	}
	
	// This overrides the inherited uuid field, so the value comes from the wrapped aggregate and
	// not from setUuid.
	@Override
    public String getUuid() {
		return this.aggregate.getUuid();
	}

	public NodeAggregateDetailResource(NetappAggregate aggregate) {
		this.aggregate = aggregate;
	}
	
	public NetappAggregate getAggregate() {
		return aggregate;
	}

	public void setAggregate(NetappAggregate aggregate) {
		this.aggregate = aggregate;
	}
	
}
