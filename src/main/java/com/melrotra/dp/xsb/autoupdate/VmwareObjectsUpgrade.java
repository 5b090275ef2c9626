/*
 * Rewrites VMware datastore primary keys in the vmware and recovery catalogs from an older form (a
 * dot, then a later star) to the value StringUtils.hexEncode gives, and rewrites the datastore
 * keys held by VDisks and VMs to match. upgrade runs the work only while a global config flag is
 * unset, and sets that flag only when no step recorded an error, so a failed run is repeated on
 * the next call. The work opens the Association catalog and both catalog providers, then handles
 * datastores, VDisks and VMs in that order, each across four collections: vmware or recovery, base
 * copies or versions. Datastores are read in pages of QUERY_MAX_COUNT. Each old-form datastore is
 * either rewritten with its PathToID association entry moved, merged or deleted, or removed when a
 * record with its new key already exists. Counters, catalog handles and the error flag are
 * instance fields shared by all of these methods.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.mongodb.DuplicateKeyException;
import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring makes one shared instance by default, so the counter, handle and error fields below
 * persist across calls to upgrade.
 */
@Component
public class VmwareObjectsUpgrade {
    private static final Logger logger = LoggerFactory.getLogger(VmwareObjectsUpgrade.class);

    /**
     * Name passed to CatalogManager to get the catalog that stores PathToID records.
     */
    private static final String ASSOC_CATALOG_NAME = "Association";
    /**
     * Page size for every catalog query here; a page shorter than this ends the loop. For example,
     * 2050 records are read as 1024, 1024 and 2; exactly 2048 needs a third query that returns 0.
     */
    private static final int QUERY_MAX_COUNT = 1024;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private ProductConfigDAO productConfigDAO;
    
    /**
     * Set by any failing step and read once by upgrade to decide whether to persist the flag;
     * nothing in this class clears it, so once set it stays set for the life of the bean.
     */
    private boolean hasErrors = false;
    
    @Autowired
    private CatalogManager catalogManager;
    
    /**
     * Filled by createCatalogProvider and used for every PathToID lookup, update and delete.
     */
    private CatalogOperations assocCatalogOp = null;
    /**
     * Used when hlo is true; recoveryCatalogProvider below is used when it is false.
     */
    private DTOCatalogProvider vmwareCatalogProvider;
    private DTOCatalogProvider recoveryCatalogProvider;
    
    /**
     * Reset at the start of each object kind and summed over its four collections; used only in
     * the summary log lines.
     */
    private int totalUpdated = 0;
    private int totalRemoved = 0;
    /**
     * Reset at the start of each collection. For datastores, oneCollectionRemoved also sets the
     * offset of the next page.
     */
    private int oneCollectionUpdated = 0;
    private int oneCollectionRemoved = 0;
    
    /**
     * Entry point. It reads the global config, skips everything if datastores are already marked
     * upgraded, runs the conversion, and persists the marker only after an error-free run.
     */
    public void upgrade() {
        logger.info("Checking if VMware objects need to be upgraded...");

        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if (globalConfig.vmwareDatastoreUpgraded()) {
            logger.info("VMware objects are already upgraded");
            return;
        }

        updateVmwareObjects();

        // Leaving the flag unset makes the next call repeat the whole pass. Records that were
        // already converted no longer match the old-key form, so they are skipped then.
        if (hasErrors) {
            logger.warn("Some error happened during upgrade of VMware objects");
            return;
        }
        
        logger.info("VMware objects upgraded");

        // The same GlobalConfigDTO read at the start is changed and written back, so only the
        // marker field is changed here.
        globalConfig.setVmwareDatastoreUpgraded(true);
        productConfigDAO.updateGlobalConfig(globalConfig);
    }

    /**
     * createCatalogProvider must run first, because all three passes use the handles it fills.
     */
    private void updateVmwareObjects() {
        createCatalogProvider();
        
        // When any handle is missing, no records are touched. Each failure path in
        // createCatalogProvider sets hasErrors, which keeps upgrade from marking the work done.
        if (assocCatalogOp == null ||
                vmwareCatalogProvider == null ||
                recoveryCatalogProvider == null) {
            return;
        }
        
        // Datastores go first. VDisks and VMs then get their stored datastore keys converted with
        // the same createNewPk, so their references equal the new datastore keys.
        updateVmwareDatastores();
        updateVmwareVDisks();
        updateVmwareVMs();
    }
    
    /**
     * Runs the datastore pass over all four collections and logs totals summed across them.
     */
    private void updateVmwareDatastores() {
        totalRemoved = 0;
        totalUpdated = 0;
        
        // The order is vmware base, vmware versions, recovery base, recovery versions; each call
        // resets the per-collection counters itself.
        updateVmwareDatastores(true, true);
        updateVmwareDatastores(true, false);
        updateVmwareDatastores(false, true);
        updateVmwareDatastores(false, false);
        
        logger.info("updateVmwareDatastores: " + totalUpdated + " datastore(s) updated, " + totalRemoved + " datastore(s) removed");
    }

