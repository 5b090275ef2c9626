package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.EMCVNXDTO;

import java.util.List;

/**
 * Credentials are read and removed through the EMCVNX entity id.
 */
public interface EMCVNXDAO extends GenericDAO<Long, EMCVNXDTO> {

	/**
	 * Delete all credentials for EMCVNX entity, with id=emcVnxId.
	 * 
	 * @param emcVnxId
	 */
	void deleteCredentials(Long emcVnxId);

	/**
	 * Get credentials for EMC VNX, entity with id = emcVnxId
	 * 
	 * @param emcVnxId
	 * @return
	 */
	List<CredentialDTO> getCredentials(Long emcVnxId);
}
