package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.List;

/**
 * Bean containing the firetime objects
 */
public class FiretimesResource extends BaseResourceSupport {

    /**
     * Unlike page, firetimes has no null-ignore annotation.
     */
    private List<FiretimeResource> firetimes;
   	// left out of the output when not set (i.e. null)
   	@ECJsonIgnoreNullValue
    private Integer page = null;
   	   	
	public List<FiretimeResource> getFiretimes() {
		return firetimes;
	}
	public void setFiretimes(List<FiretimeResource> firetimes) {
		this.firetimes = firetimes;
	}
	public Integer getPage() {
		return page;
	}
	public void setPage(Integer page) {
		this.page = page;
	}
}
