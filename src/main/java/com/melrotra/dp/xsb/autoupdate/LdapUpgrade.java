/*
 * Copies LDAP entries from the SQL product config into the LDAP store once, and records completion
 * in the global config. The copy maps each LDAP-typed config's properties onto a new LdapDTO and
 * inserts it under the default tenant. The copy reports through the shared copyFailed field, which
 * upgradeLdap reads after the copy to decide whether to set the migrated flag.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.LdapDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.ProductConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;

import java.util.List;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LdapUpgrade extends AbstractAutoUpdateStep {

	private static final Logger logger = LoggerFactory.getLogger(LdapUpgrade.class);

	@Autowired
	private LdapDAO ldapDAO;

	@Autowired
	private ProductConfigDAO productConfigDAO;

	/**
	 * Reset at the start of each copy and set by any failed insert; upgradeLdap reads it right
	 * after the copy returns.
	 */
	private boolean copyFailed;

	private void copyLdapsToMongodb() {
		logger.info("Copying Product Config LDAP from SQL to MONGO");
		copyFailed = false;
		if (productConfigDAO != null) {
			List<ProductConfigDTO> pList = productConfigDAO.listAll();
			// With no product configs or no LDAP DAO nothing is copied, copyFailed stays false,
			// and the migration is still marked done.
			if (ldapDAO != null && pList.size() > 0) {

				for (ProductConfigDTO p : pList) {
					// Only configs whose type string equals the LDAP enum name are copied; all
					// other types are passed over.
					if (p.getProductConfigType().toString().equals(ProductConfigDTO.ProductConfigType.LDAP.name())) {

						p.setCfgProps(p.getConfiguration().toString());
						LdapDTO dto = new LdapDTO();
						// Each absent property leaves the matching DTO field unset rather than
						// failing.
						if (p.getProperty("name") != null) {
							dto.setName(p.getProperty("name").toString());
						}

						if (p.getProperty("connection") != null) {
							dto.setConnection(p.getProperty("connection").toString());
						}

						if (p.getProperty("host") != null) {
							dto.setHost(p.getProperty("host").toString());
						}

						if (p.getProperty("port") != null) {
							dto.setPort(p.getProperty("port").toString());
						}

						if (p.getProperty("bind DN") != null) {
							dto.setBindDn(p.getProperty("bind DN").toString());
						}

						if (p.getProperty("bind DN password") != null) {
							dto.setBindDnPassword(p.getProperty("bind DN password").toString());
						}

						if (p.getProperty("base DN") != null) {
							dto.setBaseDn(p.getProperty("base DN").toString());
						}

						if (p.getProperty("ENC_SALT") != null) {
							dto.setEncSalt(p.getProperty("ENC_SALT").toString());
						}

						if (p.getProperty("ENC_IV") != null) {
							dto.setEncIv(p.getProperty("ENC_IV").toString());
						}

						if (p.getProperty("ENC_PSSWD") != null) {
							dto.setEncPassword(p.getProperty("ENC_PSSWD").toString());
						}

						if (p.getProperty("PROP_ENCRYPTED") != null) {
							// Only a case-insensitive "true" turns encryption on, so "TRUE" gives
							// true while "yes" or a missing value gives false.
							if (p.getProperty("PROP_ENCRYPTED").toString().equalsIgnoreCase("true")) {
								dto.setPropEncrypted(true);
							} else
								dto.setPropEncrypted(false);
						} else
							dto.setPropEncrypted(false);

						// The ssl flag follows the same rule as PROP_ENCRYPTED.
						if (p.getProperty("ssl") != null) {
							if (p.getProperty("ssl").toString().equalsIgnoreCase("true"))
								dto.setSsl(true);
							else
								dto.setSsl(false);
						} else
							dto.setSsl(false);

						if (p.getProperty("user mapping") != null) {
							// The mapping is parsed as JSON; a missing rdn or filter key becomes
							// an empty string, but with no user mapping at all both fields stay
							// unset.
							JSONObject user = (JSONObject) JSONSerializer.toJSON(p.getProperty("user mapping"));
							if (user != null) {
								if (user.containsKey("rdn"))
									dto.setUserRdn((String) user.get("rdn"));
								else
									dto.setUserRdn("");
								if (user.containsKey("filter"))
									dto.setUserFilter((String) user.get("filter"));
								else
									dto.setUserFilter("");
							}
						}

						if (p.getProperty("group mapping") != null) {
							JSONObject group = (JSONObject) JSONSerializer.toJSON(p.getProperty("group mapping"));
							// A missing grouprdn key gives an empty string; with no group mapping
							// property the field stays unset.
							if (group != null && group.containsKey("grouprdn"))
								dto.setGroupRdn((String) group.get("grouprdn"));
							else
								dto.setGroupRdn("");

						}

						dto.setUuid("default"); // do not change uuid to null

						if (p.getProductConfigId() != null) {
							// The id is carried over only when it is positive; a null or zero id
							// leaves the DTO without one.
							if (p.getProductConfigId() > 0) // reuse product config id
                            {
                                dto.setId(p.getProductConfigId());
                            }
						}

						boolean okToAdd = true;

						// An entry without both host and port is skipped silently and does not set
						// copyFailed, so it will not be retried.
						if (dto.getHost() == null || dto.getHost().length() < 1)
							okToAdd = false;

						if (dto.getPort() == null || dto.getPort().length() < 1)
							okToAdd = false;

						if (okToAdd) {
							// A failed insert is logged as an error, recorded, and the loop moves on
							// to the next config.
							try {
								// Every copied entry is placed under the default tenant.
								dto.setTenantId(TenantDTO.DEFAULT_TENANT_ID);
								ldapDAO.addLdap(dto);
							} catch (Exception e) {
								copyFailed = true;
								logger.error("Failed to copy Product Config LDAP (" + dto.getName()
										+ " from SQL to mongodb.", e);
							}
						}
					}
				}
			}
		}
	}

	private void upgradeLdap() {
		logger.info("Checking if Ldap in Product Config need to be migrated from SQL to MONGO...");

		GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
		// Once the flag is set, later runs skip the copy entirely, so duplicates are not inserted.
		if (globalConfig.productConfigLdapUpgraded() == true) {
			logger.info("Ldap in Product Config records are already migrated from SQL to MONGO");
		} else {
			copyLdapsToMongodb();
			// The flag is set even when entries were skipped, but not when an insert failed, so
			// a later run retries the copy.
			if (copyFailed) {
				logger.error("Ldap in Product Config migration incomplete; it will be retried on the next run");
				return;
			}
			globalConfig.setProductConfigLdapUpgraded(true);
			productConfigDAO.updateGlobalConfig(globalConfig);
		}
	}

	@Override
	public void executeStep() {
		// The whole step is the one-time LDAP migration.
		upgradeLdap();
	}

}
