package com.melrotra.dp.xsb.vcloudprovider.type;

/**
 * The CPU and memory capacity of a virtual data center.
 */
public class VCDVdcComputeCapacity {

	private VCDVdcCapacityUsage cpu;
	private VCDVdcCapacityUsage memory;

	public VCDVdcCapacityUsage getCpu() {
		return cpu;
	}

	public void setCpu(VCDVdcCapacityUsage cpu) {
		this.cpu = cpu;
	}

	public VCDVdcCapacityUsage getMemory() {
		return memory;
	}

	public void setMemory(VCDVdcCapacityUsage memory) {
		this.memory = memory;
	}
}
