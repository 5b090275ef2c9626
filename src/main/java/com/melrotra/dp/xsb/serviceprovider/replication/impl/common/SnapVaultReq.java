/*
 * Plain data holder for a replication request: a source and a destination, each a NodeInfo with an
 * identifier, volume, aggregate and extra volume-size percentage, all strings and read or written
 * only through getters and setters.
 */
package com.melrotra.dp.xsb.serviceprovider.replication.impl.common;

public class SnapVaultReq {

	NodeInfo source;
	NodeInfo destination;

	/**
	 * Package-private nested type, so code outside this package can receive it from getSource or
	 * getDestination but cannot name the type itself.
	 */
	static class NodeInfo {
		String netappId;
		String volume;
		String aggregate;
		/**
		 * Kept as text; nothing here parses or range-checks it.
		 */
		String volumeSizeExtraPercentage;

		public String getNetappId() {
			return netappId;
		}

		public void setNetappId(String netappId) {
			this.netappId = netappId;
		}

		public String getVolume() {
			return volume;
		}

		public void setVolume(String volume) {
			this.volume = volume;
		}

		public String getAggregate() {
			return aggregate;
		}

		public void setAggregate(String aggregate) {
			this.aggregate = aggregate;
		}

		public String getVolumeSizeExtraPercentage() {
			return volumeSizeExtraPercentage;
		}

		public void setVolumeSizeExtraPercentage(String volumeSizeExtraPercentage) {
			this.volumeSizeExtraPercentage = volumeSizeExtraPercentage;
		}
	}

	public NodeInfo getSource() {
		return source;
	}

	public void setSource(NodeInfo source) {
		this.source = source;
	}

	public NodeInfo getDestination() {
		return destination;
	}

	public void setDestination(NodeInfo destination) {
		this.destination = destination;
	}

}
