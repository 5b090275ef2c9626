/*
 * Manages site records. Each public method checks a permission through SiteRbac, reads or writes
 * SiteDTO rows through SiteDAO, and records the outcome with HttpAuditLogger using keys from
 * AuditLogMessages. Before create and update write a new default, they clear the default flag on
 * the current default site, and they put it back if the DAO write then fails. Deletion is refused
 * for the default site and for a site with incoming USES edges in AssocLib, and the site's graph
 * vertex is removed after the row. Site and SiteDTO are mapped in both directions by convertToDTO
 * and convertFromDTO.
 */
package com.melrotra.dp.xsb.api.site.domain;

import com.melrotra.dp.xsb.resource.manager.throttle.ThrottleManager;
import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.Operation;
import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.association.Edge;
import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.api.site.exception.SiteCannotBeDeletedInUseException;
import com.melrotra.dp.xsb.api.site.exception.SiteDeleteDefaultException;
import com.melrotra.dp.xsb.api.site.exception.SiteDoesNotExistException;
import com.melrotra.dp.xsb.api.site.exception.SiteExistsException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordUpdateException;
import com.melrotra.dp.xsb.persistence.dto.SiteDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageCommonDTO;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Store controller for the Site Store
 */
@Component
public class SiteStore {
    private static final Logger logger = LoggerFactory.getLogger(SiteStore.class);

    @Autowired
    private SiteDAO siteDAO;

    @Autowired
    private StorageDAO storageDAO;

    /**
     * assertPermission is used where a denial must abort the call, and hasPermission is used where
     * get and getAll decide site by site.
     */
    @Autowired
    private SiteRbac rbac;

    /**
     * Association graph of "site" vertices: delete consults a site's incoming USES edges and
     * removes its vertex.
     */
    @Autowired
    private AssocLib assocLib;

    @Autowired
    private HttpAuditLogger auditLogger;
    
    /**
     * Used only by updateStorageThrottle.
     */
    @Autowired
    private ThrottleManager throttleManager;
    
    /**
     * Returns the new id as a string. The steps run in order: the permission check first, then the
     * default flag is moved, then the row is inserted, then ownership is granted on the id the DAO
     * returned.
     */
    public String create(Site site) {
        try {
            rbac.assertPermission("site.create");
        } catch (Exception e) {
            // The denial is audited with the requested name, and the original exception is
            // rethrown unchanged.
            auditLogger.logByKeyWithParameters(Operation.CREATE, AuditLogMessages.CREATE_FAILURE_NO_PERMISSION, new Object[] { site.getName() });
            throw e;
        }

        Long id = 0L;
        SiteDTO siteDTO = null;
        SiteDTO defaultSite = null;
        // Only an explicit TRUE moves the default; null or FALSE leaves the existing default in
        // place.
        if (site.getDefaultSite() != null && site.getDefaultSite() == true) {
            defaultSite = getDefault();
            deposeDefault(defaultSite);
        }
        try {
            siteDTO = convertToDTO(site);
            id = this.siteDAO.create(siteDTO);
            auditLogger.logByKeyWithParameters(
                    Operation.CREATE
                    , AuditLogMessages.CREATE_SUCCESS
                    , new Object[] { siteDTO.getSiteName() });
        } catch (XSBRecordAlreadyExistException | XSBDuplicateRecordException e) {
            // The insert failed after the old default was cleared, so its flag is written back to
            // TRUE before the duplicate is reported.
            if (defaultSite != null) {
                setDefault(defaultSite);
            }
            auditLogger.logByKeyWithParameters(
                    Operation.CREATE
                    , AuditLogMessages.CREATE_FAILURE_DUPLICATE
                    , new Object[] { site.getName() });
            throw new SiteExistsException(e);
        }
        try {
            // Runs only after a successful insert, on the generated id; a failure here is audited
            // as an ACTION and wrapped in XSBException.
            rbac.giveOwnershipPermissions(id);
        } catch (Exception e1) {
            auditLogger.logByKeyWithParameters(
                    Operation.ACTION
                    , AuditLogMessages.CREATE_FAILURE_GIVE_OWNERSHIP_PERMISSIONS
                    , new Object[] { site.getName() });
            throw new XSBException("There has been some problem in giving ownership permissions", e1);
        }

        return String.valueOf(id);
    }

