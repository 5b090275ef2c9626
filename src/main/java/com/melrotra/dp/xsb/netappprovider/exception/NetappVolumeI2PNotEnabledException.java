/*
 * NetappException subtype whose no-argument constructor passes its own fully qualified class name
 * upward, while the other constructor forwards only a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeI2PNotEnabledException
		extends NetappException {

	private static final long serialVersionUID = -120113508526537132L;

	public NetappVolumeI2PNotEnabledException() {
		super(NetappVolumeI2PNotEnabledException.class.getName());
	}

	public NetappVolumeI2PNotEnabledException(Throwable cause) {
		super(cause);
	}

}
