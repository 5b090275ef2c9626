/*
 * Imports the license file from the filesystem into the config database as a single record, only
 * when the file exists and no license record is stored yet. Any exception is logged and swallowed,
 * so this step never stops the sequence it runs in.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.LicenseFileDAO;
import com.melrotra.dp.xsb.persistence.dto.LicenseFileDTO;
import com.melrotra.dp.xsb.service.license.LicenseClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseUpgrade extends AbstractAutoUpdateStep
{

    @Autowired
    private LicenseClient       licenseClient;
    @Autowired
    private LicenseFileDAO           licenseFileDAO;
    private static final Logger logger = LoggerFactory.getLogger(LicenseUpgrade.class);

    @Override
    public void executeStep()
    {
        try
        {
            logger.info("Checking if license upgrade is required...");
            // Without a license file on disk there is nothing to import.
            if (licenseClient.isLicenseFileInFilesystem() == false)
                return;

            String licenseFilePath = licenseClient.getLicenseFilepath();
            List<LicenseFileDTO> licenseFiles = licenseFileDAO.listAll();
            // Any stored license record, whatever its content, means the import already happened,
            // so it runs at most once.
            if (licenseFiles.size() > 0)
            {
                logger.info("License already present in config database.");
                return;
            }

            File licenseFile = new File(licenseFilePath);
            InputStream licenseStream = new FileInputStream(licenseFile);
            // The DTO holds only fixed metadata; the license content comes from the stream.
            licenseFileDAO.create(createLicenseFileDTO(), licenseStream);
        }
        catch (Exception excp)
        {
            // Errors, including a missing file, are only logged at info level.
            String message = excp.toString();
            logger.info("Caught exception while upgrading license " + message);
        }
    }

    /**
     * Builds the same fixed type, comment and name each time, stamped with the current time.
     */
    private LicenseFileDTO createLicenseFileDTO()
    {
        LicenseFileDTO dto = new LicenseFileDTO();
        dto.setLastUpdated(new Date());
        dto.setType("License:SPP");
        dto.setComment("SPP License.");
        dto.setName("ECX.lic");
        return dto;
    }
}
