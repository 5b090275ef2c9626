/*
 * Maps Netapp records between the persistence DAOs and the Netapp domain object, and answers site
 * lookups for them. Reads go through readFromDB(String), which serves DTOs from an id-keyed
 * in-memory cache and loads misses from NetappDAO. create, update and delete clear that cache
 * before writing. convertFromDTO builds the domain object and derives its version and a sysinfo
 * property map from the additional_info entry of the stored properties. convertToDTO loads the
 * stored row for an object that has an id and overwrites its fields. The site methods read SiteDAO
 * directly and turn a missing or non-numeric site id into NetappSiteDoesNotExistException.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDefaultSiteDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSiteDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.persistence.dto.SiteDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NetappStore {

  private static final Logger logger = LoggerFactory.getLogger(NetappStore.class);

  /**
   * Prefix of every key in the map built by getNodeProperties, as in sysinfoOsversion.
   */
  private static final String SYSINFO = "sysinfo";

  /**
   * Holds the DTOs loaded by readFromDB(String), keyed by record id. Access is guarded by this
   * object's monitor through the synchronized helpers, and each create, update and delete empties
   * it.
   */
  private Map<Long, NetappDTO> cache = new HashMap<>();

  @Autowired
  private NetappDAO netappDAO;

  @Autowired
  private SiteDAO siteDAO;

  @Autowired
  private EnumMessageSource logMessages;

  private static final Locale LOCALE = XSBEnv.getLogLocale();

  @Autowired
  private AuthorizationLib authorizationLib;

  /**
   * Clears the cache and inserts a new row; convertToDTO starts from a blank DTO when the id is
   * null. It then rereads the row by the returned id, so the result carries the generated id and
   * the record lands in the cache.
   */
  public Netapp create(Netapp netapp) {
    resetCache();

    NetappDTO dto = convertToDTO(netapp);
    Long id = netappDAO.create(dto);

    return read(id.toString());
  }

  /**
   * convertToDTO loads the stored row by id without the cache, so an id with no record raises
   * NetappDoesNotExistException before any write. Every field, the properties JSON included, is
   * then replaced from the argument.
   */
  public void update(Netapp netapp) {
    resetCache();

    NetappDTO dto = convertToDTO(netapp);
    netappDAO.update(dto);
  }

  /**
   * Served from the cache when present. A non-numeric id fails in Long.parseLong with
   * NumberFormatException.
   */
  public Netapp read(String id) {
    NetappDTO dto = readFromDB(id);
    return convertFromDTO(dto);
  }

  /**
   * A missing record surfaces as NetappDoesNotExistException with a message such as "id (7)". A
   * non-numeric id throws NumberFormatException, which is not caught here.
   */
  public void delete(String id) {
    resetCache();
    try {
      netappDAO.delete(Long.parseLong(id));
    } catch (XSBRecordDoesNotExistException e) {
      String msg = "id (" + id + ")";
      NetappDoesNotExistException ex = new NetappDoesNotExistException(msg, e);
      throw ex;
    }
  }

  /**
   * Reads every row straight from the DAO, bypassing the cache. A null siteId keeps all rows;
   * otherwise only rows whose site id equals it exactly are kept.
   */
  public List<Netapp> listAll(String siteId) {
    List<Netapp> netapps = new ArrayList<>();
    List<NetappDTO> dtos = netappDAO.listAll();
    for (NetappDTO dto : dtos) {
      if (siteId != null && !siteId.equals(dto.getSiteId())) {
        continue;
      }
      Netapp netapp = convertFromDTO(dto);
      netapps.add(netapp);
    }
    return netapps;
  }

  /**
   * Returns the x.y or x.y.z part of the last "Release x.y[.z]" match in the "OS Version" entry of
   * additional_info, or null when the map, the entry or any match is absent. For "Release 9.1.2
   * build" the result is 9.1.2. For "Release 9.3P2" it is 9.3, because the optional third part
   * needs a dot.
   */
  private String getOsVersion(NetappDTO dto) {

    Map<String, String> properties = (Map<String, String>) dto.retrievePropertiesAsObject()
                                                              .getProperty("additional_info");
    String osVersion = null;

    if (properties == null) {
      return osVersion;
    }

    String osVersionStr = properties.get("OS Version");

    if (osVersionStr == null) {
      return osVersion;
    }

    String regexVersion = "Release ((?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<release>[0-9]+))?)";

    Pattern pattern = Pattern.compile(regexVersion);
    Matcher matcher = pattern.matcher(osVersionStr);

    // Each find overwrites osVersion, so when there are several matches the last one wins.
    while (matcher.find()) {
      osVersion = matcher.group(1);

    }

    return osVersion;
  }

  /**
   * Returns an empty ResourceProperties when the object has no id or the stored JSON is null or
   * empty. Otherwise it deserializes the JSON of the cached or freshly loaded DTO.
   */
  public ResourceProperties getPropertiesAsObject(Netapp netapp) {
    String netappId = netapp.getId();
    if (netappId != null) {
      NetappDTO dto = readFromDB(netappId);
      String properties = dto.getProperties();
      if (properties != null && properties.length() != 0) {
        return ResourceProperties.deserializeFromJSONString(properties);
      }
    }
    return new ResourceProperties();
  }

  /**
   * Does nothing for an object without an id. The DTO written back is the cached instance, or
   * becomes cached, so later reads see the new JSON without a cache reset.
   */
  public void setPropertiesAsObject(Netapp netapp,
                                    ResourceProperties resProps) {
    String netappId = netapp.getId();
    if (netappId != null) {
      NetappDTO dto = readFromDB(netappId);
      String properties = resProps.serializeAsJSON();
      dto.setProperties(properties);
      netappDAO.update(dto);
    }
  }

  /**
   * The lookup, load and insert run under one lock, so concurrent misses for the same id cannot
   * interleave with resetCache.
   */
  private synchronized NetappDTO readFromDB(String id) {
    Long longId = Long.parseLong(id);
    if (cache.containsKey(longId)) {
      return cache.get(longId);
    }
    NetappDTO dto = readFromDB(longId);
    addCache(dto);
    return dto;
  }

  /**
   * Uncached load that turns the DAO's missing-record exception into NetappDoesNotExistException.
   * convertToDTO uses it so that writes start from the stored row.
   */
  private NetappDTO readFromDB(Long id) {
    NetappDTO dto = null;
    try {
      dto = netappDAO.read(id);
      return dto;
    } catch (XSBRecordDoesNotExistException e) {
      String msg = "id (" + id.toString() + ")";
      NetappDoesNotExistException ex = new NetappDoesNotExistException(msg, e);
      throw ex;
    }

  }

  /**
   * Both the version and the properties map are derived from additional_info, and the raw JSON is
   * also kept as propertiesJson.
   */
  private Netapp convertFromDTO(NetappDTO dto) {
    Netapp netapp = new Netapp();
    netapp.setComment(dto.getComment());
    netapp.setHostAddress(dto.getHostAddress());
    netapp.setId(String.valueOf(dto.getId()));
    netapp.setName(dto.getName());
    netapp.setPortNumber(dto.getPortNumber());
    netapp.setSslConnection(dto.isSSLConnection());
    netapp.setType(dto.getType());
    netapp.setUser(dto.getUser());
    netapp.setSiteId(dto.getSiteId());
    netapp.setVersion(getOsVersion(dto));
    Map<String, Object> properties = getNodeProperties(dto);
    netapp.setProperties(properties);
    netapp.setUniqueId(dto.getHostId());
    netapp.setPropertiesJson(dto.getProperties());

    return netapp;
  }

  private NetappDTO convertToDTO(Netapp netapp) {
    NetappDTO dto;
    if (netapp.getId() == null) {
      dto = new NetappDTO();
    } else {
      dto = readFromDB(Long.valueOf(Long.parseLong(netapp.getId())));
    }

    dto.setName(netapp.getName());
    dto.setHostAddress(netapp.getHostAddress());
    dto.setType(netapp.getType());
    dto.setComment(netapp.getComment());
    dto.setPortNumber(netapp.getPortNumber());
    dto.setSSLConnection(netapp.getSslConnection());
    dto.setUser(netapp.getUser());
    dto.setHostId(netapp.getUniqueId());
    // Overwrites the stored properties JSON with whatever the object carries, null included.
    dto.setProperties(netapp.getPropertiesJson());
    dto.setSiteId(netapp.getSiteId());

    return dto;
  }

  /**
   * Turns each additional_info entry into a Clazz under a camel-cased key. Characters other than
   * ASCII letters and digits are dropped, the rest is lowercased, and the first letter is
   * uppercased after the prefix, so "OS Version" becomes sysinfoOsversion. Keys that clean to the
   * same string collide, and the later entry in iteration order replaces the earlier one.
   */
  private Map<String, Object> getNodeProperties(NetappDTO dto) {

    Map<String, Object> map = new HashMap<>();

    Map<String, String> resProps = (Map<String, String>) dto.retrievePropertiesAsObject()
                                                            .getProperty("additional_info");
    if (resProps != null) {
      for (Map.Entry<String, String> entry : resProps.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();

        String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "")
                               .toLowerCase(Locale.ENGLISH);
        // substring(0, 1) needs at least one ASCII letter or digit left in the key.
        String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1)
                                                    .toUpperCase(Locale.ENGLISH);
        Clazz sysinfo = new Clazz();
        sysinfo.key = key;
        sysinfo.value = value;

        map.put(SYSINFO + keyCleanedFirstCharUpper + keyCleaned.substring(1), sysinfo);
      }
    }

    return map;
  }



  /**
   * Value type of the getNodeProperties map, keeping the original key next to its value and
   * exposing both through bean getters and setters.
   */
  static class Clazz {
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
   * Only checks that the site exists. A null, non-numeric or unknown id becomes
   * NetappSiteDoesNotExistException, with the site id as its parameter.
   */
  public void verifySite(String siteId) {
    try {

      siteDAO.read(Long.parseLong(siteId));

    } catch (XSBRecordDoesNotExistException | NumberFormatException e) {

      NetappSiteDoesNotExistException ex =
          new NetappSiteDoesNotExistException(e.getMessage(), e);
      ex.setParams(new String[] {siteId});
      throw ex;

    }
  }

  /**
   * Uses the same error mapping as verifySite, but also returns the site's name.
   */
  public String getSiteName(String siteId) {
    try {

      SiteDTO site = siteDAO.read(Long.parseLong(siteId));
      return site.getSiteName();

    } catch (XSBRecordDoesNotExistException | NumberFormatException e) {

      NetappSiteDoesNotExistException ex =
          new NetappSiteDoesNotExistException(e.getMessage(), e);
      ex.setParams(new String[] {siteId});
      throw ex;

    }
  }

  /**
   * Returns the id of the first site, in DAO order, whose default flag is Boolean TRUE. A null
   * flag counts as not default, and finding no match throws
   * NetappDefaultSiteDoesNotExistException.
   */
  public String getDefaultSiteId() {
    List<SiteDTO> dtos = siteDAO.listAll();
    for (SiteDTO dto : dtos) {
      if ((dto.getDefaultSite() != null) && (dto.getDefaultSite())) {
        return String.valueOf(dto.getId());
      }
    }
    throw new NetappDefaultSiteDoesNotExistException("");
  }


  private synchronized void resetCache() {
    cache.clear();
  }

  private synchronized void addCache(NetappDTO dto) {
    cache.put(dto.getId(), dto);
  }

}
