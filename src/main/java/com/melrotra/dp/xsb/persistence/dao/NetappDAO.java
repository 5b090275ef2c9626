/*
 * Declares NetApp entry storage keyed by Long, plus reading and deleting the credentials held for
 * one NetApp id.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;

import java.util.List;

public interface NetappDAO extends GenericDAO<Long, NetappDTO> {

	void deleteCredentials(Long netappId);

	List<CredentialDTO> getCredentials(Long netappId);
}
