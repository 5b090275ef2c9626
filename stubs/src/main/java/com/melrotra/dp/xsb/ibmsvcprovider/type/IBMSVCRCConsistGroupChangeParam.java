package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: the new settings of a remote copy consistency group.
 */
public class IBMSVCRCConsistGroupChangeParam {

	private Integer cyclePeriodSeconds;

	public void setCyclePeriodSeconds(Integer cyclePeriodSeconds) {
		this.cyclePeriodSeconds = cyclePeriodSeconds;
	}
}
