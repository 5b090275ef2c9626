package com.melrotra.dp.xsb.service.reports.birt.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.reports.ReportProperties;
import com.melrotra.dp.xsb.service.reports.ReportsService;
import com.melrotra.dp.xsb.service.reports.ReportsServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the reports service bean and keeps the report catalog in step. Legacy records are
 * migrated into it, and the canned reports listed in a JSON file are installed when absent.
 */
@Component
public class ReportsServiceFactoryImpl extends XSBServiceFactoryImpl<ReportsService> implements ReportsServiceFactory
{

    private static final Logger logger = LoggerFactory.getLogger(ReportsServiceFactoryImpl.class);

    private static final String REPORTS_SERVICE_BEANID = "reportsService";

    private static final String BIRT = "BIRT";

    private static final String INCLUDED_REPORTS_JSON_PATH = "repository/usr/com.melrotra.dp.xsb.service.reports.includedreports.json";

    /**
     * Bean shape of one entry in the included-reports JSON file. The field names are the JSON
     * keys.
     */
    public static class IncludedReport {

        String name;

        String category;

        String designdoc;

        String description;

        String displayname;

        Long entityId;

        boolean exportable;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getDesigndoc() {
            return designdoc;
        }

        public void setDesigndoc(String designdoc) {
            this.designdoc = designdoc;
        }

        public boolean isExportable() {
            return exportable;
        }

        public void setExportable(boolean exportable) {
            this.exportable = exportable;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDisplayname() {
            return displayname;
        }

        public void setDisplayname(String displayname) {
            this.displayname = displayname;
        }

        public Long getEntityId() {
            return entityId;
        }

        public void setEntityId(Long entityId) {
            this.entityId = entityId;
        }
    }

    public void init() {

    }

    private static final String CREATE_MESSAGE = "Create report: %s (id = %s)";

    private static final String CREATE_FAILED_MESSAGE = "Failed to create report: %s (id = %s)";

    private static final String INSERT_MESSAGE = "Insert report: %s (id = %s)";

    private static final String DELETE_MESSAGE = "Delete report: %s (id = %s)";

    private static final String UPDATE_MESSAGE = "Update report: %s (id = %s)";

    private static final String CHILD_UPDATE_MESSAGE = "Update child report with parent id = %s: %s (id = %s)";

    private static final String ACL_UPDATE_MESSAGE = "Report Permission set: %s (id = %s)";

    private static final String ACL_UPDATE_FAILED_MESSAGE = "Report Permission set failed: %s";

    private static final String ID_COLLISION = "Processing report id/name collision with inserting report, id = %s , name = %s";

    private static final String RELOCATED_RECORD_NAME = "%s_%s";

    @Override
    public void update(List<ReportDTO> migrationList) {
        boolean cannedReportsUpdate = false;
        // A null or empty list skips migration, but the canned-report check below still runs.
        if (null != migrationList && !migrationList.isEmpty()) {
            try {

                logger.info("Migrating existing report records.");
                migrateReports(migrationList, logger);
            } catch (Exception e) {
                logger.error("Failed to perform report catalog migration: " + e.getMessage());
            }
        }
        // Each stage has its own catch, so a migration failure does not prevent canned reports
        // from being installed.
        try {
            logger.info("Checking and updating canned reports.");
            cannedReportsUpdate = updateCannedReports();
        } catch (Exception e) {
            logger.error("Failed to perform report update of canned reports: " + e.getMessage());
        }
    }

    /**
     * Utilize the @reportDAO to migrate the records in the @migrationList to
     * the catalog. This method is ensured to execute serially allowing no
     * record collisions as result.
     * @param migrationList
     * @param logger
     */
    private synchronized void migrateReports(List<ReportDTO> migrationList, Logger logger) {
        // The catalog snapshot is read once and is not refreshed. Each migrated entry is checked
        // only against the records present before the loop, not against entries inserted earlier
        // in this same run.
        List<ReportDTO> reportList = reportDAO.listAll();
        for (ReportDTO dto : migrationList) {
            ReportDTO nameCol = findCollisionByName(dto, reportList);
            ReportDTO idCol = findCollisionById(dto, reportList);
            if (null == nameCol && null == idCol) {
                logger.info(String.format(INSERT_MESSAGE, dto.getReportName(), dto.getId()));
                reportDAO.insert(dto);
            } else {
                logger.info(String.format(ID_COLLISION, dto.getId(), dto.getName()));
                // The name collision is resolved before the id collision. When one existing record
                // collides on both, it is the same object from reportList, so it is renamed first
                // and then re-created under a new id with the renamed value.
                resolveNameCollision(nameCol, reportDAO, logger);
                resolveIdCollision(idCol, reportList, reportDAO, logger);
                logger.info(String.format(INSERT_MESSAGE, dto.getReportName(), dto.getId()));
                reportDAO.insert(dto);
            }
        }
    }

