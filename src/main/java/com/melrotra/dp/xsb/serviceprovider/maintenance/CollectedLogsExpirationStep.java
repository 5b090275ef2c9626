/*
 * Deletes expired collected logs and returns the entries it removed. The VADP and storage log
 * parents hold subdirectories named by epoch milliseconds, and each one is deleted whole once its
 * age in whole days reaches the retention passed to the constructor. The access log directory
 * holds plain files instead, deleted when their modification time is older than a retention
 * preference that falls back to 30 days.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import com.melrotra.dp.xsb.log.retriever.storage.StorageLogLocation;
import com.melrotra.dp.xsb.log.retriever.vadp.VadpLogLocation;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.service.preference.util.PreferenceUtil;
import com.melrotra.dp.xsb.serviceprovider.maintenance.messages.LogMessages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectedLogsExpirationStep {

  private static final Logger logger = LoggerFactory.getLogger(CollectedLogsExpirationStep.class);
  /**
   * Minimum age in whole days before a timestamped directory is removed; only the two
   * directory-based sources use it, while access logs use their own preference.
   */
  private final int retentionInDays;

  public CollectedLogsExpirationStep(int retentionInDays) {
    this.retentionInDays = retentionInDays;
  }

  public List<File> removeExpiredVadpLogs() {
    return removeExpiredLogsFrom(VadpLogLocation.parentDirectory());
  }

  public List<File> removeExpiredStorageLogs() {
    return removeExpiredLogsFrom(StorageLogLocation.parentDirectory());
  }

  public List<File> removeExpiredAccessLogs() {
    return removeExpiredLogFilesFrom(Paths.get("/opt/virgo/serviceability/logs/access"));
  }

  private List<File> removeExpiredLogFilesFrom(Path directory) {
    Integer accessRetention = (Integer) PreferenceUtil.getValue("pref.general.accesslog.rentention.days");
    if (accessRetention == null) {
      accessRetention = 30;
    }

    List<File> removedFiles = new ArrayList<File>();

    File[] files = directory.toFile().listFiles();
    if (files == null) {
      return removedFiles;
    }
    // The 1000L makes the product long: 30 days gives 2,592,000,000 ms, which would overflow an
    // int.
    long lastModifyTime = System.currentTimeMillis() - 24 * 3600 * 1000L * accessRetention;

    for (File file : files) {
      // Subdirectories are skipped; only plain files older than the cutoff are removed.
      if (!file.isDirectory() && file.lastModified() < lastModifyTime) {
        try {
          file.delete();
          removedFiles.add(file);
        } catch (Exception e) {
          logger.info("Failed to delete access log file {}.", file.getName(), e);
        }
      }
    }
    return removedFiles;
  }

  private List<File> removeExpiredLogsFrom(Path directory) {
    List<File> removedDirectories = new ArrayList<File>();

    File logDirectory = new File(directory.toString());

    // listFiles returns null when the path is missing or is not a readable directory, and the
    // branch below treats that as nothing to expire.
    File[] timestampedDirectories = logDirectory.listFiles();

    if (timestampedDirectories == null) {
      logger.info("No timestamped log directories found in " + directory);
    } else {
      for (File timestampedDirectory : timestampedDirectories) {
        boolean isExpired = removeIfExpired(timestampedDirectory);
        if (isExpired) {
          removedDirectories.add(timestampedDirectory);
        }
      }
    }
    logger.info("Expired " + removedDirectories.size() + " log directories in " + directory);
    return removedDirectories;
  }

  private boolean removeIfExpired(File timestampedDirectory) {
    try {
      // The name is read as epoch milliseconds; a name that is not a number jumps to the
      // NumberFormatException branch, and the entry is kept.
      long epoch = Long.valueOf(timestampedDirectory.getName());
      // toDays truncates, so with a retention of 7 a directory aged 6 days 23 hours counts as 6
      // and is kept.
      long ageInDays = Duration.between(asUtcDate(epoch), now()).toDays();
      if (ageInDays < retentionInDays) {
        return false;
      }
      FileUtils.deleteDirectory(timestampedDirectory);
      return true;
    } catch (NumberFormatException e) {
      LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
          LogMessages.SKIPPING_LOG_DIRECTORY_CANNOT_PARSED_TIMESTAMP.toString(),
          new Object[] {timestampedDirectory.getAbsolutePath()});
      return false;
    } catch (IOException e) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          LogMessages.COULD_REMOVE_EXPIRED_DIRECTORY.toString(),
          new Object[] {timestampedDirectory.getAbsolutePath(), e});
      return false;
    }
  }

  private static ZonedDateTime asUtcDate(long epoch) {
    return new Date(epoch).toInstant().atZone(ZoneOffset.UTC);
  }

  private static OffsetDateTime now() {
    return OffsetDateTime.now(ZoneOffset.UTC);
  }

}
