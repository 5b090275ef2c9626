/*
 * Trims the guest deployer agent log root by deleting entries in it. An entry whose name is not a
 * yyyy-MM-dd date is always deleted. Dated entries are deleted when they are older than the given
 * number of days, and then the oldest of the rest are deleted beyond the keep count.
 * getCondenseDirs and filterDateDirs collect the names, and condenseDirs removes each one
 * recursively, logging and skipping those that fail.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.service.preference.util.PreferenceUtil;
import com.melrotra.dp.xsb.serviceprovider.maintenance.messages.LogMessages;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcxAgentLogMaintenance {

  private static final Logger logger = LoggerFactory.getLogger(EcxAgentLogMaintenance.class);

  private static String ECX_AGENT_DIR = "/data/log/guestdeployer";

  /**
   * Fallback keep count when the preference is absent or unreadable.
   */
  private static int ECX_AGENT_LOG_KEEP_COUNT = 14;

  private static String AGENT_LOG_RETENTION_DAYS_PREFERENCE = "pref.general.guestdeployerlog.rentention.days";

  public static void condenseEcxAgentLogs(int days, int keepCount) {
    // When both limits are zero, the agent log retention preference (or 14) becomes the keep
    // count, so only that many of the newest dated directories survive.
    if (days == 0 && keepCount == 0)
      keepCount = getLogRetentionDays();

    String fileDirs[] = listFileDirs(ECX_AGENT_DIR);
    // list returns null when the root is missing or unreadable, and then nothing is deleted.
    if (fileDirs != null) {
      List<String> dirsToCondense = getCondenseDirs(fileDirs, days, keepCount);
      condenseDirs(ECX_AGENT_DIR, dirsToCondense);
    }
  }

  private static String[] listFileDirs(String rootDir) {
    File root = new File(rootDir);
    return root.list();
  }

  private static class DateDirPair {
    private String date;
    private long time;

    public DateDirPair(String date, long time) {
      this.date = date;
      this.time = time;
    }

    public String getDate() {
      return date;
    }

    public long getTime() {
      return time;
    }

  }

  private static Long getLongTime(String date) {
    // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over instead
    // of failing; the parsed time is midnight in the JVM default time zone.
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Date d = null;

    try {
      d =dateFormat.parse(date);
    } catch (ParseException e) {
      return null;
    }
    return d.getTime();
  }

  private static List<String> getCondenseDirs(String[] fileDirs, int days, int keepCount) {
    List<String> result = new ArrayList<String>();
    List<DateDirPair> dateDirs = new ArrayList<DateDirPair>();

    String regexDate = "[0-9]{4}-[0-9]{2}-[0-9]{2}";
    Pattern p = Pattern.compile(regexDate);
    for(String dirName : fileDirs) {
      Matcher m = p.matcher(dirName);
      if (m.matches()) {
        Long t = getLongTime(dirName);
        // A name that matches the pattern but cannot be parsed is handled like any non-dated entry
        // and deleted.
        if (t == null){
          result.add(dirName);
        } else {
          dateDirs.add(new DateDirPair(dirName, t));
        }
      } else {
        result.add(dirName);
      }
    }

    result.addAll(toDateStringList(filterDateDirs(dateDirs, days, keepCount)));

    return result;
  }

  private static List<String> toDateStringList(List<DateDirPair> dateDirs) {
    List<String> result = new ArrayList<String>();
    for( DateDirPair dateDir: dateDirs) {
      result.add(dateDir.getDate());
    }
    return result;
  }

  private static List<DateDirPair> filterDateDirs(List<DateDirPair> dateDirs, int days, int keepCount) {
    // Works on a copy so the caller's list is untouched; entries taken by the age rule are removed
    // from it, so the keep count applies only to what is left.
    List<DateDirPair> source = new ArrayList<DateDirPair>(dateDirs);
    List<DateDirPair> toCondense = new ArrayList<DateDirPair>();
    long currTime = System.currentTimeMillis();
    if (days > 0) {
      Iterator<DateDirPair> it = source.iterator();
      while(it.hasNext()) {
        DateDirPair x = it.next();
        // The long cast keeps the arithmetic from overflowing; with days 7, a directory stamped
        // midnight 8 days ago falls before currTime and is condensed.
        if (x.getTime() + ((long) days) * 86400*1000 < currTime) {
          toCondense.add(x);
          it.remove();
        }
      }
    }

    if (keepCount > 0 && source.size() > keepCount) {
      // Sort the source list in ascending order of time
      Collections.sort(source, new Comparator<DateDirPair>() {
        @Override
        public int compare(DateDirPair fc1, DateDirPair fc2) {
          if (fc1.getTime() < fc2.getTime())
            return -1;
          else if (fc1.getTime() == fc2.getTime())
            return 0;
          return 1;
        }});

      Iterator<DateDirPair> it = source.iterator();
      // Example: 20 remaining dated directories and keepCount 14 give deleteCount 6, and the first
      // 6 after the ascending sort, which are the oldest, are condensed.
      int deleteCount = source.size() - keepCount;
      for (int i = 0; i < deleteCount; i++) {
        DateDirPair x = it.next();
        it.remove();
        toCondense.add(x);
      }
    }
    return toCondense;
  }

  private static void condenseDirs(String rootDir, List<String> dirsToCondense) {
    for (String dir : dirsToCondense) {
      // A failure on one entry is logged as a warning, and the loop goes on with the next.
      try {
        logger.info("Condense agent log directory " + rootDir + "/" + dir);
        deleteDir(new File(rootDir, dir));
      } catch (RuntimeException e) {
        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_CONDENSE_AGENT_LOG_DIRECTORY.toString(),
            new Object[] { rootDir, dir });
      }
    }
  }

  private static void deleteDir(File dir) {
    // Depth first: children are deleted before their directory, and a regular file goes straight
    // to the delete below. A failure on any child propagates and stops the rest of that entry.
    if (dir.isDirectory()) {
      String[] children = dir.list();
      if (children != null) {
        for (int i = 0; i < children.length; i++) {
          deleteDir(new File(dir, children[i]));
        }
      }
    }

    // The directory is now empty so delete it
    try {
      // File.delete reports failure by returning false; the bare exception thrown here is caught
      // below and replaced by one naming the path.
      if (!dir.delete())
        throw new XSBException();
    } catch (RuntimeException e) {
      logger.info("Failed to delete " + dir.getPath());
      throw new XSBException("Failed to delete " + dir.getPath());
    }
  }

  private static int getLogRetentionDays() {
    int logRetentionDays = ECX_AGENT_LOG_KEEP_COUNT;

    try {
      // A value that is not an Integer throws ClassCastException, which the catch below absorbs,
      // so the default is kept.
      Integer prefLogRetentionDays = (Integer) PreferenceUtil.getValue(AGENT_LOG_RETENTION_DAYS_PREFERENCE);
      if (prefLogRetentionDays != null) {
        logRetentionDays = prefLogRetentionDays;
        logger.info("{} log retention is set to {} days, given the preference option {}",
            ECX_AGENT_DIR, logRetentionDays, AGENT_LOG_RETENTION_DAYS_PREFERENCE);
      }
    } catch (Exception e) {
      logger.info("Skip honoring {} option due to error {}",
          AGENT_LOG_RETENTION_DAYS_PREFERENCE, e.getMessage());
    }

    return logRetentionDays;
  }
}