    /**
     * Updates an existing site by id. convertToDTO reads the stored record, so fields it does not
     * copy keep their stored values. Storage throttles are then refreshed when the site carries
     * throttle data.
     */
    public void update(Site site) {
        try {
            rbac.assertPermission(Long.valueOf(site.getId()), "site.edit");
        } catch (Exception e) {
            auditLogger.logByKeyWithParameters(Operation.UPDATE, AuditLogMessages.UPDATE_FAILURE_NO_PERMISSION, new Object[] { site.getName() });
            throw e;
        }
        SiteDTO defaultSite = null;
        // A null flag skips both default checks. convertToDTO keeps the stored flag.
        if (site.getDefaultSite() != null) {
            defaultSite = getDefault();
            // TRUE clears the current default first. If this site is already the default, it is
            // cleared here and then set back to TRUE by convertToDTO, which gives the same end
            // state.
            if (site.getDefaultSite()) {
                defaultSite = getDefault();
                deposeDefault(defaultSite);
            } else if (defaultSite != null && site.getId().equals(String.valueOf(defaultSite.getId()))) {
                throw new SiteDeleteDefaultException("");
            }
        }
        SiteDTO siteDTO;
        try {
            siteDTO = convertToDTO(site);
            this.siteDAO.update(siteDTO);
            auditLogger.logByKeyWithParameters(Operation.UPDATE, AuditLogMessages.UPDATE_SUCCESS, new Object[] { site.getName() });
        } catch (XSBRecordDoesNotExistException | XSBRecordUpdateException e) {
            // After a TRUE request this restores the deposed default. After FALSE, defaultSite
            // still holds the current default, and TRUE is rewritten on a site that already had
            // it.
            if (defaultSite != null) {
                setDefault(defaultSite);
            }
            SiteDoesNotExistException siteException = new SiteDoesNotExistException(e);
            siteException.setParams(new String[] { site.getId() });
            throw siteException;
        }
        // The site row is already written at this point, so missing throttles only log an error
        // and do not fail the update.
        if (site.getThrottles() != null) {
            updateStorageThrottle(site);
        } else {
            logger.error(String.format("Throttle information is null for site %s(%s)", site.getName(), site.getId()));
        }
    }

	private void updateStorageThrottle(Site site) {

        // Only the site id reaches ThrottleManager; the throttle values on the Site object are not
        // passed here.
        throttleManager.updateBySiteId(site.getId());
	}

    public void delete(String siteId) {
        // Permission is checked outside the try, so a denial is not audited here and propagates as
        // thrown.
        this.rbac.assertPermission(Long.valueOf(siteId), "site.delete");

        try {
            // Validation runs before the read and the delete, so a default or in-use site is
            // rejected with nothing removed.
            validateSiteToBeDeleted(siteId);
            // The record is read before deletion so that the success audit can carry the site's
            // name.
            SiteDTO deleteSiteDTO = this.siteDAO.read(Long.parseLong(siteId));
            this.siteDAO.delete(Long.parseLong(siteId));
            auditLogger.logByKeyWithParameters(Operation.DELETE, AuditLogMessages.DELETE_SUCCESS, new Object[] { deleteSiteDTO.getSiteName() });
            // The graph vertex is removed only after the row delete and the success audit.
            assocLib.deleteVertex("site", siteId);
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            // A missing row surfaces as SiteDoesNotExistException carrying the raw id and is
            // audited as DELETE_FAILURE_NO_SITE.
            SiteDoesNotExistException siteException = new SiteDoesNotExistException(e);
            siteException.setParams(new String[] { siteId });
            auditLogger.logByKeyWithParameters(Operation.DELETE, AuditLogMessages.DELETE_FAILURE_NO_SITE, new Object[] { siteId });
            throw siteException;
        } catch (SiteCannotBeDeletedInUseException e) {
            auditLogger.logByKeyWithParameters(Operation.DELETE, AuditLogMessages.DELETE_FAILURE_SITE_IN_USE, new Object[] { siteId });
            throw e;
        } catch (SiteDeleteDefaultException e) {
            auditLogger.logByKey(Operation.DELETE, AuditLogMessages.DELETE_FAILURE_DEFAULT_SITE);
            throw e;
        }
    }