    /**
     * Either the (@ReportDAO) record doesn't exist currently in the catalog OR the collision was due to persistence of
     * the report catalog json migration stage. @collidedDTO is ensured to exist currently
     * in the (@ReportDAO) @ReportDB. NOTE: any child entries will need to also be
     * migrated subject to root @ParentReportId of the one being migrated.
     * If this entry has children, then the children will
     * be updated to reflect the new catalog record id.
     * @param collidedDTO
     * @param reportList
     * @param reportDAO
     * @param logger
     */
    private static void resolveIdCollision(ReportDTO collidedDTO, List<ReportDTO> reportList, ReportDAO reportDAO,
            Logger logger) {
        if (null == collidedDTO) {
            return;
        }
        // Children are matched on the old id, so they must be collected before the record is
        // deleted and re-created under a new one.
        List<ReportDTO> children = findChildren(collidedDTO, reportList);
        logger.info(String.format(DELETE_MESSAGE, collidedDTO.getName(), collidedDTO.getId()));
        reportDAO.delete(collidedDTO.getId());
        // Re-creating the deleted record frees its old id for the incoming DTO. The store assigns
        // the new id, and the children are re-pointed to it below.
        Long newId = reportDAO.create(collidedDTO);
        logger.info(String.format(CREATE_MESSAGE, collidedDTO.getName(), newId));
        updateChildren(children, newId, reportDAO);
    }

    /**
     * Updating the ParentReportId of the given children
     * @param children
     * @param newParentId
     * @param reportDAO
     */
    private static void updateChildren(List<ReportDTO> children, Long newParentId, ReportDAO reportDAO) {
        // Each child is written individually with its new parent id. An empty list writes nothing.
        for (ReportDTO childDTO : children) {
            logger.info(String.format(CHILD_UPDATE_MESSAGE, newParentId, childDTO.getName(), childDTO.getId()));
            childDTO.setParentReportId(newParentId);
            reportDAO.update(childDTO);
        }
    }

    /**
     * Find a list of children corresponding to @inDTO.
     * @param inDTO
     * @param reportList
     * @return
     */
    private static List<ReportDTO> findChildren(ReportDTO inDTO, List<ReportDTO> reportList) {
        List<ReportDTO> retVal = new ArrayList<ReportDTO>();
        for (ReportDTO dto : reportList) {
            // inDTO must have a non-null id, or this throws NullPointerException. Children are the
            // records whose parent id equals it.
            if (inDTO.getId().equals(dto.getParentReportId())) {
                retVal.add(dto);
            }
        }
        return retVal;
    }

    /**
     * Changes the record name to name + "_" + timestamp and utilize @dao
     * to update with the name modified.
     * @param collidedDTO
     * @param dao
     * @param loger
     */
    private static void resolveNameCollision(ReportDTO collidedDTO, ReportDAO dao, Logger loger) {
        if (null == collidedDTO) {
            return;
        }
        // Produces "<name>_<epoch millis>", for example "Sales" becomes "Sales_1234567890123". The
        // timestamp keeps the relocated record from taking the incoming name.
        collidedDTO.setReportName(String.format(RELOCATED_RECORD_NAME, collidedDTO.getName(), System.currentTimeMillis()));
        logger.info(String.format(UPDATE_MESSAGE, collidedDTO.getName(), collidedDTO.getId()));
        dao.update(collidedDTO);
    }

    private String includedReportsJsonPath;

    private ReportDAO reportDAO;

