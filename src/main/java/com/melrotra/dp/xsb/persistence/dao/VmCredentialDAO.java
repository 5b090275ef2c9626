package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.commons.type.KeyWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dto.VmCredentialDTO;

/**
 * Data Access Object for VmCredential
 */
public interface VmCredentialDAO extends GenericDAO<Long, VmCredentialDTO> {
	/**
	 * This is a check to see if the credential already exists in the Database.
	 * Returns True if credential exists in the database, otherwise returns False.
	 *
	 * @param user
	 * @param password
	 * @param sourceType
	 * @param sourceId
	 * @param sourceQualifier
	 * @return
	 */
	public boolean isVmCredentialExist (
			String user, String password,
			ObjWithHref sourceType, KeyWithHref sourceId,
			String sourceQualifier);

	/**
	 * This method fetches the existing VmCredential
	 * from the database, depending on the sourceType link
	 * passed into the method.
	 *
	 * @param user
	 * @param password
	 * @param sourceType
	 * @param sourceQualifier
	 * @return
	 */
	public VmCredentialDTO getVmCredentialFromDB (
			String user, String password,
			ObjWithHref sourceType, String sourceQualifier);


	/**
	 * This method fetches the existing VmCredential
	 * from the database, depending on the sourceStorageType ID
	 * passed into the method.
	 *
	 * @param user
	 * @param password
	 * @param sourceStorageId
	 * @param sourceQualifier
	 * @return
	 */
	public VmCredentialDTO getVmCredentialFromDB (
			String user, String password,
			KeyWithHref sourceStorageId, String sourceQualifier);
}