    /**
     * Throws SiteDeleteDefaultException for the current default and
     * SiteCannotBeDeletedInUseException when the site has any incoming USES edge; otherwise it
     * returns normally.
     */
    private void validateSiteToBeDeleted(String id) {
        SiteDTO defaultSite = getDefault();
        /*
         * We do not allow to delete default site without specifying default site beforehand
         */
        if (defaultSite != null && id.equals(String.valueOf(defaultSite.getId()))) {
            throw new SiteDeleteDefaultException("");
        }

        List<Edge> edges = this.assocLib.getIncomingEdges("site", id, "USES");

        if (!edges.isEmpty()) {
            // The out vertex of each edge is collected, storage profiles are relabelled "SLA", and
            // the vertices become the exception's params.
            Vertex[] vertices = edges.stream().map(Edge::getOutVertex).map(SiteStore::convertStorageProfileNames).toArray(Vertex[]::new);
            SiteCannotBeDeletedInUseException siteCannotbeDeletedInUseException = new SiteCannotBeDeletedInUseException();
            siteCannotbeDeletedInUseException.setParams(vertices);
            throw siteCannotbeDeletedInUseException;
        }
    }

    /**
     * Mutates the given vertex in place and returns it, relabelling only the type
     * "storageprofile"; other types and a null type pass through unchanged.
     */
    private static Vertex convertStorageProfileNames(Vertex associatedObj) {
        if (associatedObj.getType() != null && associatedObj.getType().equals("storageprofile")) {
            associatedObj.setType("SLA");
        }
        return associatedObj;
    }

    public static void main(String[] args) {
    }

    /**
     * Loads the record before the permission check, so a missing id reports
     * SiteDoesNotExistException even to a caller without rights; either site.view or
     * system.limitedview is enough.
     */
    public Site get(String siteId) {
        // A non-numeric id throws NumberFormatException here, before readFromDB could wrap it.
        Long id = Long.valueOf(siteId);
        SiteDTO siteDTO = readFromDB(siteId);

        if (!this.rbac.hasPermission(id, "site.view") && !this.rbac.hasPermission(id, "system.limitedview")) {
            auditLogger.logByKeyWithParameters(Operation.RETRIEVE, AuditLogMessages.RETRIEVE_FAILURE_NO_PERMISSION, new Object[] { siteDTO.getSiteName() });
            throw new XSBAuthorizationException();
        }
        return convertFromDTO(siteDTO);
    }

    public List<Site> getAll() {
        return getAll(null);
    }

    /**
     * A null hasStorage skips the storage filter. TRUE keeps only sites whose id appears in a
     * storage entry, and FALSE keeps only sites that appear in none; for example, with storage
     * entries for sites "1" and "3" and sites 1, 2, 3, TRUE gives 1 and 3 and FALSE gives 2.
     */
    public List<Site> getAll(Boolean hasStorage) {
        List<Site> sites = new ArrayList<>();
        List<SiteDTO> dtos = this.siteDAO.listAll();
        Set<String> siteIds = null;
        if (hasStorage != null) {
            // Loaded only when filtering, so siteIds stays null when hasStorage is null; the
            // condition below tests hasStorage before touching it.
            siteIds = getSiteIdsFromStorage();
        }
        for (SiteDTO dto : dtos) {

            // Because && binds tighter than ||, a site with storage type "awsebs" is skipped
            // whatever hasStorage is, null included.
            if (hasStorage != null && (hasStorage == true ? !siteIds.contains(dto.getSiteId().toString()) : siteIds.contains(dto.getSiteId().toString()))
                    || (dto.getStorageType() != null && dto.getStorageType().equals("awsebs")))
                continue;
            // Only sites the caller may view or limited-view are returned; the others are dropped
            // without an audit entry.
            if (this.rbac.hasPermission(dto.getId(), "site.view") || this.rbac.hasPermission(dto.getId(), "system.limitedview")) {
                sites.add(convertFromDTO(dto));
            }
        }
        return sites;

    }

    /**
     * Clears the default flag on the given record and writes it. A null record, meaning there is
     * no current default, is a no-op. A failed write becomes SiteDoesNotExistException carrying
     * the record id.
     */
    private void deposeDefault(SiteDTO siteDTO) {
        if (siteDTO == null) {
            return;
        }
        if (siteDTO.getDefaultSite() == null || siteDTO.getDefaultSite() == true) {
            siteDTO.setDefaultSite(Boolean.FALSE);
        }
        try {
            this.siteDAO.update(siteDTO);
        } catch (XSBRecordDoesNotExistException | XSBRecordUpdateException e) {
            SiteDoesNotExistException siteException = new SiteDoesNotExistException(e);
            siteException.setParams(new String[] { String.valueOf(siteDTO.getId()) });
            throw siteException;
        }
    }

