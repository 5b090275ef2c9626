/*
 * Extends the generic DAO, with Object keys, for LogDTO records and pairs most operations into a
 * job-log and an access-log variant. Each variant can count, query and delete by LogQueryCriteria,
 * add, read or delete by id, and delete by time. Further members list users, categories, types and
 * sort fields, and some act on job logs only.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;

import java.util.List;

public interface LogDAO extends GenericDAO<Object, LogDTO> {

    long getQueryJobLogResultsCount(LogQueryCriteria queryCriteria);

    long getQueryAccessLogResultsCount(LogQueryCriteria queryCriteria);

    List<LogDTO> executeQueryJobLog(LogQueryCriteria queryCriteria, long maxResults);

    List<LogDTO> executeQueryAccessLog(LogQueryCriteria queryCriteria, long maxResults);

    long deleteJobLog(LogQueryCriteria queryCriteria );

    long deleteAccessLog(LogQueryCriteria queryCriteria);

    long getTotalJobLogCount();

    long getTotalAccessLogCount();

    Object addJobLog(LogDTO job);

    Object addAccessLog(LogDTO access);

    /**
     * Java chooses between the String and Object overloads by the argument's static type. For
     * example, getJobLog("a") calls this String version, while the same String held in an Object
     * variable calls the Object version.
     */
    LogDTO getJobLog(String id);

    LogDTO getAccessLog(String id);

    LogDTO getJobLog(Object id);

    LogDTO getAccessLog(Object id);

    /**
     * The same overload rule applies here. The criteria-taking deleteJobLog shares this name but
     * returns a long count.
     */
    void deleteJobLog(String id);

    void deleteAccessLog(String id);

    /**
     * Both this method and deleteJobLogs take a Long, one named as an age in milliseconds and the
     * other as a timestamp, so the compiler cannot catch passing one in place of the other.
     */
    long deleteEarlierJobLogs(Long ageInMilliseconds);

    void deleteJobLog(Object id);

    void deleteAccessLog(Object id);

    long deleteJobLogs(Long olderThanTimestamp);

    long deleteAccessLogs(Long olderThanTimestamp);

    List<LogDTO> queryJobLogs(LogQueryCriteria queryCriteria);

    List<LogDTO> queryAccessLogs(LogQueryCriteria queryCriteria);

    List<LogDTO> listAllJobLogs();

    List<LogDTO> listAllAccessLogs();

    List<String> listAccessLogUsers(List<Long> whenList);

    List<String> listLogCategories();

    List<String> listLogTypes();

    List<String> listLogSortFields();

    void removeNonViewableJobLogs();

    void compactJobLogs();

    void lockAccessLog();

    void unlockAccessLog();
}
