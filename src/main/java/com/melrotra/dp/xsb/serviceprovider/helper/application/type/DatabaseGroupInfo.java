/*
 * Records a database group in the catalog, with one primary instance key and a list of secondary
 * instance keys. Both start null; nothing here prevents the primary key from also appearing among
 * the secondaries.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import java.util.List;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A group of application databases as the catalog records it.
 */
public class DatabaseGroupInfo extends DTOProviderBase {

	/**
	 * Single key, null until set.
	 */
	private String primaryInstancePk;
	/**
	 * Stores the caller's list reference as given, duplicates included.
	 */
	private List<String> secondaryInstancePks;

	public String getPrimaryInstancePk() {
		return primaryInstancePk;
	}

	public void setPrimaryInstancePk(String primaryInstancePk) {
		this.primaryInstancePk = primaryInstancePk;
	}
	public List<String> getSecondaryInstancePks() {
		return secondaryInstancePks;
	}

	public void setSecondaryInstancePks(List<String> secondaryInstancePks) {
		this.secondaryInstancePks = secondaryInstancePks;
	}
}
