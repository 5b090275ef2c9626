package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTrendDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTrendInfo;

import java.util.List;

/**
 * Run counts of one trend period: its name, start and end, and the successful, failed and warning stats.
 */
public class JobsessionTrendResource extends BaseResourceSupport {

    private String name;
    private Long start;
    private Long end;
    private Long segmentNum;
    private Long incrementNum;
    private Long totalCount = 0L;

    /**
     * Starts with the same successful, failed and warning entries a trend DTO starts with, so a
     * summary can be filled in entry by entry.
     */
    private List<JobsessionTrendInfo> stats = new JobsessionTrendDTO().getStats();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public Long getSegmentNum() {
        return segmentNum;
    }

    public void setSegmentNum(Long segmentNum) {
        this.segmentNum = segmentNum;
    }

    public Long getIncrementNum() {
        return incrementNum;
    }

    public void setIncrementNum(Long incrementNum) {
        this.incrementNum = incrementNum;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public List<JobsessionTrendInfo> getStats() {
        return stats;
    }

    public void setStats(List<JobsessionTrendInfo> stats) {
        this.stats = stats;
    }
}