    /**
     * Same four-collection sweep for VDisks. totalRemoved is reset here, but the VDisk path never
     * removes records.
     */
    private void updateVmwareVDisks() {
        totalRemoved = 0;
        totalUpdated = 0;
        
        updateVmwareVDisks(true, true);
        updateVmwareVDisks(true, false);
        updateVmwareVDisks(false, true);
        updateVmwareVDisks(false, false);
        
        logger.info("updateVmwareVDisks: " + totalUpdated + " VDisk(s) updated");
    }

    /**
     * Same four-collection sweep for VMs; VMs are only updated, never removed.
     */
    private void updateVmwareVMs() {
        totalRemoved = 0;
        totalUpdated = 0;
        
        updateVmwareVMs(true, true);
        updateVmwareVMs(true, false);
        updateVmwareVMs(false, true);
        updateVmwareVMs(false, false);
        
        logger.info("updateVmwareVMs: " + totalUpdated + " VM(s) updated");
    }

    /**
     * Fills assocCatalogOp and both providers, stopping at the first failure with hasErrors set.
     * The providers are fetched in order, so a failed vmware connect leaves
     * recoveryCatalogProvider unset.
     */
    private void createCatalogProvider() {
        try {
            if (catalogManager == null) {
                hasErrors = true;
                logger.error("catalogManager is null");
                return;
            }
            // XSBRecordDoesNotExistException from this lookup is the only failure the first try
            // block reports.
            assocCatalogOp = catalogManager.getCatalogProvider(ASSOC_CATALOG_NAME);
        } catch (XSBRecordDoesNotExistException e) {
            hasErrors = true;
            logger.error("Failed to get CatalogOperations for " + ASSOC_CATALOG_NAME);
            return;
        }
        try {
            // Any exception from getCatalog or connect falls to the generic catch below, which
            // also sets hasErrors.
            vmwareCatalogProvider = catalogFactory.getCatalog("vmware", null).connect(null);
            if (vmwareCatalogProvider == null) {
                hasErrors = true;
                logger.error("Failed to get vmwareCatalogProvider");
                return;
            }
            recoveryCatalogProvider = catalogFactory.getCatalog("recovery", null).connect(null);
            if (recoveryCatalogProvider == null) {
                hasErrors = true;
                logger.error("Failed to get recoveryCatalogProvider");
                return;
            }
        } catch (Exception e) {
            hasErrors = true;
            logger.error("Failed to get catalog provider: " + e.getMessage());
            logger.info("", e);
            return;
        }
    }

    /**
     * Maps the two flags to a provider and a collection selector: hlo picks vmware or recovery,
     * and base picks BASEONLY or VERSIONONLY.
     */
    private void updateVmwareDatastores(boolean hlo, boolean base) {
        logger.debug("updateVmwareDatastores: hlo: " + hlo + ", base: " + base);
        
        DTOCatalogProvider catalogProvider = (hlo ? vmwareCatalogProvider : recoveryCatalogProvider);
        String copyType = (base ? FilterCriteria.CollectionCriteria.BASEONLY.name() :
            FilterCriteria.CollectionCriteria.VERSIONONLY.name()); 

        updateVmwareDatastores(catalogProvider, copyType, hlo, base);
    }

    /**
     * Pages through one datastore collection and converts each old-key record. Removals shift the
     * later records forward, so the next offset is records read minus records removed. For
     * example, if the first page of 1024 loses 10 records, the next query skips 1014. The loop
     * ends on a short page; a query exception sets hasErrors and leaves the rest of the collection
     * for the next run.
     */
    void updateVmwareDatastores(DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        Map<String, VsphereDatastore> dsMap = null;
        // Only base collections get a snapshot of existing keys; for versions, dsMap stays null
        // and clashes surface as DuplicateKeyException instead.
        if (base) {
            dsMap = getDataStoreMap(catalogProvider, copyType, hlo, base);
        }
        
        oneCollectionRemoved = 0;
        oneCollectionUpdated = 0;
        int skipCount = 0;
        int dataCount = QUERY_MAX_COUNT;
        long datastoreCount = 0;
        try {
            List<VsphereDatastore> datastores;
            do {
                logger.debug("Query datastore: skipCount: " + skipCount + ", dataCount: " + dataCount);
                // Reads the next page of up to dataCount records from the collection chosen by
                // copyType.
                datastores = catalogProvider.query(new VsphereDatastore(), null, null, skipCount, dataCount, copyType);
                logger.debug("Query datastore: count of datastores: " + datastores.size());
                if (datastores.size() > 0) {
                    updateDatastores(datastores, dsMap, catalogProvider, copyType, hlo, base);
                    datastoreCount += datastores.size();
                }
                
                // A full page may mean more records remain, so the loop continues; a partial or
                // empty page is the last one.
                if (datastores.size() < QUERY_MAX_COUNT) {
                    break;
                }
            
                // Removed records free their places, so the next page starts after the kept ones.
                skipCount = (int) (datastoreCount - oneCollectionRemoved);
            } while(true);
        } catch(Exception e) {
            hasErrors = true;
            logger.error("Failed to query VsphereDatastore, hlo: " + hlo + ", base: " + base + ", skipCount: " + skipCount + ": " + e.getMessage());
            logger.info("", e);
        }
        
        logger.info("updateVmwareDatastores: count of VsphereDatastore: " + datastoreCount + ", " +
            oneCollectionUpdated + " datastore(s) updated, " +
            oneCollectionRemoved + " datastore(s) removed, hlo: " + hlo + ", base: " + base);

    }
    
