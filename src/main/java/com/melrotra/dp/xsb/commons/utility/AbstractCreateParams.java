/*
 * Holds two Boolean flags for subclasses to inherit, with plain getters and setters; the add flag
 * starts false and the start flag starts true.
 */
package com.melrotra.dp.xsb.commons.utility;

public abstract class AbstractCreateParams {
	protected Boolean addToCatJob = false;
	protected Boolean startCatalog = true; // to start/stop the catalog job

	public Boolean getAddToCatJob() {
		return addToCatJob;
	}

	public void setAddToCatJob(Boolean addToCatJob) {
		this.addToCatJob = addToCatJob;
	}

	public Boolean getStartCatalog() {
		return startCatalog;
	}

	public void setStartCatalog(Boolean startCatalog) {
		this.startCatalog = startCatalog;
	}
}
