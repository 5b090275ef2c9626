/*
 * Wraps a file-based key store of the platform's default type, opened with a password, so
 * certificate entries can be listed, added, read and deleted by alias. Call connect first: the key
 * store field stays null until loading succeeds. disConnect closes the file stream that loading
 * opens. Load failures only return false, while the certificate operations rethrow failures as
 * XSBException carrying the underlying message. Changes stay in the in-memory key store; this
 * class never writes them back to the file.
 */
package com.melrotra.dp.xsb.commons.security;

import com.melrotra.dp.xsb.commons.XSBException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class KeyToolHandler
{

	private KeyStore keyStore = null;
	private FileInputStream keyStoreStream = null;
	private String keyStoreLocation;
	private String password;
	
	
	public KeyToolHandler(String keyStoreLocation, String password)
	{
		setKeyStoreLocation(keyStoreLocation);
		this.password = password;
	}
	
	/**
	 * Loads the key store from its location.
	 * 
	 * @return true if the key store was loaded, false otherwise
	 */
	public boolean connect()
	{
		return loadKeyStore();
	}
	
	public void disConnect()
	{
		if (keyStoreStream != null)
		{
			try
			{
				keyStoreStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the keyStoreLocation
	 */
	public String getKeyStoreLocation()
	{
		return keyStoreLocation;
	}
	
	/**
	 * @param keyStoreLocation the keyStoreLocation to set
	 */
	private void setKeyStoreLocation(String keyStoreLocation)
	{
		this.keyStoreLocation = keyStoreLocation;
	}
	
	private boolean loadKeyStore()
	{
		try
		{
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			char[] passwordChars = password.toCharArray();
			// The stream is kept in a field rather than closed here, so that disConnect can close
			// it later.
			keyStoreStream = new FileInputStream(getKeyStoreLocation());
			keyStore.load(keyStoreStream, passwordChars);
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	public List<String> getCertificateList() 
	{
		List<String> aliasList = new ArrayList<String>();
		try
		{
			Enumeration<String> aliasEnum = keyStore.aliases();
			
			while(aliasEnum.hasMoreElements())
			{
				String alias = aliasEnum.nextElement();
				aliasList.add(alias);
			}
		} catch (KeyStoreException e)
		{
			e.printStackTrace();
			throw new XSBException(e.getMessage());
		}
		
		return aliasList;
	}
	
	public void deleteCertificate(String alias) 
	{
			try
			{
				checkAliasExists(alias);
				keyStore.deleteEntry(alias);
			} catch (KeyStoreException e)
			{
				e.printStackTrace();
				throw new XSBException(e.getMessage());
			}	
	}
	
	private void checkAliasExists(String alias)
	{
		boolean validAlias = false;
		try
		{
			// A key store error here is only printed and leaves validAlias false, so it surfaces
			// as the "does not exists" XSBException.
			validAlias = keyStore.containsAlias(alias);
		} catch (KeyStoreException e)
		{
			e.printStackTrace();
		}
		
		if (!validAlias)
		{
			throw new XSBException(alias + " does not exists");
		}
	}
	
	public void addCertificate(String alias, InputStream certificateStream) {
		
		InputStream inputStream = new BufferedInputStream(certificateStream);
		
		try 
		{
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			
            
			// Certificates are read one after another while bytes remain, so each certificate in a
			// concatenated stream is stored under the same alias, and the last one replaces the
			// earlier ones.
			while (inputStream.available() > 0) 
			{
				Certificate certificate = certificateFactory.generateCertificate(inputStream);
				
				try {
					keyStore.setCertificateEntry(alias, certificate);
				} catch (KeyStoreException e) {
					e.printStackTrace();
					throw new XSBException(e.getMessage());
				}
			}
		} 
		catch (Exception e) {
			// The XSBException thrown inside the loop is also caught here and wrapped again with
			// its own message.
			e.printStackTrace();
			throw new XSBException(e.getMessage());
		}
	}
	
	public Certificate getCertificate(String alias)
	{
		Certificate certificate = null;
		
		try
		{
			checkAliasExists(alias);
			certificate = keyStore.getCertificate(alias);
		}
		catch (Exception e)
		{
			throw new XSBException(e.getMessage());
		}
		
		
		return certificate;
	}

}
