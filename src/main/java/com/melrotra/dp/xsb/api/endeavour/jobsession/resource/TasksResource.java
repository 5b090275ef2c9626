/*
 * Carries one page of task resources plus a page number and total for JSON output; callers fill it
 * through setters, and nothing here checks that these values agree.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.List;

public class TasksResource extends BaseResourceSupport {

    @JsonProperty("tasks")
    private List<TaskResource> tasks;

    /**
     * page and total are primitive ints, so they are never null and read as 0 until set.
     */
    @ECJsonIgnoreNullValue
    private int page;

    @ECJsonIgnoreNullValue
    private int total;
    
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<TaskResource> getTasks() {
        return tasks;
    }
    
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
    
    public void setTasks(List<TaskResource> tasks) {
        this.tasks = tasks;
    }
}
