/*
 * Persists Vsphere objects through VsphereDAO by converting them to and from VsphereDTO. It also
 * keeps a map of DTOs read by id, so repeated reads by id skip the DAO. Create, update and delete
 * clear that whole map before writing, and later reads by id fill it again. When a DTO is
 * converted, credentials come either from the DTO itself or from an identity user looked up by
 * href, and the "additional_info" properties are flattened into sysinfo-prefixed entries. Site
 * checks go through SiteDAO and password handling through PasswordUtils. The DAOs, VsphereUtils
 * and the message source are injected through setters and must be set before the methods that use
 * them.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.vsphere.messages.LogMessages;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereUtils;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.persistence.dto.SiteDTO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereDefaultSiteDoesNotExistException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereSiteDoesNotExistException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * This class acts as a store of {@link Vsphere} to the persistent storage
 * Manager. This includes all required CRUD operations. Cache has been mainted
 * for reads.
 */
public class VsphereStore {

  private static final Logger logger = LoggerFactory.getLogger(VsphereStore.class);

  /**
   * Keys read from the "additional_info" property map to fill the type, OS type, version and
   * product name of a Vsphere.
   */
  private static final String PRODUCT_TYPE = "ProductType";

  private static final String OS_TYPE = "OSType";

  private static final String PRODUCT_API_VERSION = "ProductApiVersion";

  private static final String PRODUCT_FULL_NAME = "ProductFullName";

  /**
   * Prefix for every key that getNodeProperties builds.
   */
  private static final String SYSINFO = "sysinfo";

  /**
   * DTOs keyed by numeric id, filled only by readFromDB(String) and emptied on each create, update
   * and delete; listAll and readFromDB(Long) neither read nor fill it.
   */
  private Map<Long, VsphereDTO> cache = new HashMap<Long, VsphereDTO>();

  private VsphereDAO vsphereDAO;

  private SiteDAO siteDAO;

  private AuthorizationLib authorizationLib;


  private EnumMessageSource logMessages;

  private VsphereUtils vsphereUtils;

  /**
   * Locale used only for the warning logged when the product type is missing.
   */
  private static final Locale LOCALE = XSBEnv.getLogLocale();

  public Vsphere create(Vsphere vsphere) {
    // The cache is cleared before the write, so the read below fetches the new row from the DAO
    // and caches it.
    resetCache();
    VsphereDTO dto = convertToDTO(vsphere);
    Long id = vsphereDAO.create(dto);

    // Re-reading by the returned id gives back the stored state, including the id the DAO
    // assigned.
    return read(id.toString());
  }

  public void update(Vsphere vsphere) {
    // convertToDTO loads the existing row straight from the DAO and copies the Vsphere fields over
    // it, so fields it does not copy keep their stored values.
    resetCache();
    VsphereDTO dto = convertToDTO(vsphere);
    vsphereDAO.update(dto);
  }

  public Vsphere read(String id) {
    VsphereDTO dto = readFromDB(id);
    return convertFromDTO(dto);
  }

  public String readVsphereUniqueId(String id) {
    Vsphere vsphere = read(id);
    return vsphere.getUniqueId();
  }

  /**
   * A non-numeric id throws NumberFormatException from parseLong before the DAO is reached; a
   * missing record becomes VsphereDoesNotExistException.
   */
  public void delete(String id) {
    resetCache();
    try {
      vsphereDAO.delete(Long.parseLong(id));
    } catch (XSBRecordDoesNotExistException e) {
      // TODO: Add logging
      String msg = "id (" + id.toString() + ")";
      VsphereDoesNotExistException ex = new VsphereDoesNotExistException(msg, e);
      throw ex;
    }
  }

  /**
   * Goes straight to the DAO, so the cache is neither used nor filled; each DTO is converted with
   * convertFromDTO.
   */
  public List<Vsphere> listAll() {
    List<Vsphere> vspheres = new ArrayList<>();
    List<VsphereDTO> dtos = vsphereDAO.listAll();

    for (VsphereDTO dto : dtos) {
      Vsphere vsphere = convertFromDTO(dto);
      vspheres.add(vsphere);
    }
    return vspheres;
  }

