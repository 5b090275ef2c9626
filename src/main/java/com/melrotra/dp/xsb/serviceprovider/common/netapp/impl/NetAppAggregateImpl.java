/*
 * Read-only view of one provider aggregate, created by NetAppImpl.getAggregates; the name, UUID
 * and free space are read from the wrapped NetappAggregate on each call.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppAggregate;

public class NetAppAggregateImpl implements NetAppAggregate {

	private NetAppImpl netapp;

	private String vserver;

	private NetappAggregate agg;
	
	NetAppAggregateImpl(final NetAppImpl netapp, final String vserver,
			final NetappAggregate agg) {

		this.netapp = netapp;
		this.vserver = vserver;
		this.agg = agg;
	
	}

	@Override
	public String getName() {
		return agg.getName();
	}

	@Override
	public String getUuid() {
		return agg.getUuid();
	}

	/**
	 * This is the value getAggregates sorts by, so successive entries of that array report values
	 * that never increase.
	 */
	@Override
	public double getFreeSpace() {		
		return agg.getSizeAvailable();
	}

}
