/*
 * Reads an identity-key record by numeric id and returns its user, private key or secret,
 * decrypting the last two when the record carries serialized properties. Each public getter parses
 * the string id to a long, reads the record through the injected DAO, then branches on whether the
 * properties JSON is present. A missing record is rethrown as IdentityKeyDoesNotExistException
 * with the id as its parameter. The DAO setter must run before any getter is called.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.AESEncryptor;
import com.melrotra.dp.xsb.commons.encryption.AESSimple;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.IdentityKeyDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityKeyDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityKeyMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IdentityKeyMiscImpl implements IdentityKeyMisc {

	private IdentityKeyDAO identityKeyDAO;
	
	@Autowired
	public void setIdentityKeyDAO(IdentityKeyDAO identityKeyDAO) {
		this.identityKeyDAO = identityKeyDAO;
	}
	
	@Override
	public String getUsername(String id) {
		// Long.parseLong throws NumberFormatException for a null or non-numeric id before any read
		// happens.
		IdentityKeyDTO dto = readFromDB(Long.parseLong(id));
		return dto.getUser();
	}

	@Override
	public String getPrivateKey(String id) {
		IdentityKeyDTO dto = readFromDB(Long.parseLong(id));
		if (dto.getProperties() != null) {
			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
			// With properties present, decryption goes through AESEncryptor instead of AESSimple.
			return decryptPrivateKey(dto.getPrivatekey(), resProps);
		} else {
			// Keys stored without properties are decrypted with a fixed passphrase
			String passphase = "<PASSPHRASE>";
			return AESSimple.decrypt(passphase, dto.getPrivatekey());
		}
	}
	
	@Override
	public String getSecret(String id) {
		IdentityKeyDTO dto = readFromDB(Long.parseLong(id));
		if (dto.getProperties() != null) {
			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
			return PasswordUtils.decryptPassword(dto.getSecret(), resProps);
		} else {
			// With no properties, the secret is returned exactly as stored.
			return dto.getSecret();
		}
	}	
	
	private IdentityKeyDTO readFromDB(Long id)
	{
		IdentityKeyDTO dto = null;
		try {
			dto = identityKeyDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			// The id travels as a parameter rather than in the message, which is left null.
			IdentityKeyDoesNotExistException ex = new IdentityKeyDoesNotExistException(null, e);
			String[] params = { id.toString()};
			ex.setParams(params);
			throw ex;						
		}
			
		return dto;
	}
	
	public String decryptPrivateKey(String privateKey, ResourceProperties properties){
		String decryptedPrivateKey = "";
		// A null or empty key returns "" without calling the decryptor.
		if(privateKey !=  null && !privateKey.isEmpty()){
			decryptedPrivateKey = AESEncryptor.decrypt(privateKey, properties); 
		}
		return decryptedPrivateKey;
	}
}