  /**
   * Returns an empty ResourceProperties when the Vsphere has no id or the stored properties are
   * null or empty.
   */
  public ResourceProperties getPropertiesAsObject(Vsphere vsphere) {
    String vsphereId = vsphere.getId();
    if (vsphereId != null) {
      VsphereDTO dto = readFromDB(vsphereId);
      String properties = dto.getProperties();
      if (properties != null && properties.length() != 0) {
        return (ResourceProperties.deserializeFromJSONString(properties));
      }
    }
    return (new ResourceProperties());
  }

  /**
   * Does nothing when the id is null. The DTO may come from the cache, and the setter changes that
   * same object before it is written.
   */
  public void setPropertiesAsObject(Vsphere vsphere, ResourceProperties resProps) {
    String vsphereId = vsphere.getId();
    if (vsphereId != null) {
      VsphereDTO dto = readFromDB(vsphereId);
      String properties = resProps.serializeAsJSON();
      dto.setProperties(properties);
      vsphereDAO.update(dto);
    }
  }

  /**
   * On a cache miss the Long overload reads from the DAO, and the result is cached under
   * dto.getId().
   */
  private VsphereDTO readFromDB(String id) {

    Long longId = Long.parseLong(id);
    if (cache.containsKey(longId)) {
      return (cache.get(longId));
    } else {
      VsphereDTO dto = readFromDB(longId);
      addCache(dto);
      return dto;
    }
  }

  /**
   * Always calls the DAO and never touches the cache; a missing record becomes
   * VsphereDoesNotExistException.
   */
  private VsphereDTO readFromDB(Long id) {

    VsphereDTO dto = null;
    try {
      dto = vsphereDAO.read(id);
    } catch (XSBRecordDoesNotExistException e) {
      // TODO: Add logging
      String msg = "id (" + id.toString() + ")";
      VsphereDoesNotExistException ex = new VsphereDoesNotExistException(msg, e);
      throw ex;
    }
    return dto;
  }

  private Vsphere convertFromDTO(VsphereDTO dto) {
    Vsphere vsphere = new Vsphere();
    vsphere.setComment(dto.getComment());
    vsphere.setHostAddress(dto.getHostAddress());
    vsphere.setId(String.valueOf(dto.getId()));
    vsphere.setName(dto.getName());
    vsphere.setPortNumber(dto.getPortNumber());
    vsphere.setSslConnection(dto.isSSLConnection());
    // With no linked user the credentials stored on the DTO are used; otherwise the username and
    // password come from the identity user resolved through the user's href.
    if (dto.getUser() == null) {
      vsphere.setUsername(dto.getUserName());
      vsphere.setPassword(dto.getPassword());
    } else {
      IdentityUserDTO userDTO = vsphereUtils.getUserByUserHref(dto.getUser().getHref());
      vsphere.setUser(dto.getUser());
      vsphere.setUsername(userDTO.getUsername());
      vsphere.setPassword(userDTO.getPassword());
    }
    
    // Unchecked cast: the "additional_info" property is treated as a string-to-string map, and a
    // null value is allowed.
    Map<String, String> resProps =  (Map<String, String>) dto.retrievePropertiesAsObject().getProperty("additional_info");
    Map<String, Object> properties = getNodeProperties(resProps);
    vsphere.setProperties(properties);

    // A missing product type only logs a warning and leaves the type unset; the other three values
    // are set even when they are null.
    if (resProps != null) {
      String productType = resProps.get(PRODUCT_TYPE);
      if (productType != null) {
        vsphere.setType(productType);
      } else {
        logger.warn(logMessages.getMessage(LOCALE, LogMessages.VS_PRODUCTTYPE_NOT_FOUND));
      }
      vsphere.setOsType(resProps.get(OS_TYPE));
      vsphere.setVersion(resProps.get(PRODUCT_API_VERSION));
      vsphere.setProductName(resProps.get(PRODUCT_FULL_NAME));
    }
    vsphere.setUniqueId(dto.getHostId());

    vsphere.setPropertiesJson(dto.getProperties());
    vsphere.setSiteId(dto.getSiteId());
    vsphere.setAppCredentials(dto.getAppCredentials());
    return vsphere;

  }
  
