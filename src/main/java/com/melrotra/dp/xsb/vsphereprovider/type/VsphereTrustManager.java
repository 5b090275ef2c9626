/*
 * Keeps one process-wide, initially empty key store of certificates added at runtime, and checks
 * server certificate chains against those entries. addTrustedCertificate files each certificate
 * under a name built from its subject and serial, and records whether any added certificate lists
 * an IP address among its subject alternative names. checkServerTrusted builds a fresh platform
 * trust manager from the store on every call, so certificates added earlier take effect for later
 * checks. Both methods hold storeLock so that store updates and trust-manager creation do not
 * overlap.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class VsphereTrustManager implements X509TrustManager {

  private KeyStore certStore;

  private Object storeLock = new Object();
  
  private boolean ipPresentInSan = false;

  private static VsphereTrustManager instance = null;
  private static Object instanceLock = new Object();

  private VsphereTrustManager() {
    // The store lives only in memory; load(null, ...) creates it with no entries.
    certStore = newEmptyKeyStore(null);
  }

  private static KeyStore newEmptyKeyStore(char[] password) {
    try {
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, password);
      return keyStore;
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  /**
   * Creation happens under instanceLock, so concurrent first callers all get the same instance.
   */
  public static VsphereTrustManager getInstance() {
    synchronized (instanceLock) {
      if (instance == null) {
        instance = new VsphereTrustManager();
      }
    }
    return instance;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    /* not present implementation; normally never called */
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    X509TrustManager trustManager = null;
    //create X509TrustManager from synchronized KeyStore
    synchronized (storeLock) {
      try {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory
          .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with certStore makes the resulting trust manager use the certificates added
        // to this store as its anchors, instead of the platform defaults.
        trustManagerFactory.init(certStore);
        TrustManager[] tms = trustManagerFactory.getTrustManagers();
        for (TrustManager tm : tms) {
          if (tm instanceof X509TrustManager) {
            trustManager = (X509TrustManager) tm;
            break;
          }
        }
      } catch (NoSuchAlgorithmException | KeyStoreException e) {
        throw new CertificateException(e.getMessage(), e);
      }
    }
    if (trustManager != null) {
      // verify
      trustManager.checkServerTrusted(chain, authType);
    } else {
      throw new CertificateException("Failed to create X509 trust manager.");
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return null;
  }

  public void addTrustedCertificate(X509Certificate cert) {
    // Alias example: subject "CN=host" with serial 255 gives "CN=host_ff". If both the subject
    // name and the serial are null, the alias is empty and nothing is stored. Re-adding a
    // certificate with the same subject and serial replaces the earlier entry.
    String name = "";
    if (cert.getSubjectDN() != null && cert.getSubjectDN().getName() != null) {
      name += cert.getSubjectDN().getName();
    }
    if (cert.getSerialNumber() != null) {
      name += "_" + cert.getSerialNumber().toString(16);
    }
    if (name.isEmpty()) {
      return;
    }
    //Check Subject Alternative Names for IP (general name type 7).
    try {
      final Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
      if (altNames != null) {
        for (final List<?> san : altNames) {
          // Each SAN entry is a list whose first element is the Integer general-name type. The
          // flag is only ever set to true, so it covers every certificate added so far.
          final int type = (Integer) san.get(0);
          if (type == 7) {
            ipPresentInSan = true;
          }
        }
      }
    } catch (CertificateParsingException e) {
      //Subject Alternative Names could not be parsed
    }
    
    try {
      synchronized (storeLock) {
        certStore.setCertificateEntry(name, cert);
      }
    } catch (KeyStoreException e) {
      // ignored: the certificate is not added
    }
  }

  public boolean isIpPresentInSan() {
    return ipPresentInSan;
  }
}
