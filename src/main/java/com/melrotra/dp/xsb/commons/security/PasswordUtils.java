package com.melrotra.dp.xsb.commons.security;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.AESEncryptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordUtils 
{
	
	private static final Logger logger = LoggerFactory.getLogger(PasswordUtils.class);
	
    public static String encryptPassword(String password, ResourceProperties properties)
    {
    	// This runs before the empty check, so it also happens for null or empty input.
    	AESEncryptor.properties(properties);
    	
    	// Null and empty passwords are returned unchanged, not encrypted.
    	if (password != null && !password.isEmpty())
    	{
    		return AESEncryptor.encrypt(password, properties);
    	}
    	return password;
    }
    
    /**
     * Returns decrypted password.
     * 
     * @param password The string can be encrypted or non-encrypted. This method tries to decrypt this string,
     * but if it fails that it returns this unchanged string. If it's successful then it returns a decrypted string.
     * A null or empty password yields an empty string.
     * 
     * @return decrypted or non-encrypted password.
     */
    public static String decryptPassword(String password, ResourceProperties properties)
    {
    	String decryptedPassword = "";
    	
    	if (password != null && !password.isEmpty())
    	{
    		
    		try
    		{
    			decryptedPassword = AESEncryptor.decrypt(password, properties);
    		}
    		catch (RuntimeException e)
    		{
    			logger.error("decryptPassword: FAILED");
    			
    			decryptedPassword = password;
    		}
    	}
    	return decryptedPassword;
    }
}
