/*
 * Prototype-scoped Spring service for alert notifications that passes lookups, searches, creation,
 * updates and deletion to the injected NotificationDAO. Log and error texts come from the injected
 * MessageSource, keyed by LogMessages names, so the message bundle must hold those keys. Here the
 * job and job-session DAOs and the application context are only stored and exposed through
 * accessors. getTotalAlertCount falls back to zero when counting fails, while searchAlerts rejects
 * null criteria with an XSBException.
 */
package com.melrotra.dp.xsb.service.monitor.impl;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.monitor.MonitorService;
import com.melrotra.dp.xsb.service.monitor.impl.messages.LogMessages;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("monitorService")
@Scope("prototype")
public class MonitorServiceImpl extends XSBBaseServiceImpl implements
        MonitorService, ApplicationContextAware {
    
    Logger logger = LoggerFactory.getLogger(MonitorServiceImpl.class);

    private NotificationDAO notificationDAO;
    private EndeavourJobDAO jobDAO;
    private JobsessionDAO jobsessionDAO;
    private ApplicationContext appCtx;
    private MessageSource messageResource;


    /**
     * Spring builds the bean through this annotated constructor. The dependencies set by setters
     * are still null while it runs.
     */
    @Autowired
    public MonitorServiceImpl(SessionManager sessionManager,
            ExceptionTranslator excTranslator) {
        super();
        initialize(sessionManager, excTranslator);
    }

    /**
     * Not used by Spring. It serves manual construction without an ExceptionTranslator, and the
     * setter-injected collaborators must then be set by the caller.
     */
    public MonitorServiceImpl(SessionManager sessionManager) {
        super();
        initialize(sessionManager);
    }

    @Autowired
    public void setMessageResource(MessageSource messageResource) {
        this.messageResource = messageResource;
    }

    @Autowired
    public void setNotificationDAO(NotificationDAO notificationDAO) {
        this.notificationDAO = notificationDAO;
    }

    public EndeavourJobDAO getJobDAO() {
        return jobDAO;
    }

    @Autowired
    public void setJobDAO(EndeavourJobDAO jobDAO) {
        this.jobDAO = jobDAO;
    }

    public JobsessionDAO getJobsessionDAO() {
        return jobsessionDAO;
    }

    @Autowired
    public void setJobsessionDAO(JobsessionDAO jobsessionDAO) {
        this.jobsessionDAO = jobsessionDAO;
    }

    /**
     * Called by Spring because the class implements ApplicationContextAware, and routed through
     * setAppCtx so both paths fill the same field.
     */
    public void setApplicationContext(ApplicationContext ctx) {
        setAppCtx(ctx);
    }

    @Override
    public AlertDTO getAlert(String id) {
        return notificationDAO.getAlert(id);
    }

    @Override
    public List<AlertDTO> listAlerts() {
        return notificationDAO.listAlerts();
    }
    
    @Override
    public long getTotalAlertCount(){
        // Starts at zero so that a failed DAO call returns 0 instead of throwing. Callers
        // therefore cannot tell a failure from an empty store.
        long count = 0L;
        try{
            // Counts notifications whose subtype is stored as the ALERT enum name.
            count = notificationDAO.getNotificationSubTypeCount(XSBSubtype.ALERT.name());
        }
        catch(Exception e){
            logger.error(messageResource.getMessage(
                    LogMessages.SVC_MONITOR_FAILED_TO_GET_TOTAL_MONITOR_CATEGORY_COUNT.name(),
                    null, XSBEnv.getLogLocale()), e);
        }
        // Runs even after a failure, in which case the debug line reports a count of zero.
        logger.debug(messageResource.getMessage(
                LogMessages.SVC_MONITOR_RETURNED_TOTAL_MONITOR_CATEGORY_COUNT.name(),
                new Object[] { count, XSBCategory.ALERT.name() },
                XSBEnv.getLogLocale()));
        return count;
    }

    public ApplicationContext getAppCtx() {
        return appCtx;
    }

    public void setAppCtx(ApplicationContext appCtx) {
        this.appCtx = appCtx;
    }

    @Override
    public List<AlertDTO> searchAlerts(AlertSearchCriteria searchCriteria) {
        logger.debug(messageResource.getMessage(
                LogMessages.SVC_MONITOR_RECEIVED_SEARCH_REQUEST.name(),
                null, getLocaleForLog()));
        
        // A non-null but empty criteria object is passed to the DAO unchanged. Only null is
        // rejected.
        if (searchCriteria != null) {
            return notificationDAO.searchAlerts(searchCriteria);
        }
        // Built in the user's locale rather than the log locale, because this text becomes the
        // exception message shown to the caller.
        String message = messageResource
                .getMessage(
                        LogMessages.SVC_MONITOR_FAILED_DUE_TO_INVALID_SEARCH_CRITERIA
                                .name(), null, getUserLocale());
        logger.info(message);
        throw new XSBException(message);
    }

    @Override
    public Object addAlert(AlertDTO alert) {
        // Returns whatever the DAO yields for the stored alert, untyped.
        return notificationDAO.addAlert(alert);
    }

    @Override
    public void deleteAlert(String id) {
        // Deletion goes through the generic notification delete, keyed only by the id.
        notificationDAO.deleteNotification(id);

    }

    @Override
    public AlertDTO updateAlert(String id, AlertDTO update) {
        return notificationDAO.updateAlert(id, update);
    }
}