  /**
   * Changes the map in place. Only a "user" entry that is a List is processed, and elements that
   * are not Maps are skipped.
   */
  public static void updateAppCredentials(Map<String, Object> credMap, UriComponentsBuilder uriComponentsBuilder) {
    if (credMap != null && credMap.containsKey("user") && credMap.get("user") instanceof List) {
      updateUserCredentialArray((List<Object>) credMap.get("user"), uriComponentsBuilder);
    }
  }
  
  public static void updateUserCredentialArray(List<Object> userList, UriComponentsBuilder uriComponentsBuilder) {
    for (Object user : userList) {
      if (user instanceof Map) {
        updateUserCredentials((Map<String, Object>) user, uriComponentsBuilder);
      }
    }
  }
  
  /**
   * Swaps the authority of the "href" string for the one from uriComponentsBuilder using
   * LinkUtility.replaceAuthority. On MalformedURLException the href is left as it was.
   */
  public static void updateUserCredentials(Map<String, Object> userCredMap, UriComponentsBuilder uriComponentsBuilder) {
    if (userCredMap.containsKey("href") && userCredMap.get("href") instanceof String) {
      try {
        String newHref = LinkUtility.replaceAuthority(uriComponentsBuilder, (String)userCredMap.get("href"));
        userCredMap.put("href", newHref);
      } catch (MalformedURLException e) {
        return;
      }

      
    }
    
  }

  /**
   * A Vsphere without an id gets a new DTO, which create uses to insert a row. Otherwise the
   * current row is loaded from the DAO, not from the cache, and then overwritten.
   */
  private VsphereDTO convertToDTO(Vsphere vsphere) {
    VsphereDTO dto;
    if (vsphere.getId() == null) {
      dto = new VsphereDTO();
    } else {
      dto = readFromDB(Long.valueOf(Long.parseLong(vsphere.getId())));
    }

    dto.setName(vsphere.getName());
    dto.setHostAddress(vsphere.getHostAddress());
    dto.setComment(vsphere.getComment());
    dto.setPortNumber(vsphere.getPortNumber());
    dto.setSSLConnection(vsphere.getSslConnection());
    dto.setHostId(vsphere.getUniqueId());
    dto.setProperties(vsphere.getPropertiesJson());
    dto.setSiteId(vsphere.getSiteId());
    dto.setAppCredentials(vsphere.getAppCredentials());
    dto.setUser(vsphere.getUser());
    return dto;
  }

