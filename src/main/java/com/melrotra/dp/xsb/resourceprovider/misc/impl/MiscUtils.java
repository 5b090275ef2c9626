/*
 * Turns stored identity records into Credential objects holding decrypted secrets. A caller passes
 * a reference whose href ends in a numeric id. getIdFromHref pulls that id out, and the matching
 * DAO loads the row. The row's JSON properties are deserialized into ResourceProperties, which
 * PasswordUtils uses to decrypt the stored password or private key. A missing user row becomes
 * IdentityUserDoesNotExistException, and any failure during a key lookup becomes
 * IdentityKeyDoesNotExistException; both carry the id as their only parameter.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.commons.type.KeyWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.IdentityKeyDTO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityKeyDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserDoesNotExistException;

public class MiscUtils {

	public static Credential getIdentityCred(IdentityUserDAO identityUserDAO, ObjWithHref user) {
		String userId = getIdFromHref(user.getHref());
		return getIdentityCred(identityUserDAO, userId);
	}

	/**
	 * Keeps the text after the last '/' and then cuts it at the first '?'. For example,
	 * "/identity/users/42?x=1" gives "42". With no '/', lastIndexOf returns -1, so the whole
	 * string is kept. A '?' at position 0 is not cut, because the check is index > 0.
	 */
	public static String getIdFromHref(String href) {
		int index = href.lastIndexOf('/');
		String userId = href.substring(index + 1);
		//look for possible query string
		index = userId.indexOf('?');
		if (index > 0) {
			userId = userId.substring(0, index);
		}
		return userId;
	}

	static Credential getIdentityCred(IdentityUserDAO identityUserDAO, String userId) {
		IdentityUserDTO userDto;
		try {
			// A non-numeric id makes Long.parseLong throw NumberFormatException, which this method
			// does not catch.
			userDto = identityUserDAO.read(Long.parseLong(userId));
			Credential cred = new Credential();
			cred.setUsername(userDto.getUsername());
			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(userDto.getProperties());
			String password = PasswordUtils.decryptPassword(userDto.getPassword(), resProps);
			cred.setPassword(password);
			return cred;
		} catch (XSBRecordDoesNotExistException e) {
			IdentityUserDoesNotExistException ex = new IdentityUserDoesNotExistException(null, e);
			String[] params = {userId};
			ex.setParams(params);
			throw ex;
		}
	}

	static Credential getKeyCred(IdentityKeyDAO identityKeyDAO, KeyWithHref key) {
		String keyId = MiscUtils.getIdFromHref(key.getHref());
		try {
			IdentityKeyDTO dto = identityKeyDAO.read(Long.parseLong(keyId));
			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
			String privKey = PasswordUtils.decryptPassword(dto.getPrivatekey(), resProps);
			Credential cred = new Credential();
			// The username comes from the key reference passed in, not from the stored key row.
			cred.setUsername(key.getUsername());
			cred.setPrivateKey(privKey);
			return cred;
		} catch (Exception e) {
			IdentityKeyDoesNotExistException ex = new IdentityKeyDoesNotExistException(null, e);
			String[] params = {keyId};
			ex.setParams(params);
			throw ex;
		}
	}

}
