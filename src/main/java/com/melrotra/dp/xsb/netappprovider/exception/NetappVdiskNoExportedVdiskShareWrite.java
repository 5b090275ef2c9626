/*
 * A NetappException subtype whose default message is its own fully qualified class name; the
 * second constructor hands an underlying Throwable to NetappException.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVdiskNoExportedVdiskShareWrite extends NetappException {

	private static final long serialVersionUID = -6685442091483853714L;

	public NetappVdiskNoExportedVdiskShareWrite() {
		super(NetappVdiskNoExportedVdiskShareWrite.class.getName());
	}

	public NetappVdiskNoExportedVdiskShareWrite(Throwable ex) {
		super(ex);
	}

}
