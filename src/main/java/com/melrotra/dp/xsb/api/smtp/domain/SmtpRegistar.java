/*
 * Manages SMTP server records: it registers, updates, reads, deletes and lists them, checks
 * permissions through the authorization helpers and persists through smtpStore. Create and update
 * run the same steps in order: default the port, decrypt the password, optionally fetch and upload
 * the server certificate, verify the connection and build the smtp_info properties, re-encrypt,
 * store, then decrypt the stored copy for the caller. A record either carries its own password,
 * encrypted with data kept in its properties JSON, or links an identity user whose username and
 * password are looked up from the user href. If ownership cannot be granted, create deletes the
 * new record and any uploaded certificate.
 */
package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.commons.utility.SmtpUtils;
import com.melrotra.dp.xsb.executor.notify.email.SppRestClient;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SmtpRegistar {
    /**
     * Used by fillPortNumber only when the port is 0: 465 when SSL is on, 25 when it is off.
     */
    public static final int SSMTP_DEFAULT_PORT = 465;
    public static final int SMTP_DEFAULT_PORT = 25;
    @Autowired
    private SmtpConnect smtpConnect;
    @Autowired
    private SmtpStore smtpStore;
    @Autowired
    private AuthorizationLib authorizationLib;
    @Autowired
    private SmtpRbac rbac;
    @Autowired
    private IdentityUserDAO identityUserDAO;

    @Autowired
    private SppRestClient sppRestClient;

    private static final Logger logger = LoggerFactory
            .getLogger(SmtpRegistar.class);

    /**
     * The record version is always reset to 1, and permission is checked against the fixed
     * resource "smtp:0" before anything is fetched or stored.
     */
    public Smtp create(Smtp smtp) {
        smtp.setRecordVersion(1L);
        authorizationLib.assertPermission("smtp:0", SmtpRbac.PERM_REGISTER);
        // A null SSL flag must become false before fillPortNumber, which unboxes it and would
        // throw NullPointerException on null.
        if (smtp.getSslConnection() == null) {
            smtp.setSslConnection(false);
        }
        fillPortNumber(smtp);

        // The certificate fetch and connection check below read the password, so it is decrypted
        // first; with a linked user both username and password are replaced by the identity
        // user's.
        decryptPassword(smtp);
        // if client choose to get certificate of this smtp server
        ObjWithHref uploadedCert = null;
        if (smtp.getCertificate() != null && smtp.getCertificate().getGet()) {   
                        
            try {
                String certBody = SmtpUtils.getSmtpCertificateBody(smtp.getHostAddress(), smtp.getPortNumber(), smtp.getUsername(), smtp.getPassword());
                // Host mail.example.com gives "smtp_mail.example.com_" plus a random UUID, so
                // repeated uploads for one host get distinct names.
                String certName = "smtp_"+smtp.getHostAddress()+"_"+UUID.randomUUID().toString();
                uploadedCert = sppRestClient.uploadCertificate(certName, certBody);
                smtp.getCertificate().setHref(uploadedCert.getHref());
            } catch (Exception e) {
                String msg = "Get the smtp server certificate failed. Error: " + e.getMessage();
                logger.info(msg);
                // The cause's own message is used both as the text and as the single parameter;
                // update instead uses the prefixed text and sets no parameters.
                SmtpGetCertificateException newEx = new SmtpGetCertificateException(e.getMessage(), e);
                newEx.setParams(new String[] { e.getMessage() });
                throw newEx;
            }
        }
        // connect check verify and get more information
        connectVerifyRetrieveMoreInfo(smtp);
        // encryption of the password
        encryptPassword(smtp);

        Smtp smtpAdded = smtpStore.create(smtp);
        // The caller receives the stored copy with its password decrypted.
        decryptPassword(smtpAdded);
        try{
            rbac.giveOwnershipPermissions(smtpAdded);
            return smtpAdded;
        }catch(Exception e){
            smtpStore.delete(smtpAdded.getId());
            if(uploadedCert != null){
                sppRestClient.deleteCertifficate(uploadedCert.getHref());
            }
            throw new XSBException("There has been some problem in giving ownership permissions", e);
        }
    }

    /**
     * Builds fresh properties holding only smtp_info, unlike connectVerifyRetrieveMoreInfo, which
     * keeps the record's existing properties and replaces just that key.
     */
    private static ResourceProperties createSmtpInfo(Smtp smtp) {
        Map<String, Object> smtp_info = new HashMap<>();
        ResourceProperties retVal = new ResourceProperties();
        smtp_info.put("email_from_addr", smtp.getFromAddress());
        smtp_info.put("email_sub_prefix", smtp.getSubjectPrefix());
        smtp_info.put("email_timeout", smtp.getTimeout());
        retVal.setProperty("smtp_info", smtp_info);
        return retVal;
    }

    /**
     * Starts from the stored record and copies over each incoming field that is non-null, or, for
     * the port, non-zero; timeout and user are always taken from the input, so a null clears them.
     */
    public Smtp update(Smtp smtp, String smtpId, Boolean shouldUpgradeIdentity) {
        Smtp smtpToBeUpdated = smtpStore.read(smtpId);
        smtp.setRecordVersion(1L);
        smtpToBeUpdated.setRecordVersion(1L);

        rbac.assertPermission(smtpId, SmtpRbac.PERM_EDIT);

        smtpToBeUpdated.setId(smtpId);

        if (smtp.getName() != null) {
            smtpToBeUpdated.setName(smtp.getName());
        }
        if (smtp.getHostAddress() != null) {
            smtpToBeUpdated.setHostAddress(smtp.getHostAddress());
        }
        if (smtp.getComment() != null) {
            smtpToBeUpdated.setComment(smtp.getComment());
        }
        if (smtp.getPortNumber() != 0) {
            smtpToBeUpdated.setPortNumber(smtp.getPortNumber());
        }
        if (smtp.getSslConnection() != null) {
            smtpToBeUpdated.setSslConnection(smtp.getSslConnection());
        }
        if (smtp.getSubjectPrefix() != null) {
            smtpToBeUpdated.setSubjectPrefix(smtp.getSubjectPrefix());
        }
        if (smtp.getFromAddress() != null) {
            smtpToBeUpdated.setFromAddress(smtp.getFromAddress());
        }
        if (smtp.getTimeout() != null) {
            smtpToBeUpdated.setTimeout(smtp.getTimeout());
        } else {
            // Timeout is not a partial field: leaving it out of the request clears the stored
            // value.
            smtpToBeUpdated.setTimeout(null);
        }

        // A null user detaches the identity user, and the password is then handled as the record's
        // own.
        smtpToBeUpdated.setUser(smtp.getUser());

        // Only has an effect when the stored port is also 0, since a non-zero incoming port was
        // already copied.
        fillPortNumber(smtpToBeUpdated);

        decryptPassword(smtpToBeUpdated);
        
        // try to get certificate for the smtp server if it is set
        if (smtp.getCertificate() != null) {
            ObjWithHref uploadedCert = null;
            // if client choose to get certificate of this smtp server
            if (smtp.getCertificate() != null && smtp.getCertificate().getGet()) {

                try {
                    // Uses the merged record, so a host, port or credentials change in the same
                    // request applies to the fetch.
                    String certBody = SmtpUtils.getSmtpCertificateBody(smtpToBeUpdated.getHostAddress(), smtpToBeUpdated.getPortNumber(),
                            smtpToBeUpdated.getUsername(), smtpToBeUpdated.getPassword());
                    String certName = "smtp_" + smtpToBeUpdated.getHostAddress() + "_" + UUID.randomUUID().toString();
                    uploadedCert = sppRestClient.uploadCertificate(certName, certBody);
                    smtp.getCertificate().setHref(uploadedCert.getHref());
                } catch (Exception e) {
                    String msg = "Get the smtp server certificate failed. Error: " + e.getMessage();
                    logger.info(msg);
                    throw new SmtpGetCertificateException(msg, e);
                }
            }
            smtpToBeUpdated.setCertificate(smtp.getCertificate());
        }
        
        
        // Only an explicit false runs the full check with the duplicate-name test and merged
        // properties; null or true only checks the connection and rebuilds the properties from
        // smtp_info alone.
        if ((shouldUpgradeIdentity != null) && !shouldUpgradeIdentity) {
            connectVerifyRetrieveMoreInfo(smtpToBeUpdated);
        } else {
            verifyConnectionToSmtpServer(smtpToBeUpdated);
            ResourceProperties smtpInfo = createSmtpInfo(smtpToBeUpdated);
            smtpToBeUpdated.setPropertiesJson(smtpInfo.serializeAsJSON());
        }

        encryptPassword(smtpToBeUpdated);
        smtpStore.update(smtpToBeUpdated);
        // Re-read after the update so the caller sees the persisted state, then decrypted for use.
        Smtp updatedSmtp = smtpStore.read(smtpId);
        decryptPassword(updatedSmtp);
        return updatedSmtp;
    }

    private void verifyConnectionToSmtpServer(Smtp smtp) {
        smtpConnect.verifyConnectionToSmtpServer(smtp);
    }

    public Smtp update(Smtp smtp, String smtpId) {
        // Passing false selects the full path, including the duplicate-name check.
        return update(smtp, smtpId, false);
    }

    /**
     * The record is loaded before the view permission is checked; the returned copy has its
     * password decrypted.
     */
    public Smtp read(String smtpId) {
        Smtp smtp = smtpStore.read(smtpId);
        rbac.assertPermission(smtpId, SmtpRbac.PERM_VIEW);
        decryptPassword(smtp);
        return smtp;
    }

    public void delete(String smtpId) {
        rbac.assertPermission(smtpId, SmtpRbac.PERM_DEREGISTER);
        smtpStore.delete(smtpId);
    }

    /**
     * Keeps only records the caller may view; unlike read, passwords are returned in stored form.
     */
    public List<Smtp> listAll() {
        List<Smtp> smtpServers = new ArrayList<>();
        for (Smtp smtp : smtpStore.listAll()) {
            if (rbac.hasPermission(smtp.getId(), SmtpRbac.PERM_VIEW)) {
                smtpServers.add(smtp);
            }
        }
        return smtpServers;
    }

    /*
     * Before create a smtp document, check if it is a valid smtp server Make
     * sure that sending email can be executed Set the unique id of this smtp
     * server
     */
    private void connectVerifyRetrieveMoreInfo(Smtp smtp) {
        Map<String, Object> smtp_info = new HashMap<String, Object>();

        verifyConnectionToSmtpServer(smtp);

        // The unique id is the record name, so duplicate detection compares names against other
        // records' unique ids.
        String uniqueId = smtp.getName();

        smtp_info.put("email_from_addr", smtp.getFromAddress());
        smtp_info.put("email_sub_prefix", smtp.getSubjectPrefix());
        smtp_info.put("email_timeout", smtp.getTimeout());

        checkForDuplicateNodes(smtp, uniqueId);
        smtp.setUniqueId(uniqueId);
        // Existing properties are kept and only smtp_info is overwritten; a record with none
        // starts from empty properties.
        ResourceProperties resProperties = smtpStore.getPropertiesAsObject(smtp);
        if (resProperties == null) {
            resProperties = new ResourceProperties();
        }
        resProperties.setProperty("smtp_info", smtp_info);
        smtp.setPropertiesJson(resProperties.serializeAsJSON());
    }

    // Check to find out if adding this node would cause a duplicate
    private void checkForDuplicateNodes(Smtp smtp, String uniqueID) {
        String smtpId = smtp.getId();
        List<Smtp> smtps = smtpStore.listAll();

        for (Smtp smtpDb : smtps) {
            // Skips the record itself so an update does not clash with its own name; when the id
            // is null no record is skipped.
            if ((smtpId != null) && smtpDb.getId().equals(smtpId)) {
                continue;
            }
            if (smtpDb.getUniqueId() == null) {
                continue;
            }
            // A stored record with unique id "relay1" and a new record named "relay1" throws, with
            // the name as parameter.
            if (smtpDb.getUniqueId().equals(uniqueID)) {
                SmtpDuplicateHostException ex = new SmtpDuplicateHostException("");
                String[] params = { smtp.getName() };
                ex.setParams(params);
                throw ex;
            }
        }
    }

    /**
     * Properties are written back after encryption, so whatever PasswordUtils stores in resProps
     * is persisted with the record.
     */
    private void encryptPassword(Smtp smtp) {
        if (smtp.getUser() == null) {
            ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(smtp.getPropertiesJson());
            String encryptedPassword = PasswordUtils.encryptPassword(smtp.getPassword(), resProps);
            smtp.setPassword(encryptedPassword);
            smtp.setPropertiesJson(resProps.serializeAsJSON());
        } else {
            // A linked user's username and password are copied as stored, without decryption,
            // unlike decryptPassword.
            IdentityUserDTO userDTO = getUserByUserHref(smtp.getUser().getHref());
            smtp.setUsername(userDTO.getUsername());
            smtp.setPassword(userDTO.getPassword());
        }
    }

    /**
     * Mirrors encryptPassword: an own password is decrypted with the record's properties, a linked
     * user's with that user's own properties.
     */
    private void decryptPassword(Smtp smtp) {
        if (smtp.getUser() == null) {
            ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(smtp.getPropertiesJson());
            String decryptedPassword = PasswordUtils.decryptPassword(smtp.getPassword(), resProps);
            smtp.setPassword(decryptedPassword);
            smtp.setPropertiesJson(resProps.serializeAsJSON());
        } else {
            IdentityUserDTO userDTO = getUserByUserHref(smtp.getUser().getHref());
            smtp.setUsername(userDTO.getUsername());
            smtp.setPassword(decryptPassword(userDTO));
        }
    }
    
    /*
     * if the smtpport number is not filled, set the default port 465 for ssl and 25 for non-ssl
     */
    private void fillPortNumber(Smtp smtp) {
        // Port 0 with SSL on becomes 465; a given port such as 587 is left unchanged.
        if(smtp.getPortNumber() == 0){
            if(smtp.getSslConnection()){
                smtp.setPortNumber(SSMTP_DEFAULT_PORT);
            } else{
                smtp.setPortNumber(SMTP_DEFAULT_PORT);
            }
        }
    }

    public String decryptPassword(IdentityUserDTO userDTO){
        ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(userDTO.getProperties());
        // The user's properties JSON supplies the data PasswordUtils needs to decrypt that user's
        // password.
        return PasswordUtils.decryptPassword(userDTO.getPassword(), resProps);
    }
    

    /**
     * Takes the text after the last slash and cuts any query: "/users/42?expand=true" gives
     * "42?expand=true", then "42", read as id 42. A non-numeric id makes Long.valueOf throw
     * NumberFormatException.
     */
    private IdentityUserDTO getUserByUserHref(String userHref) {
        // get identity user id   
        int index = userHref.lastIndexOf('/');
        String userId = userHref.substring(index + 1);
        index = userId.indexOf('?');
        // Checks for greater than 0, not at least 0, so text that starts with "?" keeps its query
        // and then fails to parse.
        if (index > 0) {
            userId = userId.substring(0, index);
        }
        return identityUserDAO.read(Long.valueOf(userId));
    }
}