    /**
     * Install the canned reports that are missing from the catalog.
     * @return true if any canned report was installed
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    private synchronized boolean updateCannedReports() throws JsonParseException, JsonMappingException, IOException {
        List<ReportDTO> reportList = reportDAO.listAll();
        // The fallback is a relative path, resolved against the process working directory.
        List<ReportDTO> includedReportList = getIncludedReports(includedReportsJsonPath != null ? includedReportsJsonPath
                : INCLUDED_REPORTS_JSON_PATH);
        return catalogCannedReportMaintenance(reportList, includedReportList, reportDAO, logger);
    }

    /**
     * Retrieve a list of report DTOs for the included reports
     * from the corresponding json file.
     * @return
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    private static List<ReportDTO> getIncludedReports(String includedReportsJsonPath) throws JsonParseException,
            JsonMappingException, IOException {
        File f = new File(includedReportsJsonPath);
        // A missing file aborts only the canned-report stage. update() catches and logs it after
        // migration has already run.
        if (!f.exists()) {
            throw new IOException("File does not exist: " + includedReportsJsonPath);
        }
        IncludedReport[] includedReports = new IncludedReport[0];
        List<ReportDTO> retVal = new ArrayList<ReportDTO>();
        ObjectMapper mapper = new ObjectMapper();
        // Expects a JSON array of objects whose keys match IncludedReport's properties. With
        // ObjectMapper defaults, an unknown key fails the whole read. An empty array yields an
        // empty list, so nothing is installed.
        includedReports = mapper.readValue(f, IncludedReport[].class);
        for (IncludedReport includedReport : includedReports) {
            retVal.add(createCannedReportDTO(includedReport.getName(), includedReport.getCategory(),
                    includedReport.getDesigndoc(),
                    new ReportProperties(includedReport.isExportable()), includedReport.getDescription(),
                    includedReport.getDisplayname(), includedReport.getEntityId()));
        }
        return retVal;
    }

    /**
     * Compare and install the list of canned reports if these do not
     * already exist. NOTE: canned reports are not looked up by
     * name since the name can be modified by a user. The check
     * for existence is made via design doc file name.
     * @param existingReportList
     * @param includedReportList
     * @param dao
     * @param logger
     * @return
     */
    private static boolean catalogCannedReportMaintenance(List<ReportDTO> existingReportList, List<ReportDTO> includedReportList, ReportDAO dao,
            Logger logger) {
        boolean changed = false;
        for (ReportDTO dto : includedReportList) {
            // Every included report is checked, even after one has been created, so the loop does
            // not stop at the first change.
            if (createIfNotExist(dto, existingReportList, dao, logger)) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Populate and return a BIRT report DTO initialized with the given values
     * @param reportName
     * @param designDocName
     * @return
     */
    private static ReportDTO createCannedReportDTO(String reportName, String category, String designDocName, ReportProperties reportProperties, String description, String displayName, Long entityId) {
        ReportDTO retVal = new ReportDTO();
        retVal.setReportName(reportName);
        retVal.setType(BIRT);
        retVal.setDescription(description);
        retVal.setDisplayName(displayName);
        retVal.setCategory(category);
        retVal.setDesignDocName(designDocName);
        // Without an entityId the DTO keeps whatever id ReportDTO starts with.
        if(entityId != null){
            retVal.setId(entityId);
        }
        // Only a true export option is copied. Otherwise the flag is left as ReportDTO sets it.
        if (reportProperties.isExportOption()) {
            retVal.setIsExportable(true);
        }
        return retVal;
    }

    private static boolean createIfNotExist(ReportDTO dto, List<ReportDTO> reportList, ReportDAO reportDAO, Logger logger) {
        // Canned reports are keyed by design doc name. An included entry with a null design doc
        // never matches, because existsReport skips null names, so it is attempted on every run.
        if (!existsReport(dto.getDesignDocName(), reportList)) { //comparing names will not work. Comparing names is  tricky since it can change.
            Long id = null;
            try {
                //pass the id because specific id is required for this one.
                id = reportDAO.create(dto, dto.getId());
                logger.info(String.format(CREATE_MESSAGE, dto.getName(), id));
            } catch (Exception ex) {
                logger.info(String.format(CREATE_FAILED_MESSAGE, dto.getName(), id));
            }
            return true;
        }
        return false;
    }

    /**
     * Returns boolean true if a record with a matching @designDoc exists.
     * @param designDoc
     * @param reportList
     * @return
     */
    private static boolean existsReport(String designDoc, List<ReportDTO> reportList) {
        for (ReportDTO dto : reportList) {
            if (null != dto.getDesignDocName() && dto.getDesignDocName().equals(designDoc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Given @reportList and the @targetDTO to find, returns
     * the record with same id if exists, null otherwise.
     * @param targetDTO
     * @param reportList
     * @return
     */
    private static ReportDTO findCollisionById(ReportDTO targetDTO, List<ReportDTO> reportList) {
        for (ReportDTO dto : reportList) {
            // targetDTO must have a non-null id. The first match is returned.
            if (targetDTO.getId().equals(dto.getId())) {
                return dto;
            }
        }
        return null;
    }

    /**
     * Given @reportList and the @targetDTO to find, returns
     * the record with same name if exists, null otherwise.
     * @param targetDTO
     * @param reportList
     * @return
     */
    private static ReportDTO findCollisionByName(ReportDTO targetDTO, List<ReportDTO> reportList) {
        for (ReportDTO dto : reportList) {
            // targetDTO must have a non-null name. Only the first record with that name is
            // returned, so only one name collision is resolved per entry.
            if (targetDTO.getName().equals(dto.getName())) {
                return dto;
            }
        }
        return null;
    }

    @Override
    protected String getBeanID() {
        return REPORTS_SERVICE_BEANID;
    }

    public String getIncludedReportsJsonPath() {
        return includedReportsJsonPath;
    }

    public void setIncludedReportsJsonPath(String includedReportsJsonPath) {
        this.includedReportsJsonPath = includedReportsJsonPath;
    }

    public ReportDAO getReportDAO() {
        return reportDAO;
    }

    @Autowired
    public void setReportDAO(ReportDAO reportDAO) {
        this.reportDAO = reportDAO;
    }
}
