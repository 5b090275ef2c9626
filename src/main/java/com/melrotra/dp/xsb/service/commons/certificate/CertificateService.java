package com.melrotra.dp.xsb.service.commons.certificate;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.persistence.dto.BlobSearchCriteria;

import java.io.InputStream;
import java.util.List;

/**
 * This service provides certificate (keystore) management
 */
public interface CertificateService {

    
    /**
     * Add certificate to store.
     *  
     * @param hostName
     * @param type
     * @param inpStream 
     * @param validate
     * @return id generated for certificate
     */
    String addCertificate(String hostName, String type, InputStream inpStream , boolean validate);
    
    /**
     * Replace certificate. if certificate not found then create
     *  
     * @param hostName
     * @param type
     * @param inpStream 
     * @param validate
     * @return id generated for certificate
     */
    String upsertCertificate(String hostName, String type, InputStream inpStream , boolean validate);

    /**
     * Update  certificate in store
     *
     * @param script
     * @param inputStream
     * @param validate
     */

    void updateCertificate(CertificateResource script, InputStream inputStream, boolean validate);

    /**
     * Removes the certificate from the repository
     * 
     * @param id
     */
    public void deleteCertificate(String id);
    /**
     * Get certificate info from repository by its id
     * 
     * @param id
     * @return CertificateResource 
     */
    public CertificateResource getCertificate(String id);
    
    public InputStream getInputStream(String id);

    /**
     * Get all certificates
     * 
     * @return list of CertificateResource
     */
    public List<CertificateResource> getCertificates();
    
    /**
     * Get certificates based on search criteria
     * 
     * @return list of CertificateResource
     */
    public List<CertificateResource> getCertificates(BlobSearchCriteria criteria);

    boolean hasViewPermission(String type, String certificateId);
    void assertViewPermission(final String type, final String certificateId);
    boolean hasDeletePermission(String type, String certificateId);
    boolean hasEditPermission(String type, String certificateId);
    boolean hasCreatePermission();
    boolean sessionHasPermission(final SessionIdentifier sessionId);

}