    /**
     * Builds a primary-key-to-record map of the whole collection before any changes, using plain
     * offsets because nothing is changed during this read. updateDatastore uses it to find whether
     * a record with a converted key already exists.
     */
    private Map<String, VsphereDatastore> getDataStoreMap(DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        Map<String, VsphereDatastore> result = new HashMap<String, VsphereDatastore>();
        
        int skipCount = 0;
        int dataCount = QUERY_MAX_COUNT;
        try {
            List<VsphereDatastore> datastores;
            do {
                logger.debug("Query datastore: skipCount: " + skipCount + ", dataCount: " + dataCount);
                datastores = catalogProvider.query(new VsphereDatastore(), null, null, skipCount, dataCount, copyType);
                logger.debug("Query datastore: count of datastores: " + datastores.size());
                if (datastores.size() > 0) {
                    for (VsphereDatastore datastore : datastores) {
                        try {
                            // If two records share a pk, the later one replaces the earlier in the
                            // map.
                            result.put(datastore.getPrimaryKey(), datastore);
                        } catch(Exception e) {
                            logger.warn("Failed to put datastore to map, pk: " + datastore.getPrimaryKey());
                        }
                    }
                }
                
                if (datastores.size() < QUERY_MAX_COUNT) {
                    break;
                }
            
                skipCount += QUERY_MAX_COUNT;
            } while(true);
        } catch(Exception e) {
            // On a query failure, the map built so far is returned, so later lookups may miss
            // records; hasErrors still blocks the completion flag.
            hasErrors = true;
            logger.error("Failed to query VsphereDatastore, hlo: " + hlo + ", base: " + base + ", skipCount: " + skipCount + ": " + e.getMessage());
            logger.info("", e);
        }
        
        return result;
    }

    /**
     * Converts old-form keys. Keys that are neither old-form nor all hex digits are only logged,
     * and already converted keys pass silently.
     */
    private void updateDatastores(List<VsphereDatastore> datastoreList, Map<String, VsphereDatastore> dsMap,
            DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        for (VsphereDatastore datastore : datastoreList) {
            if (isOldDatastorePk(datastore.getPrimaryKey())) {
                updateOrRemoveDatastore(datastore, dsMap, catalogProvider, copyType, hlo, base);
            } else {
                if (!isHexString(datastore.getPrimaryKey())) {
                    logger.warn("Datastore has invalid pk: uuid: " + datastore.getUUID() + 
                        ", pk: " + datastore.getPrimaryKey() + 
                        ", hlo: " + hlo + ", base: " + base);
                }
            }
        }
    }

    /**
     * A failure other than DuplicateKeyException sets hasErrors and leaves the record as it was,
     * so the next run tries it again.
     */
    private void updateOrRemoveDatastore(VsphereDatastore datastore,
            Map<String, VsphereDatastore> dsMap, DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        // If updating the old datastore fails with a DuplicateKeyException,
        // the old datastore is removed instead.
        
        try {
            updateDatastore(datastore, dsMap, catalogProvider, copyType, hlo, base);
        } catch(DuplicateKeyException e1) {
            logger.info("DuplicateKeyException thrown when updating datatore with uuid " + datastore.getUUID() +
                ", pk: " + datastore.getPrimaryKey() + ", hlo: " + hlo + ", base: " + base);
            // The clash means the new key is already taken, so the old record is dropped instead
            // of being rewritten.
            removeDatastore(datastore, catalogProvider, copyType, hlo, base);
        } catch(Exception e) {
            hasErrors = true;
            logger.info("Failed to update datatore with uuid " + datastore.getUUID() +
                ", pk: " + datastore.getPrimaryKey() + ", hlo: " + hlo + ", base: " + base + ": " + e.getMessage());
            logger.info("", e);
        }
    }

