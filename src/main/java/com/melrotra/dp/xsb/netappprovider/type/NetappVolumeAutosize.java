/*
 * Holds autosize settings for a volume as a mutable bean whose getters and setters store and
 * return values unchanged. The Bean Validation annotations on the fields bound the two percentages
 * and the mode, but they take effect only when a validator is run on the object, not inside the
 * setters.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;

public class NetappVolumeAutosize {
	@Min(value=0L)
	@Max(value=100L)
	private Integer growThresholdPercent;
	private Long incrementSize;
	private Boolean isEnabled;
	/**
	 * No constraint here links this to minimumSize or incrementSize.
	 */
	private Long maximunSize;
	private Long minimumSize;
	@Pattern(regexp="grow|grow_shrink|off", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String mode;
	private Boolean reset;
	@Min(value=0L)
	@Max(value=100L)
	private Integer shrinkThresholdPercent;

	public Integer getGrowThresholdPercent() {
		return growThresholdPercent;
	}

	public void setGrowThresholdPercent(Integer growThresholdPercent) {
		this.growThresholdPercent = growThresholdPercent;
	}

	public Long getIncrementSize() {
		return incrementSize;
	}

	public void setIncrementSize(Long incrementSize) {
		this.incrementSize = incrementSize;
	}

	public Boolean getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public Long getMaximunSize() {
		return maximunSize;
	}

	public void setMaximunSize(Long maximunSize) {
		this.maximunSize = maximunSize;
	}

	public Long getMinimumSize() {
		return minimumSize;
	}

	public void setMinimumSize(Long minimumSize) {
		this.minimumSize = minimumSize;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Boolean getReset() {
		return reset;
	}

	public void setReset(Boolean reset) {
		this.reset = reset;
	}

	public Integer getShrinkThresholdPercent() {
		return shrinkThresholdPercent;
	}

	public void setShrinkThresholdPercent(Integer shrinkThresholdPercent) {
		this.shrinkThresholdPercent = shrinkThresholdPercent;
	}
}
