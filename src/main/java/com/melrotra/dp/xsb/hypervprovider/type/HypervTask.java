/*
 * Bundles an int return code with two untyped references, all three given to the constructor and
 * each replaceable through its setter; the constants name the return code values.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

public class HypervTask {
	
	/* Holds the return code, the job and the result reference of a Hyper-V call
	 */
	
	public static final int HYPERV_RET_CODE_COMPLETED = 0;
	public static final int HYPERV_RET_CODE_STARTED = 4096;
	/**
	 * From here the codes run one apart up to 32778; returnCode is a plain int, so it can also
	 * hold a value matching none of these constants.
	 */
	public static final int HYPERV_RET_CODE_FAILED = 32768;
	public static final int HYPERV_RET_CODE_ACCESS_DENIED = 32769;
	public static final int HYPERV_RET_CODE_NOT_SUPPORTED = 32770;
	public static final int HYPERV_RET_CODE_UNKNOWN = 32771;
	public static final int HYPERV_RET_CODE_TIMEOUT = 32772;
	public static final int HYPERV_RET_CODE_INVALID_PARAMETER = 32773;		 
	public static final int HYPERV_RET_CODE_SYSTEM_IN_USE = 32774;
	public static final int HYPERV_RET_CODE_INVALID_STATE = 32775;
	public static final int HYPERV_RET_CODE_INCORRECT_DATA_TYPE = 32776;
	public static final int HYPERV_RET_CODE_SYSTEM_NOT_AVAILABLE = 32777;
	public static final int HYPERV_RET_CODE_OUTOF_MEMORY = 32778;
	
	private int returnCode;
	/**
	 * Typed as Object, so callers cast the job and the result reference back to their real types;
	 * null is accepted for either.
	 */
	private Object hypervJob;
	private Object resultRef;
	
	public HypervTask(int returnCode, Object hypervJob, Object resultRef){
		
		this.returnCode = returnCode;
		this.hypervJob = hypervJob;
		this.resultRef = resultRef;
	}
	
	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public Object getHypervJob() {
		return hypervJob;
	}

	public void setHypervJob(Object hypervJob) {
		this.hypervJob = hypervJob;
	}

	public Object getResultRef() {
		return resultRef;
	}

	public void setResultRef(Object resultRef) {
		this.resultRef = resultRef;
	}
	
}
