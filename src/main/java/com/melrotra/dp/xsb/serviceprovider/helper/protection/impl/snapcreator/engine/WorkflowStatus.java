/*
 * Data holder describing one workflow's status. JAXB writes its twelve fields in the alphabetical
 * propOrder, from action to workflowId. Unlike the request and result types, the numeric fields
 * here are Integer objects, so an element missing from the XML stays null instead of becoming 0.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "workflowStatus", propOrder = {
                                              "action",
                                              "config",
                                              "endTime",
                                              "jobId",
                                              "jobStatus",
                                              "jobType",
                                              "profile",
                                              "startTime",
                                              "taskName",
                                              "timestamp",
                                              "userName",
                                              "workflowId"
                                             })
public class WorkflowStatus {

    protected String action;
    protected String config;
    // Bound as xs:dateTime. It is held as an XMLGregorianCalendar, which can keep the time-zone
    // offset the XML provides.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endTime;
    // jobId, jobStatus and workflowId are boxed Integers, so callers must check for null before
    // unboxing. Otherwise an absent value causes a NullPointerException.
    protected Integer jobId;
    protected Integer jobStatus;
    protected String jobType;
    protected String profile;
    // Bound as xs:dateTime like endTime. Either time can be null when the reply omits it.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startTime;
    protected String taskName;
    // timestamp is plain text, unlike startTime and endTime, which are typed dateTime values. It
    // is not parsed.
    protected String timestamp;
    protected String userName;
    protected Integer workflowId;

 
    public String getAction() {
        return action;
    }

   
    public void setAction(String value) {
        this.action = value;
    }

  
    public String getConfig() {
        return config;
    }

    
    public void setConfig(String value) {
        this.config = value;
    }

   
    public XMLGregorianCalendar getEndTime() {
        return endTime;
    }

    
    public void setEndTime(XMLGregorianCalendar value) {
        this.endTime = value;
    }

   
    public Integer getJobId() {
        return jobId;
    }

    
    public void setJobId(Integer value) {
        this.jobId = value;
    }

   
    public Integer getJobStatus() {
        return jobStatus;
    }

    
    public void setJobStatus(Integer value) {
        this.jobStatus = value;
    }

   
    public String getJobType() {
        return jobType;
    }

    
    public void setJobType(String value) {
        this.jobType = value;
    }

  
    public String getProfile() {
        return profile;
    }

   
    public void setProfile(String value) {
        this.profile = value;
    }

   
    public XMLGregorianCalendar getStartTime() {
        return startTime;
    }

    
    public void setStartTime(XMLGregorianCalendar value) {
        this.startTime = value;
    }

   
    public String getTaskName() {
        return taskName;
    }

    
    public void setTaskName(String value) {
        this.taskName = value;
    }

   
    public String getTimestamp() {
        return timestamp;
    }

    
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

   
    public String getUserName() {
        return userName;
    }

   
    public void setUserName(String value) {
        this.userName = value;
    }

  
    // Returns null when the element was absent. A workflow started through WorkflowStartResultData
    // has a primitive int id instead.
    public Integer getWorkflowId() {
        return workflowId;
    }

    
    public void setWorkflowId(Integer value) {
        this.workflowId = value;
    }

}
