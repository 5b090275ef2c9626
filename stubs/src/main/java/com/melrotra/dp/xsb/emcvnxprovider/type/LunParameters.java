package com.melrotra.dp.xsb.emcvnxprovider.type;

import java.util.List;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship with
 * this back end: the pool, size, thin provisioning and host access of a LUN to create or change.
 */
public class LunParameters {

	private ObjectReferenceWithId pool;
	private boolean isThinEnabled;
	private Long size;
	private List<BlockHostAccessParam> hostAccess;

	public void setPool(ObjectReferenceWithId pool) {
		this.pool = pool;
	}

	public void setIsThinEnabled(boolean isThinEnabled) {
		this.isThinEnabled = isThinEnabled;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public void setHostAccess(List<BlockHostAccessParam> hostAccess) {
		this.hostAccess = hostAccess;
	}

	/** A host that may reach the LUN, with its access mask. */
	public static class BlockHostAccessParam {

		private ObjectReferenceWithId host;
		private int accessMask;

		public void setHost(ObjectReferenceWithId host) {
			this.host = host;
		}

		public void setAccessMask(int accessMask) {
			this.accessMask = accessMask;
		}
	}
}
