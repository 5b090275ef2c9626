/*
 * Records how a sub-policy's runs went: last run time, last error message, last successful run
 * time, a status string and a nested Stats object of protection counts. Every field is a nullable
 * wrapper or reference that stays null until its setter is called. currentRunTime carries the
 * ECJsonIgnore annotation and each Stats count carries ECJsonIgnoreNullValue; the other status
 * fields have no annotation. The class runs no logic of its own.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnore;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class SubPolicyStatus {

	private Long lastRunTime; 			// subpolicy last run time
	private String lastErrorMessage;
	private Long lastSuccessfulRunTime;
	private String currentStatus;
	private Stats stats;

	/**
	 * The only field of the outer class with ECJsonIgnore, although it has a getter and setter
	 * like the others.
	 */
	@ECJsonIgnore
	private Long currentRunTime;
	/**
	 * Being a static nested class, a Stats can be built on its own and attached through setStats.
	 */
	public static class Stats {
		/**
		 * Each count is a nullable Integer, so an unset count (null) is not the same as a zero
		 * count.
		 */
		@ECJsonIgnoreNullValue
		private Integer protectedVolumes;
		@ECJsonIgnoreNullValue
		private Integer unProtectedVolumes;
		@ECJsonIgnoreNullValue
		private Integer protectedVirtualMachines;
		@ECJsonIgnoreNullValue
		private Integer unProtectedVirtualMachines;
		@ECJsonIgnoreNullValue
		private Integer protectedDataStores;
		/**
		 * The getter and setter repeat this field's spelling exactly, so renaming it means
		 * changing all three together.
		 */
		@ECJsonIgnoreNullValue
		private Integer unpPotectedDataStores;
		@ECJsonIgnoreNullValue
		private Integer replicatedVolumes;
		public Integer getProtectedVolumes() {
			return protectedVolumes;
		}
		public void setProtectedVolumes(Integer protectedVolumes) {
			this.protectedVolumes = protectedVolumes;
		}
		public Integer getUnProtectedVolumes() {
			return unProtectedVolumes;
		}
		public void setUnProtectedVolumes(Integer unProtectedVolumes) {
			this.unProtectedVolumes = unProtectedVolumes;
		}
		public Integer getProtectedVirtualMachines() {
			return protectedVirtualMachines;
		}
		public void setProtectedVirtualMachines(Integer protectedVirtualMachines) {
			this.protectedVirtualMachines = protectedVirtualMachines;
		}
		public Integer getUnProtectedVirtualMachines() {
			return unProtectedVirtualMachines;
		}
		public void setUnProtectedVirtualMachines(Integer unProtectedVirtualMachines) {
			this.unProtectedVirtualMachines = unProtectedVirtualMachines;
		}
		public Integer getProtectedDataStores() {
			return protectedDataStores;
		}
		public void setProtectedDataStores(Integer protectedDataStores) {
			this.protectedDataStores = protectedDataStores;
		}
		public Integer getUnpPotectedDataStores() {
			return unpPotectedDataStores;
		}
		public void setUnpPotectedDataStores(Integer unpPotectedDataStores) {
			this.unpPotectedDataStores = unpPotectedDataStores;
		}
		public Integer getReplicatedVolumes() {
			return replicatedVolumes;
		}
		public void setReplicatedVolumes(Integer replicatedVolumes) {
			this.replicatedVolumes = replicatedVolumes;
		}
		
	}
	public Long getLastRunTime() {
		return lastRunTime;
	}
	public void setLastRunTime(Long lastRunTime) {
		this.lastRunTime = lastRunTime;
	}
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}
	public void setLastErrorMessage(String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}
	public Long getLastSuccessfulRunTime() {
		return lastSuccessfulRunTime;
	}
	public void setLastSuccessfulRunTime(Long lastSuccessfulRunTime) {
		this.lastSuccessfulRunTime = lastSuccessfulRunTime;
	}
	/**
	 * Returns null until setStats has been called.
	 */
	public Stats getStats() {
		return stats;
	}
	public void setStats(Stats stats) {
		this.stats = stats;
	}
	public String getCurrentStatus() {
		return currentStatus;
	}
	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}
	public Long getCurrentRunTime() {
		return currentRunTime;
	}
	public void setCurrentRunTime(Long currentRunTime) {
		this.currentRunTime = currentRunTime;
	}

}
