package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ArchiveDTO;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;

import java.util.List;

/**
 * DAO for Archive. 
 */
public interface ArchiveDAO extends GenericDAO<Long, ArchiveDTO> {
	
	/**
	 * Add Archive and add it's credentials
	 * @param archiveDTO
	 * @return archiveId
	 */
	Long addArchive(ArchiveDTO archiveDTO);
	
	/**
	 * Delete all credentials for ARCHIVE entity, with id=archiveId.
	 *  
	 * @param archiveId
	 */
	void deleteCredentials(Long archiveId);
	
	/**
	 * Get credentials for Archive, entity with id = archiveId
	 * @param archiveId
	 * @return
	 */
	List<CredentialDTO> getCredentials(Long archiveId);

}