    /**
     * Mirror of deposeDefault, used to restore the former default after a failed create or update;
     * after the null check it writes even when the flag was already TRUE.
     */
    private void setDefault(SiteDTO siteDTO) {
        if (siteDTO == null) {
            return;
        }
        if (siteDTO.getDefaultSite() == null || siteDTO.getDefaultSite() != true) {
            siteDTO.setDefaultSite(Boolean.TRUE);
        }
        try {
            this.siteDAO.update(siteDTO);
        } catch (XSBRecordDoesNotExistException | XSBRecordUpdateException e) {
            SiteDoesNotExistException siteException = new SiteDoesNotExistException(e);
            siteException.setParams(new String[] { String.valueOf(siteDTO.getId()) });
            throw siteException;
        }

    }

    /**
     * Loads every site on each call and returns the first whose flag is TRUE, or null when none
     * has it.
     */
    private SiteDTO getDefault() {
        List<SiteDTO> dtos = this.siteDAO.listAll();
        for (SiteDTO dto : dtos) {
            if (dto.getDefaultSite() != null && dto.getDefaultSite() == true) {
                return dto;
            }
        }
        return null;
    }

    /**
     * Read site object from DB
     */
    private SiteDTO readFromDB(String siteId) {
        // A missing row and a non-numeric id are both mapped to SiteDoesNotExistException carrying
        // the raw id string.
        SiteDTO siteDTO = null;
        try {
            siteDTO = this.siteDAO.read(Long.parseLong(siteId));
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            SiteDoesNotExistException siteException = new SiteDoesNotExistException(e);
            siteException.setParams(new String[] { siteId });
            throw siteException;
        }
        return siteDTO;
    }

    /**
     * A null id yields a fresh DTO for create. Otherwise the stored record is loaded and
     * overwritten, so fields not copied here, such as demo, keep their stored values. The five
     * copied fields are taken as given, null included.
     */
    private SiteDTO convertToDTO(Site site) {
        SiteDTO siteDTO;
        if (site.getId() == null) {
            siteDTO = new SiteDTO();
        } else {
            siteDTO = readFromDB(site.getId());
        }
        siteDTO.setName(site.getName());
        siteDTO.setDescription(site.getDescription());
        siteDTO.setThrottles(site.getThrottles());
        siteDTO.setLoadBalanceRatio(site.getLoadBalanceRatio());
        siteDTO.setStorageType(site.getStorageType());
        // A null flag keeps the stored value, or is stored as FALSE when there is none.
        if (site.getDefaultSite() == null) {
            if (siteDTO.getDefaultSite() == null) {
                siteDTO.setDefaultSite(Boolean.FALSE);
            }
        } else {
            siteDTO.setDefaultSite(site.getDefaultSite());
        }
        return siteDTO;
    }

    /**
     * Demo is copied only when it is set, and otherwise Site keeps its own initial value; a null
     * default flag reads as FALSE.
     */
    private Site convertFromDTO(SiteDTO siteDTO) {
        Site site = new Site();
        site.setDescription(siteDTO.getDescription());
        site.setId(String.valueOf(siteDTO.getId()));
        site.setName(siteDTO.getName());
        site.setThrottles(siteDTO.getThrottles());
        site.setLoadBalanceRatio(siteDTO.getLoadBalanceRatio());
        site.setStorageType(siteDTO.getStorageType());
        if (siteDTO.getDemo() != null) {
            site.setDemo(siteDTO.getDemo());
        }

        if (siteDTO.getDefaultSite() == null) {
            site.setDefaultSite(Boolean.FALSE);
        } else {
            site.setDefaultSite(siteDTO.getDefaultSite());
        }
        return site;
    }

    /**
     * get the site ids referenced by storage entries
     */

    private Set<String> getSiteIdsFromStorage() {

        // Collected into a set, so a site id referenced by several storage entries counts once;
        // getAll compares these ids as strings.
        List<StorageCommonDTO> storageDTOs = this.storageDAO.listAll();
        Set<String> siteIds = new HashSet<String>();
        storageDTOs.forEach(storageDTO -> siteIds.add(storageDTO.getSiteId()));

        return siteIds;
    }
}