  /**
   * Each entry becomes a SysInfoEntry holding the original key and value. It is stored under
   * "sysinfo" plus the key reduced to ASCII letters and digits and lower-cased, with its first
   * letter made upper case. For example, "ProductType" becomes "producttype" and is stored under
   * "sysinfoProducttype". Keys that reduce to the same name overwrite one another. A key with no
   * letters or digits reduces to an empty string, on which substring(0, 1) throws
   * StringIndexOutOfBoundsException.
   */
  private Map<String, Object> getNodeProperties(Map<String, String> resProps) {

    Map<String, Object> map = new HashMap<>();
    if (resProps != null) {

      for (Map.Entry<String, String> entry : resProps.entrySet()) {        
        String key = entry.getKey();
        String value = entry.getValue();
        String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
        String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1).toUpperCase(Locale.ENGLISH);

        SysInfoEntry sysInfoEntry = new VsphereStore.SysInfoEntry();
        sysInfoEntry.key = key;
        sysInfoEntry.value = value;

        map.put(SYSINFO + keyCleanedFirstCharUpper + keyCleaned.substring(1), sysInfoEntry);
      }

    }
    return (map);

  }

  static class SysInfoEntry {
    private String key;

    private String value;

    public String getKey() {
      return key;
    }

    public void setKey(String key) {
      this.key = key;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }

  }

  /**
   * For inline credentials, the password is encrypted together with the Vsphere's properties, and
   * the properties are written back so any change the call makes to them is kept. For a linked
   * user, the username and stored password are copied from the identity user without being
   * encrypted here.
   */
  public void encryptPassword(Vsphere vsphere) {
    if (vsphere.getUser() == null) {
      ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(vsphere.getPropertiesJson());
      String encryptedPassword = PasswordUtils.encryptPassword(vsphere.getPassword(), resProps);
      vsphere.setPassword(encryptedPassword);
      vsphere.setPropertiesJson(resProps.serializeAsJSON());
    } else {
      IdentityUserDTO userDTO = vsphereUtils.getUserByUserHref(vsphere.getUser().getHref());
      vsphere.setUsername(userDTO.getUsername());
      vsphere.setPassword(userDTO.getPassword());
    }
  }

  /**
   * Mirrors encryptPassword. For a linked user, the identity user's password is decrypted with
   * that user's own properties rather than the Vsphere's.
   */
  public void decryptPassword(Vsphere vsphere) {
    if (vsphere.getUser() == null) {
      ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(vsphere.getPropertiesJson());
      String decryptedPassword = PasswordUtils.decryptPassword(vsphere.getPassword(), resProps);
      vsphere.setPassword(decryptedPassword);
      vsphere.setPropertiesJson(resProps.serializeAsJSON());
    } else {
      IdentityUserDTO userDTO = vsphereUtils.getUserByUserHref(vsphere.getUser().getHref());
      vsphere.setUsername(userDTO.getUsername());
      ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(userDTO.getProperties());
      String decryptedPassword = PasswordUtils.decryptPassword(userDTO.getPassword(), resProps);
      vsphere.setPassword(decryptedPassword);
    }
  }

  /**
   * A non-numeric id and a missing site both lead to VsphereSiteDoesNotExistException, with siteId
   * as its parameter.
   */
  public void verifySite(String siteId) {
    try {
      siteDAO.read(Long.parseLong(siteId));
    } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
      VsphereSiteDoesNotExistException ex = new VsphereSiteDoesNotExistException(e.getMessage(), e);
      ex.setParams(new String[] {siteId});
      throw ex;
    }
  }

  public String getSiteName(String siteId) {
    try {
      SiteDTO site = siteDAO.read(Long.parseLong(siteId));
      return site.getSiteName();
    } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
      VsphereSiteDoesNotExistException ex = new VsphereSiteDoesNotExistException(e.getMessage(), e);
      ex.setParams(new String[] {siteId});
      throw ex;
    }
  }

  /**
   * Returns the first site, in listAll order, whose default flag is TRUE; a null flag counts as
   * not default. If no site matches, VsphereDefaultSiteDoesNotExistException is thrown.
   */
  public String getDefaultSiteId() {
    List<SiteDTO> dtos = siteDAO.listAll();
    for (SiteDTO dto : dtos) {
      if (dto.getDefaultSite() != null && dto.getDefaultSite()) {
        return String.valueOf(dto.getId());
      }
    }
    throw new VsphereDefaultSiteDoesNotExistException("");
  }



  /**
   * Clears every cached entry, not only the one that changed.
   */
  private void resetCache() {
    cache.clear();
  }

  private void addCache(VsphereDTO dto) {
    cache.put(Long.valueOf(dto.getId()), dto);
  }

  public EnumMessageSource getLogMessages() {
    return logMessages;
  }

  public void setLogMessages(EnumMessageSource logMessages) {
    this.logMessages = logMessages;
  }

  /**
   * @return the authorizationLib
   */
  public AuthorizationLib getAuthorizationLib() {
    return authorizationLib;
  }

  /**
   * @param authorizationLib the authorizationLib to set
   */
  public void setAuthorizationLib(AuthorizationLib authorizationLib) {
    this.authorizationLib = authorizationLib;
  }

  public SiteDAO getSiteDAO() {
    return siteDAO;
  }

  public void setSiteDAO(SiteDAO siteDAO) {
    this.siteDAO = siteDAO;
  }

  public VsphereDAO getVsphereDAO() {
    return vsphereDAO;
  }

  public void setVsphereDAO(VsphereDAO vsphereDAO) {
    this.vsphereDAO = vsphereDAO;
  }

  public VsphereUtils getVsphereUtils() {
    return vsphereUtils;
  }

  public void setVsphereUtils(VsphereUtils vsphereUtils) {
    this.vsphereUtils = vsphereUtils;
  }

}
