/*
 * Spring service, created fresh for each lookup, that manages local user credentials and the LDAP
 * directory settings and queries directory entries. User records go through userDAO. LDAP records
 * go through ldapDAO, and LDAP rows of the generic product settings go through productConfigDAO.
 * Before an LDAP record is added or updated, it is checked by opening a live LDAPServerConnection
 * and testing its base DN and user RDN. Most public methods wrap any failure with excTranslator
 * and translator, passing host and port for communication errors and a user name or "LDAP"
 * otherwise. The translator is not autowired, so setTranslator must be called before a failure can
 * be translated with it.
 */
package com.melrotra.dp.xsb.service.productconfig.impl;

import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.encryption.PasswordEncoder;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.LdapDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigSqlDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.ProductConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;
import com.melrotra.dp.xsb.service.productconfig.ProductConfigService;
import com.melrotra.dp.xsb.service.productconfig.XSBLDAPInvalidBaseDNException;
import com.melrotra.dp.xsb.service.productconfig.XSBLDAPInvalidLDAPObjectType;
import com.melrotra.dp.xsb.service.productconfig.XSBLDAPInvalidUserRDNException;
import com.melrotra.dp.xsb.service.productconfig.XSBSamePasswordException;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("productConfigService")
@Scope("prototype")
public class ProductConfigServiceImpl extends XSBBaseServiceImpl
        implements ProductConfigService
{
    
    /**
     * Used for reading, checking and updating local user accounts, including their passwords.
     */
    private UserDAO userDAO;
    private LdapDAO ldapDAO;
    private ProductConfigDAO productConfigDAO;
    /**
     * Passed to every LDAPServerConnection.connectToServer call made here; nothing else in the
     * code shown uses it.
     */
    private IdentityUserMisc identityUserMisc;
    private Translator translator;

    @Autowired
    public void setUserDAO(UserDAO dao) {
        userDAO = dao;
    }

    @Autowired
    public void setProductConfigDAO(ProductConfigDAO dao) {
        productConfigDAO = dao;
    }


    public LdapDAO getLdapDAO()
    {
        return ldapDAO;
    }

    @Autowired
    public void setLdapDAO(LdapDAO ldapDAO)
    {
        this.ldapDAO = ldapDAO;
    }

    @Autowired
    public void setIdentityUserMisc(IdentityUserMisc identityUserMisc) {
        this.identityUserMisc = identityUserMisc;
    }
    
    /**
     * The excTranslator used in every catch block below is not declared here, so it comes from the
     * base class.
     */
    public ProductConfigServiceImpl(SessionManager sessionManager,
            ExceptionTranslator excTranslator) {
        initialize(sessionManager, excTranslator);       
    }
    
    /**
     * Rejects a new password that matches the stored one, then stores the new one encoded.
     * Example: if the stored hash validates against the submitted plain text,
     * XSBSamePasswordException is thrown. The catch below translates it with the user's name, like
     * any other failure.
     */
    public void updateUserCredentials(UserDTO user) {
        UserDTO userInDB = null;
        try {
            userInDB = userDAO.read(user.getUserId());
            // The argument order is the stored value first and the candidate second. The submitted
            // password must still be plain text at this point.
            if(PasswordEncoder.validatePassword(userInDB.getUserPassword(), user.getUserPassword()))
                throw new XSBSamePasswordException();
            updateUser(user);
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { user.getName() });
        }

    }

    /**
     * Encodes the password on a fresh UserDTO, not on the argument. The caller's object therefore
     * keeps the password it had, and only the copy with the encoded value is written.
     */
    private void updateUser(UserDTO existingUser) {
        try {
            UserDTO encUser = new UserDTO();
            existingUser.copyTo(encUser);
            String encPass = PasswordEncoder.encodePassword(existingUser
                    .getUserPassword());
            encUser.setUserPassword(encPass);
            userDAO.update(encUser);
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { existingUser.getName() });
        }
    }

    /**
     * Returns the user found by name with its password field set to null before it leaves the
     * service. Any failure is translated with the requested name.
     */
    public UserDTO readUser(String userName) {
        UserDTO dto = null;
        try {
            dto = userDAO.readByName(userName);
            // Remove password from response
            dto.setUserPassword(null);
            return dto;
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { userName });
        }
    }

    /**
     * Validation opens a connection to the directory before anything is stored, so an unreachable
     * server or a bad base DN or user RDN leaves the stored record untouched. The
     * XSBCommunicationException catch must stay ahead of the general one, or Java would reject it
     * as unreachable.
     */
    public void updateLDAPConfig(LDAPConfigDTO ldap) {  
        try {
            validateLDAPDTO(ldap);
            ldapDAO.update(ldap);            
        }
        catch (XSBCommunicationException e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { ldap.getHost(), ldap.getPort() });

        }
        catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });

        }    
    }


    /**
     * Validates the new record against the live server first and returns whatever the DAO gives
     * back from addLdap. That result is assigned only on success, because every failure throws.
     */
    public LdapDTO addLDAP(LdapDTO dto) {
        LdapDTO ldapDto = null;
        try {
            validateLDAPDTO(dto);
            ldapDto = ldapDAO.addLdap(dto);
        } catch (XSBCommunicationException e) {
            throw excTranslator.createTranslatedUsermodeException(translator,e, new Object[] { dto.getHost(), dto.getPort()});
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(translator,e, new Object[] { "LDAP" });
        }
        return ldapDto;
        
    }

    /**
     * Deletion does no validation, so any failure is translated with "LDAP".
     */
    public void deleteLDAP(Long ldapId) {
        try {         
            ldapDAO.deleteLdap(ldapId);
        }
        catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });
        }        
    }
    /**
     * When upgradeIdentity is true, the server check is skipped and the record is written without
     * contacting the directory. When it is false, the record must pass the same base DN and user
     * RDN checks as addLDAP.
     */
    public void updateLDAP(LdapDTO ldapDto, boolean upgradeIdentity) {
        try {
            if(!upgradeIdentity)
                validateLDAPDTO(ldapDto);
            ldapDAO.update(ldapDto);
        }
        catch (XSBCommunicationException e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { ldapDto.getHost(), ldapDto.getPort() });

        }
        catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });

        }
    }
    
    /**
     * Always validates, since it is the same as passing false for upgradeIdentity.
     */
    public void updateLDAP(LdapDTO ldapDto) {
        updateLDAP(ldapDto, false);
    }

    /**
     * Connects with the first LDAP record from readLDAPConfig() and asks for objects of type
     * "person" with no extra filter.
     */
    public List<LDAPObjectInfo> getLDAPUsers() {       
        try {
            LDAPServerConnection ldap = new LDAPServerConnection();
            ldap.connectToServer(readLDAPConfig(), identityUserMisc);
            return ldap.getLDAPUsers("person", null);
        }catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });
        }
    }

    /**
     * Builds an LDAPConfigDTO from the first record returned by listAll, copying the connection
     * fields one by one after copyTo. The salt, IV, encrypted password and encryption flag are not
     * set here, unlike readLDAPConfig(Long). With no records it returns an empty LDAPConfigDTO,
     * never null.
     */
    public LDAPConfigDTO readLDAPConfig(){
        LDAPConfigDTO ldap = null;
        try {
            List<LdapDTO> dtos = ldapDAO.listAll();
            if (!dtos.isEmpty()) {
                LdapDTO dto = dtos.get(0);
                ldap = new LDAPConfigDTO();
                dto.copyTo(ldap);
                ldap.setUuid(dto.getUuid());
                ldap.setTenantId(dto.getTenantId());
                ldap.setConnection(dto.getConnection());
                ldap.setHost(dto.getHost());
                ldap.setPort(dto.getPort());
                ldap.setUser(dto.getUser());
                ldap.setBaseDN(dto.getBaseDn());
                ldap.setSSL(dto.isSsl());
                ldap.setUserRdn(dto.getUserRdn());
                ldap.setGroupRdn(dto.getGroupRdn());
                ldap.setUserFilter(dto.getUserFilter());
            }else {
                ldap = new LDAPConfigDTO();
            }
            return ldap;
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });
        }
    }

    /**
     * Returns the first element of the DAO's list as is, or a new empty LdapDTO when there are
     * none.
     */
    public LdapDTO readLDAP(){
        LdapDTO ldap = null;
        try {
            List<LdapDTO> dtos = ldapDAO.listAll();
            if (!dtos.isEmpty()) {
                ldap = dtos.get(0);
            }else {
                ldap = new LdapDTO();
            }
            return ldap;
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });
        }
    }
    
    /**
     * Reads from the product settings rows of type LDAP rather than from ldapDAO. Unlike
     * readLDAPConfig(), it returns null when no such row exists.
     */
    public LDAPConfigSqlDTO readSqlLDAPConfig(){
        LDAPConfigSqlDTO ldap = null;
        try {
            List<ProductConfigDTO> dtos = productConfigDAO.listByType(ProductConfigDTO.ProductConfigType.LDAP.name());
            if (!dtos.isEmpty()) {
                ProductConfigDTO dto = dtos.get(0);
                ldap = new LDAPConfigSqlDTO();
                dto.copyTo(ldap);
            }
            return ldap;
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });
        }
    }

    /**
     * Because readLDAPConfig() returns an empty DTO when nothing is stored, this still passes a
     * cleared object to ldapDAO.update when there are no records.
     */
    public void clearLDAPConfig() {
        try {
            LDAPConfigDTO ldap = readLDAPConfig();
            ldap.clear();
            ldapDAO.update(ldap);           
        }catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });
        }
        
    }

    /**
     * The server's clock in milliseconds since the epoch, as System.currentTimeMillis gives it.
     */
    public Long getServerSystemCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
    
    /**
     * Connects with the given settings, then checks the base DN before the user-mapping RDN. An
     * input with both invalid therefore reports XSBLDAPInvalidBaseDNException. A failed connection
     * throws before either check.
     */
    private void validateLDAPDTO(LDAPConfigDTO ldap) {
        LDAPServerConnection ldapConfig = new LDAPServerConnection();
        ldapConfig.connectToServer(ldap, identityUserMisc) ;
        
        if (!ldapConfig.isValidBaseDN(ldap.getBaseDN())) {
            throw new XSBLDAPInvalidBaseDNException(); 
        }
        if (!ldapConfig.isValidUserRDN(ldap.getUserMappingUserRDN())) {
            throw new XSBLDAPInvalidUserRDNException(); 
        }
    
    }
    
    /**
     * Converts the LdapDTO into an LDAPConfigDTO so the same connection and checks apply. Unlike
     * readLDAPConfig(), it also carries the salt, IV, encrypted password and encryption flag. Note
     * the accessor pairs getBaseDn/setBaseDN and isSsl/setSSL when adding a field.
     */
    private void validateLDAPDTO(LdapDTO ldap) {
        LDAPConfigDTO ldapConfigDTO = new LDAPConfigDTO();
        ldap.copyTo(ldapConfigDTO);
        ldapConfigDTO.setUuid(ldap.getUuid());
        ldapConfigDTO.setTenantId(ldap.getTenantId());
        ldapConfigDTO.setConnection(ldap.getConnection());
        ldapConfigDTO.setHost(ldap.getHost());
        ldapConfigDTO.setPort(ldap.getPort());
        ldapConfigDTO.setUser(ldap.getUser());
        ldapConfigDTO.setBaseDN(ldap.getBaseDn());
        ldapConfigDTO.setEncSalt(ldap.getEncSalt());
        ldapConfigDTO.setEncIv(ldap.getEncIv());
        ldapConfigDTO.setEncPassword(ldap.getEncPassword());
        ldapConfigDTO.setPropEncrypted(ldap.isPropEncrypted());
        ldapConfigDTO.setSSL(ldap.isSsl());
        ldapConfigDTO.setUserRdn(ldap.getUserRdn());
        ldapConfigDTO.setGroupRdn(ldap.getGroupRdn());
        ldapConfigDTO.setUserFilter(ldap.getUserFilter());       
        LDAPServerConnection ldapConfig = new LDAPServerConnection();
        ldapConfig.connectToServer(ldapConfigDTO, identityUserMisc);
        // The same order as the other overload applies: base DN first, then user RDN.
        if (!ldapConfig.isValidBaseDN(ldapConfigDTO.getBaseDN())) {
            throw new XSBLDAPInvalidBaseDNException(); 
        }
        if (!ldapConfig.isValidUserRDN(ldapConfigDTO.getUserMappingUserRDN())) {
            throw new XSBLDAPInvalidUserRDNException(); 
        }
    
    }

    /**
     * Only "person", "group" and "openLDAP" are accepted. The check sits outside the try block, so
     * XSBLDAPInvalidLDAPObjectType reaches the caller without translation.
     */
    public List<LDAPObjectInfo> getLDAPObjects(Long tenantId, String type, Map<String, String> patternMatch) {
        if (!type.equals("person") && !type.equals("group") && !type.equals("openLDAP"))
            throw new XSBLDAPInvalidLDAPObjectType();
        try {
            LDAPServerConnection ldap = new LDAPServerConnection();
            Map<String, String> filter = new HashMap<String, String>();
            // "openLDAP" is queried by the object class groupOfNames, and the other two types use
            // their own name as the object class.
            if (type.equals("openLDAP"))
                filter.put("objectclass", "groupOfNames");
            else
                filter.put("objectclass", type);
            
            // Caller patterns are added after objectclass, so a patternMatch key "objectclass"
            // replaces the default.
            if(patternMatch != null){
               filter.putAll(patternMatch);
            }
            // Example: for tenant 7, type "group" and patterns {cn=admins*,
            // relativebase=ou=teams}, the filter becomes {objectclass=group, cn=admins*}, and the
            // connection uses ou=teams as its group RDN.
            LDAPConfigDTO configDTO = readLDAPConfig(tenantId);
            // A "relativebase" entry overrides the configured group RDN and is not used as a filter
            if(filter.containsKey("relativebase")) {
                System.out.println(" Changing group rdn :  old value" + configDTO.getGroupRdn() + " New value " + filter.get("relativebase"));
                // Only the DTO read for this call is changed here. Nothing is written back through
                // ldapDAO.
                configDTO.setGroupRdn(filter.get("relativebase"));
                filter.remove("relativebase");                
            }
            ldap.connectToServer(configDTO, identityUserMisc);
            return ldap.getLDAPUsers(type, filter);
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });
        }
    }
    
    public List<LDAPObjectInfo> getLDAPUsers(Long tenantId, Map<String,String> patternMatch) {
        return null;
    }
    
    /**
     * A null tenantId leaves the criteria without tenant IDs, and only the first match is used. It
     * copies the same fields as validateLDAPDTO(LdapDTO), encryption fields included. When nothing
     * matches it returns null, while readLDAPConfig() returns an empty DTO.
     */
    public LDAPConfigDTO readLDAPConfig(Long tenantId){
        LDAPConfigDTO ldap = null;
        try {
            LdapSearchCriteria sC = new LdapSearchCriteria();
            if(tenantId != null) {
                List<Long> ids = new ArrayList<Long>();
                ids.add(tenantId);
                sC.setTenantIds(ids);
            }
            
            List<LdapDTO> dtos = ldapDAO.searchLdaps(sC);
            if (!dtos.isEmpty()) {
                LdapDTO dto = dtos.get(0);
                ldap = new LDAPConfigDTO();
                dto.copyTo(ldap);
                ldap.setUuid(dto.getUuid());
                ldap.setTenantId(dto.getTenantId());
                ldap.setConnection(dto.getConnection());
                ldap.setHost(dto.getHost());
                ldap.setPort(dto.getPort());
                ldap.setUser(dto.getUser());
                ldap.setBaseDN(dto.getBaseDn());
                ldap.setEncSalt(dto.getEncSalt());
                ldap.setEncIv(dto.getEncIv());
                ldap.setEncPassword(dto.getEncPassword());
                ldap.setPropEncrypted(dto.isPropEncrypted());
                ldap.setSSL(dto.isSsl());
                ldap.setUserRdn(dto.getUserRdn());
                ldap.setGroupRdn(dto.getGroupRdn());
                ldap.setUserFilter(dto.getUserFilter());
            }
            return ldap;
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });
        }
    }

    /**
     * Uses the same tenant criteria as readLDAPConfig(Long), but returns a new empty LdapDTO
     * instead of null when nothing matches.
     */
    public LdapDTO readLDAP(Long tenantId){
        LdapDTO ldap = null;
        try {
            LdapSearchCriteria sC = new LdapSearchCriteria();
            if(tenantId != null) {
                List<Long> ids = new ArrayList<Long>();
                ids.add(tenantId);
                sC.setTenantIds(ids);
            }
            
            List<LdapDTO> dtos = ldapDAO.searchLdaps(sC);
            if (!dtos.isEmpty()) {
                ldap = dtos.get(0);
            }else {
                ldap = new LdapDTO();
            }
            return ldap;
        } catch (Exception e) {
            throw excTranslator.createTranslatedUsermodeException(
                    translator,
                    e,
                    new Object[] { "LDAP" });
        }
    }
    
    /**
     * This is the only way the translator field is set, and it must be called before any
     * translated failure uses it.
     */
    public void setTranslator(Translator translator) {
        this.translator = translator;
        
    }
}