    /**
     * Deletes one datastore by its _id in the given collection. Incrementing oneCollectionRemoved
     * here is what moves the paging offset back.
     */
    private void removeDatastore(VsphereDatastore datastore, DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        try {
            logger.debug("Remove datastore: _id: " + datastore.getUUID() + ", pk: " + datastore.getPrimaryKey() + ", hlo: " + hlo + ", base: " + base);
            String jsonFilterData = getUuidFilter(datastore.getUUID());
            catalogProvider.delete(new VsphereDatastore(), jsonFilterData, copyType);
            oneCollectionRemoved++;
            totalRemoved++;
            logger.debug("Removed datastore: _id: " + datastore.getUUID() + ", pk: " + datastore.getPrimaryKey() + ", hlo: " + hlo + ", base: " + base);
        } catch(Exception e) {
            hasErrors = true;
            logger.info("Failed to remove datatore with uuid " + datastore.getUUID() +
                ", pk: " + datastore.getPrimaryKey() + ", hlo: " + hlo + ", base: " + base + ": " + e.getMessage());
            logger.info("", e);
        }
    }

    /**
     * A null pk is false. An empty string has no characters to reject, so it counts as hex.
     */
    private boolean isHexString(String datastorePk) {
        if (datastorePk == null) {
            return false;
        }
        
        char[] chars = datastorePk.toCharArray();
        for(char c : chars) {
            if (!isHexChar(c)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Accepts 0-9 and a-f in either case.
     */
    private boolean isHexChar(char c) {
        return (('0' <= c && '9' >= c) ||
            ('a' <= c && 'f' >= c) ||
            ('A' <= c && 'F' >= c));
    }

    /**
     * Examples: "a.b*c" is old form; "a.b*" is not because the star is last; ".b*c" is not because
     * the dot is first; "a*b.c" is not because no star follows the dot.
     */
    private boolean isOldDatastorePk(String datastorePk) {
        if (datastorePk == null) {
            return false;
        }
        
        // Old pk: a '.' after the first character, followed later by a '*' that is not the last character
        
        int index=datastorePk.indexOf('.');
        if (index <= 0) {
            return false;
        }
        
        // The star search starts just past the first dot, so a star before the dot does not count.
        index=datastorePk.indexOf('*', index+1);
        if (index < 0) {
            return false;
        }
        
        if (index == (datastorePk.length()-1)) {
            return false;
        }
        
        return true;
    }

    /**
     * Converts one datastore key. It may drop the record in favour of an existing one, move its
     * PathToID entry to the new key, or merge it into an existing PathToID, and then writes the
     * new pk by _id. Catalog exceptions from the final update propagate, so the caller can turn a
     * duplicate key into a removal.
     */
    private void updateDatastore(VsphereDatastore datastore,
            Map<String, VsphereDatastore> dsMap, DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        
        // The same input always gives the same new key, which is what lets the map lookup and the
        // PathToID suffix checks match.
        String newPk = createNewPk(datastore.getPrimaryKey());
        
        if (base && dsMap != null) {
            // Remove old datastore if a datastore with the new pk already exists.
            
            VsphereDatastore newDs = dsMap.get(newPk);
            // A record with the converted key already exists in this base collection, so the old
            // one is deleted and nothing is rewritten.
            if (newDs != null) {
                logger.debug("Datastore with pk " + newPk + " already exists, remove old datastore with pk " +
                    datastore.getPrimaryKey() + ", hlo: " + hlo + ", base: " + base);
                removeDatastore(datastore, catalogProvider, copyType, hlo, base);
                // The old PathToID is deleted only when it is not the one the surviving record
                // uses. For example, old rbacPathId 7 with survivor 9 or null removes 7, while 7
                // and 7 keep it.
                if (datastore.getRbacPathId() != null &&
                    (newDs.getRbacPathId() == null ||
                    datastore.getRbacPathId().longValue() != newDs.getRbacPathId().longValue())) {
                    removePathID(datastore.getRbacPathId());
                }
                return;
            }
        }
        
        // Only pk is always rewritten; rbacPathId is added only when the datastore is merged into
        // an existing PathToID.
        Map<String, Object> updateData = new HashMap<String, Object>();
        updateData.put("pk", newPk);
        
        String newPathIDmsg = "";
        if (assocCatalogOp != null) {
            // The association entry is found through the datastore's numeric rbacPathId. A null id
            // gives null and only a warning, and the pk update still goes ahead.
            PathToID oldPathID = getPathID(datastore.getRbacPathId());
            PathToID newPathID = null;
            if (oldPathID != null) {
                // A PathToID pk already ending in the new key means an earlier run moved it, so it
                // is left alone.
                if (oldPathID.getPrimaryKey().endsWith(newPk)) {
                    logger.debug("PathID " + oldPathID.getPathID() + " already updated");
                } else {
                    // Returns null when the PathToID pk does not end with the old datastore pk;
                    // then the association is left unchanged while the datastore is still
                    // rewritten.
                    String newPathIDPk = createNewPathIDPK(oldPathID.getPrimaryKey(), datastore.getPrimaryKey(), newPk); 
                    if (newPathIDPk != null) {
                        // A PathToID already under the target pk means two entries would collide,
                        // so the old one is deleted and the datastore is pointed at the existing
                        // one.
                        newPathID = getPathID(newPathIDPk);
                        if (newPathID != null) {
                            // Point datastore to newPathID by replacing original rbacPathId of old datastore with newPathID.getPathID()
                            //
                            // Then remove old PathToID
                            removePathID(oldPathID);
                            // Used only to add the new id to the debug log lines.
                            newPathIDmsg = ", new rbacPathId: " + newPathID.getPathID();
                            updateData.put("rbacPathId", newPathID.getPathID());
                        } else {
                            // Arguments fill childPk with the datastore's new key and pk with the
                            // new PathToID key, despite the parameter names in updatePathID.
                            updatePathID(oldPathID, newPk, newPathIDPk);
                        }
                    }
                }
            } else {
                logger.warn("PathToID doesn't exist, datastore pk: " + datastore.getPrimaryKey() +
                    ", rbacPathId: " + datastore.getRbacPathId() + ", hlo: " + hlo + ", base: " + base);
            }
        }
        
        logger.debug("Update datastore: _id: " + datastore.getUUID() + ", pk: " + datastore.getPrimaryKey() + ", newPk: " + newPk +
            newPathIDmsg + ", hlo: " + hlo + ", base: " + base);
        // Records are matched by _id rather than by pk, because the pk is the field being changed.
        String jsonFilterData = getUuidFilter(datastore.getUUID());
        catalogProvider.update(new VsphereDatastore(), jsonFilterData, updateData, copyType);
        oneCollectionUpdated++;
        totalUpdated++;
        logger.debug("Updated datastore: _id: " + datastore.getUUID() + ", pk: " + datastore.getPrimaryKey() + ", newPk: " + newPk +
            newPathIDmsg + ", hlo: " + hlo + ", base: " + base);
    }

    /**
     * Swaps the trailing datastore key in a PathToID pk for the new key. For example, "pre-a.b*c"
     * with datastore pk "a.b*c" and new key "NEW" gives "pre-NEW". A null input, or a PathToID pk
     * that does not end with the datastore pk, gives null.
     */
    private String createNewPathIDPK(String pathIdPrimaryKey, String dataStorePrimaryKey, String newPk) {
        String result = null;
        if (pathIdPrimaryKey == null || dataStorePrimaryKey == null) {
            return null;
        }
        
        if (pathIdPrimaryKey.endsWith(dataStorePrimaryKey)) {
            result = pathIdPrimaryKey.substring(0, (pathIdPrimaryKey.length() - dataStorePrimaryKey.length())) +
                newPk;
            logger.debug("createNewPathIDPK: pathIdPrimaryKey: " + pathIdPrimaryKey +
                ", dataStorePrimaryKey:" + dataStorePrimaryKey + ", newPk: " + newPk +
                ", result: " + result);
        } else {
            logger.warn("createNewPathIDPK: pathIdPrimaryKey: " + pathIdPrimaryKey + " and dataStorePrimaryKey:" +
                dataStorePrimaryKey + " don't match.");
        }
        
        return result;
    }

    /**
     * Looks up a PathToID by numeric pathID. It returns null for a null id or for no match, and
     * a query error is thrown on.
     */
    private PathToID getPathID(Long pathId) {
        if (pathId == null) {
            return null;
        }
        
        FilterCriteria filterCriteria = new FilterCriteria();
        filterCriteria.add("pathID", FilterCriteria.FilterOp.EQUAL, new Object[]{pathId});
        
        return queryPathToID(filterCriteria);
    } 
    
    /**
     * Looks up a PathToID by its string pk; a null pk or no match gives null, and query errors
     * propagate.
     */
    private PathToID getPathID(String pk) {
        if (pk == null) {
            return null;
        }
        
        FilterCriteria filterCriteria = new FilterCriteria();
        filterCriteria.add("pk", FilterCriteria.FilterOp.EQUAL, new Object[]{pk});
        
        return queryPathToID(filterCriteria);
    }
    
    /**
     * Only the first match is used. A query error is logged and thrown on, so that
     * updateOrRemoveDatastore sets hasErrors and leaves the datastore as it is for the next run.
     */
    private PathToID queryPathToID(FilterCriteria filterCriteria) {
        try {
            // Offset 0 and count 1 return at most one record even when several match.
            List<PathToID> objResult = (List<PathToID>) assocCatalogOp.query(new PathToID(), filterCriteria, 0, 1);
            if (objResult != null && objResult.size() > 0) {
                return objResult.get(0);
            }
        } catch(Exception e) {
            logger.error("Failed to query PathToID: " + e.getMessage());
            logger.info("", e);
            throw e;
        }
        return null;
    }

    /**
     * Rewrites childPk and pk of one PathToID selected by its _id. A failure is logged and sets
     * hasErrors, and is not thrown.
     */
    private void updatePathID(PathToID pathToID, String datastorePk, String newPk) {
        if (pathToID == null) {
            return;
        }
        try {
            FilterCriteria filterCriteria = new FilterCriteria();
            filterCriteria.add("_id", FilterCriteria.FilterOp.EQUAL, new Object[]{pathToID.getUUID()});
            
            Map<String, Object> updateData = new HashMap<String, Object>();
            updateData.put("childPk", datastorePk);
            updateData.put("pk", newPk);
            
            logger.debug("Update PathToID with pathID " + pathToID.getPathID() + ", childPk: " + datastorePk + ", pk: " + newPk);
            
            assocCatalogOp.update(pathToID, filterCriteria, updateData);
            
            logger.debug("Updated PathToID with pathID " + pathToID.getPathID() + ", childPk: " + datastorePk + ", pk: " + newPk);
        } catch(Exception e) {
            hasErrors = true;
            logger.error("Failed to update PathToID with pathID " + pathToID.getPathID() +
                ", childPk: " + datastorePk + ", pk: " + newPk + ": " + e.getMessage());
            logger.info("", e);
        }
    }

    /**
     * Builds an "_id" equality filter string for the DTO catalog update and delete calls.
     */
    private String getUuidFilter(String uuid) {
        List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("_id", "=", uuid);
        return ApiFilterUtils.getFilterString(filterSpec);
    }

    /**
     * Deletes PathToID records matching a numeric pathID. A null id does nothing, and a failure is
     * only logged without setting hasErrors, so it does not hold back the completion flag.
     */
    private void removePathID(Long rbacPathId) {
        if (rbacPathId == null) {
            return;
        }
        
        try {
            FilterCriteria filterCriteria = new FilterCriteria();
            filterCriteria.add("pathID", FilterCriteria.FilterOp.EQUAL, new Object[]{rbacPathId});
            
            logger.debug("Remove PathToID with pathID " + rbacPathId);
            
            assocCatalogOp.delete(new PathToID(), filterCriteria);
            
            logger.debug("Removed PathToID with pathID " + rbacPathId);
        } catch (Exception e) {
            logger.error("Failed to remove PathToID with pathID " + rbacPathId + ": " + e.getMessage());
            logger.info("", e);
        }
    }

    /**
     * Deletes one PathToID by its _id. As in the numeric variant, failures are logged but do not
     * set hasErrors.
     */
    private void removePathID(PathToID oldPathID) {
        if (oldPathID == null) {
            return;
        }
        
        try {
            FilterCriteria filterCriteria = new FilterCriteria();
            filterCriteria.add("_id", FilterCriteria.FilterOp.EQUAL, new Object[]{oldPathID.getUUID()});
            
            logger.debug("Remove PathToID with pathID " + oldPathID.getPathID());
            
            assocCatalogOp.delete(new PathToID(), filterCriteria);
            
            logger.debug("Removed PathToID with pathID " + oldPathID.getPathID());
        } catch (Exception e) {
            logger.error("Failed to remove PathToID with pathID " + oldPathID.getPathID() +
                ": " + e.getMessage());
            logger.info("", e);
        }
    }

    /**
     * The single conversion used for datastores, VDisks and VMs, so all three hold the same new
     * value for a given old key.
     */
    private String createNewPk(String datastorePk) {
        return StringUtils.hexEncode(datastorePk);
    }

    /**
     * Picks the provider and collection for the VDisk pass, as for datastores.
     */
    private void updateVmwareVDisks(boolean hlo, boolean base) {
        logger.debug("updateVmwareVDisks: hlo: " + hlo + ", base: " + base);
        
        DTOCatalogProvider catalogProvider = (hlo ? vmwareCatalogProvider : recoveryCatalogProvider);
        String copyType = (base ? FilterCriteria.CollectionCriteria.BASEONLY.name() :
            FilterCriteria.CollectionCriteria.VERSIONONLY.name()); 

        updateVmwareVDisks(catalogProvider, copyType, hlo, base);
    }

    /**
     * Pages through one VDisk collection. VDisks are only updated, never deleted, so the offset
     * advances by a full page each time.
     */
    private void updateVmwareVDisks(DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        oneCollectionRemoved = 0;
        oneCollectionUpdated = 0;
        int skipCount = 0;
        int dataCount = QUERY_MAX_COUNT;
        long vdiskCount = 0;
        try {
            List<VsphereVDisk> vdisks;
            do {
                logger.debug("Query VDisk: skipCount: " + skipCount + ", dataCount: " + dataCount);
                vdisks = catalogProvider.query(new VsphereVDisk(), null, null, skipCount, dataCount, copyType);
                logger.debug("Query VDisk: count of VDisks: " + vdisks.size());
                if (vdisks.size() > 0) {
                    updateVDisks(vdisks, catalogProvider, copyType, hlo, base);
                    vdiskCount += vdisks.size();
                }
                
                if (vdisks.size() < QUERY_MAX_COUNT) {
                    break;
                }
            
                skipCount += QUERY_MAX_COUNT;
            } while(true);
        } catch(Exception e) {
            hasErrors = true;
            logger.error("Failed to query VsphereVDisk, hlo: " + hlo + ", base: " + base + ", skipCount: " + skipCount + ": " + e.getMessage());
            logger.info("", e);
        }
        
        logger.info("updateVmwareVDisks: count of VsphereVDisk: " + vdiskCount + ", " +
            oneCollectionUpdated + " VDisk(s) updated, hlo: " + hlo + ", base: " + base);

    }

    private void updateVDisks(List<VsphereVDisk> vdiskList,
            DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        for (VsphereVDisk vdisk : vdiskList) {
            // Only the VDisk's datastore reference is checked, not its own pk.
            if (isOldDatastorePk(vdisk.getDataStorePrimaryKey())) {
                updateVDisk(vdisk, catalogProvider, copyType, hlo, base);
            } else {
                // A null reference is allowed without a warning; only a non-null, non-hex,
                // non-old-form value is logged.
                if (vdisk.getDataStorePrimaryKey() != null && !isHexString(vdisk.getDataStorePrimaryKey())) {
                    logger.warn("VDisk has invalid dataStorePk: uuid: " + vdisk.getUUID() + 
                        ", pk: " + vdisk.getPrimaryKey() +
                        ", dataStorePk: " + vdisk.getDataStorePrimaryKey() + 
                        ", hlo: " + hlo + ", base: " + base);
                }
            }
        }
    }

    /**
     * Writes the converted datastore key into one VDisk by _id. A failure sets hasErrors and
     * leaves the record for the next run.
     */
    private void updateVDisk(VsphereVDisk vdisk,
            DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {

        String newDsPk = createNewPk(vdisk.getDataStorePrimaryKey());
        
        try {
            logger.debug("Update VDisk: _id: " + vdisk.getUUID() +
                ", pk: " + vdisk.getPrimaryKey() + ", new dataStorePk: " + newDsPk + ", hlo: " + hlo + ", base: " + base);
            String jsonFilterData = getUuidFilter(vdisk.getUUID());
            
            Map<String, Object> updateData = new HashMap<String, Object>();
            updateData.put("dataStorePk", newDsPk);
            catalogProvider.update(new VsphereVDisk(), jsonFilterData, updateData, copyType);
            oneCollectionUpdated++;
            totalUpdated++;
            logger.debug("Updated VDisk: _id: " + vdisk.getUUID() +
                ", pk: " + vdisk.getPrimaryKey() + ", new dataStorePk: " + newDsPk + ", hlo: " + hlo + ", base: " + base);
        } catch(Exception e) {
            hasErrors = true;
            logger.error("Failed to update VDisk: _id: " + vdisk.getUUID() +
                ", pk: " + vdisk.getPrimaryKey() + ", new dataStorePk: " + newDsPk + ", hlo: " + hlo + ", base: " + base);
            logger.info("", e);
        }
    }

    /**
     * Picks the provider and collection for the VM pass, as for datastores.
     */
    private void updateVmwareVMs(boolean hlo, boolean base) {
        logger.debug("updateVmwareVMs: hlo: " + hlo + ", base: " + base);
        
        DTOCatalogProvider catalogProvider = (hlo ? vmwareCatalogProvider : recoveryCatalogProvider);
        String copyType = (base ? FilterCriteria.CollectionCriteria.BASEONLY.name() :
            FilterCriteria.CollectionCriteria.VERSIONONLY.name()); 

        updateVmwareVMs(catalogProvider, copyType, hlo, base);
    }

    /**
     * Pages through one VM collection with full-page offsets, because VMs are only updated.
     */
    private void updateVmwareVMs(DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        oneCollectionRemoved = 0;
        oneCollectionUpdated = 0;
        int skipCount = 0;
        int dataCount = QUERY_MAX_COUNT;
        long vmCount = 0;
        try {
            List<VsphereVM> vms;
            do {
                logger.debug("Query VM: skipCount: " + skipCount + ", dataCount: " + dataCount);
                vms = catalogProvider.query(new VsphereVM(), null, null, skipCount, dataCount, copyType);
                logger.debug("Query VM: count of VMs: " + vms.size());
                if (vms.size() > 0) {
                    updateVMs(vms, catalogProvider, copyType, hlo, base);
                    vmCount += vms.size();
                }
                
                if (vms.size() < QUERY_MAX_COUNT) {
                    break;
                }
            
                skipCount += QUERY_MAX_COUNT;
            } while(true);
        } catch(Exception e) {
            hasErrors = true;
            logger.error("Failed to query VsphereVM, hlo: " + hlo + ", base: " + base + ", skipCount: " + skipCount + ": " + e.getMessage());
            logger.info("", e);
        }
        
        logger.info("updateVmwareVMs: count of VsphereVM: " + vmCount + ", " +
            oneCollectionUpdated + " VM(s) updated, hlo: " + hlo + ", base: " + base);

    }

    private void updateVMs(List<VsphereVM> vmList,
            DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {
        for (VsphereVM vm : vmList) {
            // One old-form key anywhere in the array triggers a rewrite of the whole array.
            if (hasOldDatastorePk(vm.getDataStorePks())) {
                updateVM(vm, catalogProvider, copyType, hlo, base);
            } else {
                // Null entries are skipped; a warning needs at least one non-null, non-hex entry.
                if (vm.getDataStorePks() != null && hasNonHexString(vm.getDataStorePks())) {
                    logger.warn("VM has invalid dataStorePk: uuid: " + vm.getUUID() + 
                        ", pk: " + vm.getPrimaryKey() +
                        ", dataStorePks: " + printStringArray(vm.getDataStorePks()) + 
                        ", hlo: " + hlo + ", base: " + base);
                }
            }
        }
    }

    /**
     * Formats an array for logs as "[a,b]". A null or empty array gives "[]", and null entries
     * appear as "null".
     */
    private String printStringArray(String[] strings) {
        if (strings == null || strings.length == 0) {
            return "[]";
        }
        
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        
        boolean first = true;
        for(String pk : strings) {
            if (!first) {
                buf.append(",");
            }
            first = false;
            buf.append(pk);
        }
        
        buf.append("]");
        
        return buf.toString();
    }

    private boolean hasNonHexString(String[] dataStorePks) {
        if (dataStorePks == null) {
            return false;
        }
        for(String pk : dataStorePks) {
            if (pk == null) {
                continue;
            }
            if (!isHexString(pk)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one entry is old form; null entries never match.
     */
    private boolean hasOldDatastorePk(String[] dataStorePks) {
        if (dataStorePks == null) {
            return false;
        }
        
        for(String pk : dataStorePks) {
            if (isOldDatastorePk(pk)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Replaces the VM's whole dataStorePks array by _id. A failure sets hasErrors and leaves the
     * VM for the next run.
     */
    private void updateVM(VsphereVM vm, DTOCatalogProvider catalogProvider, String copyType, boolean hlo, boolean base) {

        String[] newDsPks = createNewPks(vm.getDataStorePks());
        
        try {
            logger.debug("Update VM: _id: " + vm.getUUID() +
                ", pk: " + vm.getPrimaryKey() + ", new dataStorePk: " + printStringArray(newDsPks) + ", hlo: " + hlo + ", base: " + base);
            String jsonFilterData = getUuidFilter(vm.getUUID());
            
            Map<String, Object> updateData = new HashMap<String, Object>();
            updateData.put("dataStorePks", newDsPks);
            catalogProvider.update(new VsphereVM(), jsonFilterData, updateData, copyType);
            oneCollectionUpdated++;
            totalUpdated++;
            logger.debug("Updated VM: _id: " + vm.getUUID() +
                ", pk: " + vm.getPrimaryKey() + ", new dataStorePk: " + printStringArray(newDsPks) + ", hlo: " + hlo + ", base: " + base);
        } catch(Exception e) {
            hasErrors = true;
            logger.error("Failed to update VM: _id: " + vm.getUUID() +
                ", pk: " + vm.getPrimaryKey() + ", new dataStorePk: " + printStringArray(newDsPks) + ", hlo: " + hlo + ", base: " + base);
            logger.info("", e);
        }
    }

    /**
     * Needs a non-null array, which holds here because callers first pass hasOldDatastorePk. Keys
     * keep their positions: only old-form keys are converted and others, including nulls, are
     * copied. For example, ["a.b*c", "abcd"] becomes [hexEncode("a.b*c"), "abcd"].
     */
    private String[] createNewPks(String[] dataStorePks) {
        String[] result = new String[dataStorePks.length];
        int index = 0;
        
        for(String pk : dataStorePks) {
            if (isOldDatastorePk(pk)) {
                result[index] = createNewPk(pk);
            } else {
                result[index] = pk;
            }
            index++;
        }
        
        return result;
    }
}
