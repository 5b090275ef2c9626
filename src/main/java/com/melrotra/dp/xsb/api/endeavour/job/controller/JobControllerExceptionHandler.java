/*
 * Maps job-related exceptions to HTTP error responses for the job REST controllers. The
 * constructor fills a table from exception class to HTTP status, and init hands two identifier
 * strings to the inherited handler once the bean is built. When a listed exception escapes a
 * controller, handleExceptions builds a localized error body through the inherited buildErrMsg. It
 * then returns that body with the status found for the exception's exact class. The class list in
 * the annotation and the table entries must be kept in step.
 */
package com.melrotra.dp.xsb.api.endeavour.job.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobAlreadyRunningException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobAtLeastOneJobActionNotSucceedException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobExecutorAccessException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobInvalidQueryStartRangeException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNameAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNoJobsessionRunningException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNoJobsessionSuspendedException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllJobsessionsResumedException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllJobsessionsStoppedException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllowToDeleteInRunningJobExeception;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllowToDeleteSystemJobException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotAllowToStartInPendingStateException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobNotRerunnableException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.policy.XSBJobAlreadyRunningExeception;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice public class JobControllerExceptionHandler extends
        ControllerExceptionHandler {
    /**
     * Keyed by the exact runtime class, so a subclass of a listed exception gets no status unless
     * it has its own entry.
     */
    private Map<Class<?>, HttpStatus> statusCodes = new HashMap<Class<?>, HttpStatus>();
    
    /**
     * Runs once at construction, so the table is complete before any request can reach the handler
     * method.
     */
    public JobControllerExceptionHandler(){
        statusCodes.put(JobAlreadyExistException.class, HttpStatus.BAD_REQUEST);
        statusCodes.put(JobNameAlreadyExistException.class, HttpStatus.BAD_REQUEST);
        // Only the lookups for a missing job or a missing running or suspended session map to 404;
        // every other entry is 400.
        statusCodes.put(JobDoesNotExistException.class, HttpStatus.NOT_FOUND);
        statusCodes.put(JobExecutorAccessException.class, HttpStatus.BAD_REQUEST);
        statusCodes.put(XSBJobAlreadyRunningExeception.class, HttpStatus.BAD_REQUEST);
        statusCodes.put(JobNoJobsessionRunningException.class, HttpStatus.NOT_FOUND);
        statusCodes.put(JobNoJobsessionSuspendedException.class, HttpStatus.NOT_FOUND);
        statusCodes.put(JobNotRerunnableException.class, HttpStatus.BAD_REQUEST);
        statusCodes.put(JobNotAllJobsessionsStoppedException.class, HttpStatus.BAD_REQUEST);
        statusCodes.put(JobNotAllJobsessionsResumedException.class, HttpStatus.BAD_REQUEST);
        statusCodes.put(JobAlreadyRunningException.class, HttpStatus.BAD_REQUEST);
        statusCodes.put(JobNotAllowToStartInPendingStateException.class, HttpStatus.BAD_REQUEST);
        statusCodes.put(JobNotAllowToDeleteSystemJobException.class, HttpStatus.BAD_REQUEST);
        statusCodes.put(JobInvalidQueryStartRangeException.class,
                HttpStatus.BAD_REQUEST);
        statusCodes.put(JobAtLeastOneJobActionNotSucceedException.class,
        		HttpStatus.BAD_REQUEST);
        statusCodes.put(JobNotAllowToDeleteInRunningJobExeception.class,
                HttpStatus.BAD_REQUEST);
    }
    
    /**
     * Spring calls this after construction and injection, so the superclass settings are in place
     * before the first exception is handled.
     */
    @PostConstruct
    public void init(){
        super.setSystemString("API");
        super.setBundleString("POLJOB");
    }

    /**
     * Spring routes only these classes here; each must also be a key in statusCodes, and each must
     * be an XSBException to bind to the parameter below.
     */
    @ExceptionHandler(value = { JobAlreadyExistException.class,
            JobNameAlreadyExistException.class, JobDoesNotExistException.class,
            JobExecutorAccessException.class,
            XSBJobAlreadyRunningExeception.class,
            JobNoJobsessionRunningException.class,
            JobNoJobsessionSuspendedException.class,
            JobNotRerunnableException.class,
            JobNotAllJobsessionsStoppedException.class,
            JobNotAllJobsessionsResumedException.class,
            JobAlreadyRunningException.class,
            JobNotAllowToStartInPendingStateException.class,
            JobNotAllowToDeleteSystemJobException.class,
            JobAtLeastOneJobActionNotSucceedException.class,
            JobInvalidQueryStartRangeException.class,
            JobNotAllowToDeleteInRunningJobExeception.class,
    })
    public HttpEntity<ControllerErrorMessage> handleExceptions(
            XSBException ex, Locale locale) {
            // The exception's own params go to buildErrMsg together with the locale Spring
            // resolved for the request.
            ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
            // The status comes from an exact-class lookup: for example, a JobDoesNotExistException
            // yields 404 and a JobNotRerunnableException yields 400.
            return new ResponseEntity<ControllerErrorMessage>(errMsg, statusCodes.get(ex.getClass()));
    }
}
