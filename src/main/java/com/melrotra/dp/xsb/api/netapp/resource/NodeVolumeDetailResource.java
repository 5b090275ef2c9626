/*
 * Extends a volume resource with the state, percent saved and total saved figures, which the
 * volume detail assembler fills from a volume's dedupe values.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

public class NodeVolumeDetailResource extends NodeVolumeResource {

	private String seState;
	/**
	 * Both Long fields start at 0, so if their setters are never called they serialize as 0
	 * instead of null.
	 */
	private Long sePctTotalSaved = 0L;
	private Long seTotalSaved = 0L;

	public String getSeState() {
		return seState;
	}

	public void setSeState(String seState) {
		this.seState = seState;
	}

	public Long getSePctTotalSaved() {
		return sePctTotalSaved;
	}

	public void setSePctTotalSaved(Long sePctTotalSaved) {
		this.sePctTotalSaved = sePctTotalSaved;
	}

	public Long getSeTotalSaved() {
		return seTotalSaved;
	}

	public void setSeTotalSaved(Long seTotalSaved) {
		this.seTotalSaved = seTotalSaved;
	}

}
