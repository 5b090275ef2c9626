/*
 * Runs one protection-policy job session. createJobTaskParameters picks the sub-policy to run,
 * builds a single resolve task for it and records the choice in the session context.
 * beforeExecution or resumeExecution then attaches a catalog provider, and afterExecution sends
 * the notification and writes the closing job log. createJobTaskParameters and resumeExecution
 * store the session context and start time and build the job helper that later lookups read, so
 * one of them must run first. notify works apart from any session: on CREATE and UPDATE events it
 * offers a start action listing the sub-policy labels, and it forwards lifecycle events to a fresh
 * helper.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.MessageContent;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.PolicyUtil;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.schema.SchemaItem;
import com.melrotra.dp.xsb.commons.schema.SchemaNameValue;
import com.melrotra.dp.xsb.executor.notify.NotificationRequest;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobEvent;
import com.melrotra.dp.xsb.job.JobOptions;
import com.melrotra.dp.xsb.job.JobStats;
import com.melrotra.dp.xsb.job.JobStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSP;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring hand out a new instance per lookup, so the per-session fields below
 * belong to one job run.
 */
@Component( "protectionJobExecutorV20" )
@Scope( "prototype" )
public class ProtectionJobExecutorSP implements JobExecutor

{
    private static final Logger logger = LoggerFactory.getLogger( ProtectionJobExecutorSP.class );
    /**
     * Base job endpoint put on the JobEvent of every helper built for a running session.
     */
    private static final String JOBURL = "http://localhost:8082/api/endeavour/job/";

    /**
     * Set by createJobTaskParameters or resumeExecution and null before either; while null,
     * sendJobNotification returns without sending anything.
     */
    private JobsessionContext sessionContext;
    /**
     * Epoch milliseconds when the current run or resume began; afterExecution passes it to the
     * end-of-job log.
     */
    private Long startTime;
    private JobOptions jobOptions;

    /**
     * Rebuilt on every create or resume; the sub-policy lookups and the recursive child walk all
     * go through it.
     */
    private ProtectionJobHelper jobHelper;

    /**
     * Built lazily at most once per instance, by createCatalogProvider or getJobStatistics, and
     * reused afterwards.
     */
    private ProtectionCatalogProviderContext vCatProvider;
    /**
     * Built by createJobTaskParameters and applied to the session in beforeExecution.
     */
    private String jobDescription;

    @Autowired
    NotificationServiceFactory notificationServiceFactory;
    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private LifeCyclePolicyHelperFactory policyHelperFactory;

    @Autowired
    private AuthService authService;

    public ProtectionJobExecutorSP()
    {
    }

    /**
     * Fills the parameters for the one resolve task this job runs, keyed by the session id with
     * weight 0, using the snapshot/lifecycle executor type, and writes three localized description
     * lines to the job log.
     */
    private void createSnapshotJobTaskParameters( JobTaskParameters jp )
    {
        jp.setJobsessionId( sessionContext.getSessionId() );
        jp.setTaskType( "Resolve" );
        jp.setTaskName( "basicOneStepJob" );
        jp.setResourceId( sessionContext.getSessionId().toString() );
        jp.setWeight( 0 );
        jp.setTaskExecutorType( "PROTECTION_RESOLVE_TASK" );

        LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.LIFE_CYCLE_POLICY_DESCRIPTION_LINE_ONE ) );
        LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.LIFE_CYCLE_POLICY_DESCRIPTION_LINE_TWO ) );
        LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.LIFE_CYCLE_POLICY_DESCRIPTION_LINE_THREE ) );
    }

    /**
     * Same single resolve task as the snapshot case, but with the replication executor type and
     * the replication description lines.
     */
    private void createReplicationJobTaskParameters( JobTaskParameters jp )
    {
        jp.setJobsessionId( sessionContext.getSessionId() );
        jp.setTaskType( "Resolve" );
        jp.setTaskName( "basicOneStepJob" );
        jp.setResourceId( sessionContext.getSessionId().toString() );
        jp.setWeight( 0 );
        jp.setTaskExecutorType( "NETAPP_PROTECTION_REPLICATION_RESOLVE_TASK" );

        LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.REPLICATION_POLICY_DESCRIPTION_LINE_ONE ) );
        LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.REPLICATION_POLICY_DESCRIPTION_LINE_TWO ) );
        LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.REPLICATION_POLICY_DESCRIPTION_LINE_THREE ) );
    }

    /**
     * Logs in as the policy's run-as user to get a session id, wraps it with the policy snapshot,
     * the job id and the job URL in a JobEvent, and builds the helper from that event.
     */
    private void createVmwareJobHelperInstance()
    {
        JobEvent jobEvent = new JobEvent();
        jobEvent.setPolicy( sessionContext.getPolicySnapshot() );
        SessionIdentifier sessionId = authService.loginAsUser( sessionContext.getRunAsUserContext() );
        jobEvent.setSessionId( sessionId.getID() );

        EndeavourJobDTO jobDTO = new EndeavourJobDTO();
        jobDTO.setId( Long.valueOf( sessionContext.getJobId() ) );
        jobEvent.setJob( jobDTO );

        jobEvent.setJobUrl( JOBURL );
        jobHelper = new ProtectionJobHelperSP( jobEvent, policyHelperFactory, messageSource );
        // Published under JOB_HELPER so code running later in this session can reach the same
        // helper instance.
        sessionContext.setProperty( "JOB_HELPER", jobHelper );
    }

    /**
     * Produces text like type(label) followed by each run-after descendant. For example, type
     * SNAPSHOT, label Daily and one run-after child entry mirror1 of value MIRROR give
     * "SNAPSHOT(Daily), MIRROR(mirror1)"; with no label the sub-policy name takes the label's
     * place.
     */
    private void createJobDescription( String subPolicyName, String subPolicyType, String subPolicyLabel )
    {
        List< String > subPolicies = new ArrayList< String >();

        // Needs jobHelper, so createVmwareJobHelperInstance must already have run.
        getSubPolicies( subPolicyName, subPolicies );

        StringBuilder description = new StringBuilder();

        if ( subPolicyLabel != null )
        {
            description.append( subPolicyType + "(" + subPolicyLabel + ")" );
        }
        else
        {
            description.append( subPolicyType + "(" + subPolicyName + ")" );
        }

        for ( String subPolicy : subPolicies )
        {
            description.append( ", " );
            description.append( subPolicy );
        }

        jobDescription = description.toString();
    }

    /**
     * Appends descendants level by level from each node: first every child of subPolicyName that
     * runs after its parent, formatted as value(key), then the same walk for each of those
     * children. Children that fail isRunAfterParent are dropped together with their whole subtree.
     * Order within a level follows HashMap iteration, so it is not stable.
     */
    private void getSubPolicies( String subPolicyName, List< String > subPolicies )
    {
        Map< String, String > allSubPoliciesMap = jobHelper.getChildren( subPolicyName );

        Map< String, String > subPoliciesMap = new HashMap< String, String >();

        for ( Map.Entry< String, String > entry : allSubPoliciesMap.entrySet() )
        {
            if ( jobHelper.isRunAfterParent( entry.getKey() ) )
            {
                subPoliciesMap.put( entry.getKey(), entry.getValue() );
            }
        }

        for ( Map.Entry< String, String > entry : subPoliciesMap.entrySet() )
        {
            subPolicies.add( entry.getValue() + "(" + entry.getKey() + ")" );
        }

        for ( Map.Entry< String, String > entry : subPoliciesMap.entrySet() )
        {
            getSubPolicies( entry.getKey(), subPolicies );
        }
    }

    /**
     * Entry point for a new run. It sets the session fields, chooses the sub-policy and returns
     * the task parameters; the properties it writes are read again by beforeExecution,
     * afterExecution and resumeExecution.
     */
    @Override
    public JobTaskParameters createJobTaskParameters( JobsessionContext jobContext )
    {
        sessionContext = jobContext;
        startTime = System.currentTimeMillis();

        CommonJobLogs.jobLogCopyRightInfo( logger, jobContext.getSessionId(), jobContext.getPolicySnapshot().getName(), null );

        // Fresh, empty summary list for this run; afterExecution hands it to the end-of-job log.
        jobContext.setProperty( "SUMMARY_TASK_INFO", new ArrayList< String >( 0 ) );

        JobTaskParameters jp = new JobTaskParameters();

        // Must come before any sub-policy lookup below, since they all go through jobHelper.
        createVmwareJobHelperInstance();

        String subPolicyName = null;
        String subPolicyType = null;
        String subPolicySubType = null;
        String subPolicyLabel = null;

        // Selection order: trigger metadata first, then an actionname property holding a label,
        // and otherwise the first sub-policy the helper returns.
        Object triggerData = jobContext.getProperty( "TRIGGER" );
        if ( triggerData != null )
        {
            // Got policy name from trigger data
            @SuppressWarnings( "unchecked" )
            Map< String, String > metadata = ( Map< String, String > )triggerData;
            // Trigger metadata supplies name, type and label directly; any missing key leaves that
            // value null.
            subPolicyName = metadata.get( "subpolicyName" );
            subPolicyType = metadata.get( "subpolicyType" );
            subPolicyLabel = metadata.get( "subpolicylabel" );
        }
        else
        {
            String actionName = ( String )sessionContext.getProperty( "actionname" );
            logger.info( "Action name: " + actionName );
            if ( actionName != null )
            {
                // The action value is treated as a label, resolved to a sub-policy name, and the
                // type is looked up from that name.
                subPolicyLabel = actionName;
                subPolicyName = jobHelper.getSubPolicyNameFromLabel( subPolicyLabel );
                subPolicyType = jobHelper.getSubPolicyType( subPolicyName );
            }
            else
            {
                // Calling default subpolicy
                Map< String, String > subPolicies = jobHelper.getSubPolicies();

                // A policy without sub-policies cannot produce a task, so the run stops here with
                // InvalidPolicyDefinitionException.
                if ( subPolicies.size() == 0 )
                {
                    LogUtil.jobLogError( logger, "There are no sub policies defined in the policy" );
                    throw new InvalidPolicyDefinitionException( "Invalid policy - No sub policies defined in the policy" );
                }

                // Takes only the first entry and breaks out at once; which entry comes first
                // depends on the map the helper returns.
                for ( Iterator< Map.Entry< String, String > > iterator = subPolicies.entrySet().iterator(); iterator.hasNext(); )
                {
                    Map.Entry< String, String > subPolicyEntry = iterator.next();
                    subPolicyName = subPolicyEntry.getKey();
                    subPolicyType = subPolicyEntry.getValue();
                    break;
                }
            }
        }

        // A lifecycle helper built from the policy spec decides whether this sub-policy is a
        // replication backup, which selects the task executor type.
        LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper( jobContext.getPolicySnapshot().getSpec(), null );

        if ( PolicyUtils.isNetAppReplicationBackup( policyHelper, subPolicyName ) )
        {
            createReplicationJobTaskParameters( jp );
        }
        else
        {
            createSnapshotJobTaskParameters( jp );
        }

        // Sub-type and id are looked up by name, so they follow whichever selection path set
        // subPolicyName.
        subPolicySubType = jobHelper.getSubPolicySubType( subPolicyName );
        String subPolicyId = jobHelper.getSubPoilicyId( subPolicyName );

        createJobDescription( subPolicyName, subPolicyType, subPolicyLabel );

        // Set properties for use in before and after execution
        sessionContext.setProperty( "subpolicyType", subPolicyType );
        // Transient properties for the before and after execution steps of this run.
        sessionContext.setProperty( "subpolicyName", subPolicyName );
        sessionContext.setProperty( "subpolicylabel", subPolicyLabel );
        sessionContext.setProperty( "subpolicySubType", subPolicySubType );

        // Set resume execution data
        sessionContext.setPersistentProperty( "subpolicyType", subPolicyType );
        // Persistent copies survive a restart; resumeExecution reads type, name and label back
        // from them.
        sessionContext.setPersistentProperty( "subpolicyName", subPolicyName );
        sessionContext.setPersistentProperty( "subpolicylabel", subPolicyLabel );
        sessionContext.setPersistentProperty( "subpolicySubType", subPolicySubType );
        // Parameters used to create task are set here
        jp.setParameter( "subpolicyType", subPolicyType );
        jp.setParameter( "subpolicyName", subPolicyName );
        jp.setParameter( "subpolicySubType", subPolicySubType );
        jp.setParameter( "subpolicyName", subPolicyName );
        jp.setParameter( "subpolicyId", subPolicyId );

        jp.setParameter( "subpolicylabel", subPolicyLabel );

        return jp;
    }

    @Override
    public ExecutionResult beforeExecution( JobsessionContext jobContext )
    {
        // Makes the catalog provider available to the session before the task runs.
        createCatalogProvider();

        jobContext.setDescription( jobDescription );
        return null;
    }

    /**
     * Connects to the recovery catalog only when no provider exists yet, but publishes it to the
     * current session on every call, so a resumed session also receives it.
     */
    private void createCatalogProvider()

    {
        if ( vCatProvider == null )
        {
            // The cast requires the recovery catalog to be a RecoveryVmwareCatalogProvider; any
            // other type throws ClassCastException.
            vCatProvider = new ProtectionCatalogProviderContext(
                    ( RecoveryVmwareCatalogProvider )catalogFactory.getCatalog( "recovery", null ).connect( null ), sessionContext, messageSource );
        }
        sessionContext.setProperty( "catalogProvider", vCatProvider );
    }

    /**
     * Restores transient state after a restart: the sub-policy values come from the persistent
     * properties saved by createJobTaskParameters, the summary list is reset, and the helper and
     * catalog provider are rebuilt for the new context.
     */
    @Override
    public ExecutionResult resumeExecution( JobsessionContext jobContext )
    {
        startTime = System.currentTimeMillis();
        sessionContext = jobContext;
        String subPolicyType = ( String )sessionContext.getPersistentProperty( "subpolicyType" );
        String subPolicyName = ( String )sessionContext.getPersistentProperty( "subpolicyName" );
        String subPolicyLabel = ( String )sessionContext.getPersistentProperty( "subpolicylabel" );

        sessionContext.setProperty( "subpolicyType", subPolicyType );
        sessionContext.setProperty( "subpolicyName", subPolicyName );
        sessionContext.setProperty( "SUMMARY_TASK_INFO", new ArrayList< String >( 0 ) );
        sessionContext.setProperty( "subpolicylabel", subPolicyLabel );

        createVmwareJobHelperInstance();

        createCatalogProvider();

        // No stats available
        return null;
    }

    @Override
    public JobsessionContext getJobsessionContext()
    {
        return sessionContext;
    }

    /**
     * Any exception from the notification sets the result status to PARTIAL instead of failing the
     * job; otherwise the status is left unset. The end-of-job log is written in both cases.
     */
    @Override
    public ExecutionResult afterExecution( XSBStatus status )
    {

        ExecutionResult result = new ExecutionResult();

        try
        {
            sendJobNotification( status );
        }
        catch ( Exception e )
        {
            result.setStatus( XSBStatus.PARTIAL );
            String message = messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED );
            logger.error( message + e.getLocalizedMessage() );
        }

        CommonJobLogs.jobLogEnd( logger, sessionContext.getSessionId(), startTime, sessionContext.getPolicySnapshot().getName(),
                ( List< SummaryTaskInfo > )sessionContext.getProperty( "SUMMARY_TASK_INFO" ),
                status.toString() );

        return result;
    }

    /**
     * Reads the notification settings from the notification entry of the policy snapshot spec and
     * sends using the status enum's name.
     */
    public void sendJobNotification( XSBStatus status )
    {
        if ( sessionContext == null )
        {
            return;
        }
        EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
        String policyName = policy.getName();
        sendJobNotification( policyName, status.name(),
                ( List< Object> )( List< ? extends Object> )policy.getSpec().get( "notification" ) );
    }

    /**
     * Builds one notification request for this session. If PolicyUtil.isNotificationConfigured
     * returns false for the given list and request, nothing is sent.
     */
    public void sendJobNotification( String policyName, String status, List< Object> notification )
    {
        if ( sessionContext == null )
        {
            return;
        }
        Long jobsessionId = sessionContext.getSessionId();
        NotificationRequest mail = new NotificationRequest();

        mail.setJobsessionId( jobsessionId );
        mail.setPolicyName( policyName );
        mail.setStatus( status );

        if ( !PolicyUtil.isNotificationConfigured( notification, mail ) )
        {
            return;
        }

        // Set subject of this job notification mail
        String subject = messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.NOTIFICATION_SUBJECT,
                new Object[] { policyName, jobsessionId, status } );
        mail.setSubject( subject );
        List< MessageContent > bodyList = new ArrayList< MessageContent >();
        // Body is a single default template entry.
        MessageContent bodyContent = new MessageContent( MessageContent.MessageContentName.NETAPP.name(),
                MessageContent.MessageContentType.TEMPLATE.name(), MessageContent.MessageContentInfo.DEFAULT.name() );
        bodyList.add( bodyContent );
        mail.setBody( bodyList );

        List< MessageContent > attachmentList = new ArrayList< MessageContent >();
        // Attaches the job log of this session, identified by the session id as text.
        MessageContent attachmentContent = new MessageContent( null, MessageContent.MessageContentType.JOBLOG.name(), jobsessionId.toString() );
        attachmentList.add( attachmentContent );
        mail.setAttachment( attachmentList );

        NotificationService notificationService = notificationServiceFactory.getService();
        notificationService.sendNotification( mail );

    }

    /**
     * Uses a helper built from the event rather than the session fields, so it works with no
     * running session. Event names are compared exactly and case-sensitively, and UPDATE first
     * refreshes the start action so newly added sub-policies are offered, then updates the job.
     */
    @Override
    public void notify( JobEvent jobEvent )
    {
        ProtectionJobHelper job = new ProtectionJobHelperSP( jobEvent, policyHelperFactory, messageSource );

        if ( jobEvent.getEvent().equals( "CREATE" ) )
        {
            setJobActions( job, jobEvent );
        }
        if ( jobEvent.getEvent().equals( "CREATED" ) )
        {
            job.create();
        }
        if ( jobEvent.getEvent().equals( "DELETE" ) )
        {
            job.delete( jobEvent.getAdminSessionId() );
        }
        if ( jobEvent.getEvent().equals( "UPDATE" ) )
        {
            // If new subpolicies are added
            setJobActions( job, jobEvent );
            job.update( jobEvent.getAdminSessionId() );
        }
    }

    /**
     * With zero or one known label no action is attached, since there is nothing to choose; with
     * two or more the job's actions are replaced by a single start action.
     */
    private void setJobActions( ProtectionJobHelper job, JobEvent jobEvent )
    {
        List< String > subPolicies = getSubPolicyLabels( job );
        if ( subPolicies.size() <= 1 )
        {
            return;
        }
        Set< JobAction > jobActions = new HashSet< JobAction >();
        JobAction jobAction = getJobAction( subPolicies );
        jobActions.add( jobAction );
        jobEvent.getJob().updateActions( jobActions );
    }

    /**
     * Treats the map keys as labels and the values as types, ordered SNAPSHOT, then MIRROR, then
     * VAULT, matched case-insensitively. Labels of any other type are left out. For example
     * {Hourly: snapshot, Offsite: VAULT, Copy: Mirror} yields [Hourly, Copy, Offsite].
     */
    private List< String > getSubPolicyLabels( ProtectionJobHelper job )
    {
        // Get the sub policy labels of the job
        List< String > subPolicies = new ArrayList< String >();
        Map< String, String > subPoliciesMap = job.getSubPolicyLabels();

        List< String > snapshotSubPolicies = new ArrayList< String >();
        List< String > mirrorSubPolicies = new ArrayList< String >();
        List< String > vaultSubPolicies = new ArrayList< String >();

        // Place the policies names in the order SNAPSHOT, MIRROR, VAULT
        for ( Map.Entry< String, String > mapEntry : subPoliciesMap.entrySet() )
        {
            if ( mapEntry.getValue().equalsIgnoreCase( "SNAPSHOT" ) )
            {
                snapshotSubPolicies.add( mapEntry.getKey() );
            }
            else if ( mapEntry.getValue().equalsIgnoreCase( "MIRROR" ) )
            {
                mirrorSubPolicies.add( mapEntry.getKey() );
            }
            else if ( mapEntry.getValue().equalsIgnoreCase( "VAULT" ) )
            {
                vaultSubPolicies.add( mapEntry.getKey() );
            }
        }
        subPolicies.addAll( snapshotSubPolicies );
        subPolicies.addAll( mirrorSubPolicies );
        subPolicies.addAll( vaultSubPolicies );

        return subPolicies;
    }

    /**
     * Start action whose parameters prompt the user to pick one sub-policy label.
     */
    public final JobAction getJobAction( List< String > subPolicies )
    {

        JobAction action = new JobAction();
        action.setName( "start" );
        action.setTitle( JobAction.CommonTitles.START );
        action.setParameters( getJobActionParameters( subPolicies ) );
        action.setActionType( JobAction.JobActionType.START );

        return action;
    }

    /**
     * Builds a required, single-choice string prompt in which each label is both the name and the
     * value. The first label is the default, so when snapshot labels exist one of them is
     * preselected.
     */
    public Map< String, Object > getJobActionParameters( List< String > subPolicies )
    {

        List< Object > nameValueList = new ArrayList< Object >();
        for ( String subPolicy : subPolicies )
        {
            nameValueList.add( new SchemaNameValue( subPolicy, subPolicy ) );
        }
        SchemaItem si = new SchemaItem();
        si.setType( "string" );
        si.setPromptText( "Subpolicy" );
        si.setRequired( Boolean.TRUE );
        si.setName( "Start" );
        si.setValues( nameValueList );
        si.setAllowMultipleValue( Boolean.FALSE );
        if ( nameValueList.size() > 0 )
        {
            si.setDefaultValue( nameValueList.get( 0 ) );
        }

        Map< String, Object > parameters = new HashMap< String, Object >();
        // Stored under actionname, the key createJobTaskParameters reads from the session to find
        // the chosen label.
        parameters.put( "actionname", si );
        return parameters;
    }

    @Override
    public JobStatus inquiry( Long jobId )
    {
        return null;
    }

    /**
     * Collects per-sub-policy statistics for the job in the supplied context, reading the recovery
     * catalog through the provider, which is created here if no earlier call has made it.
     */
    @Override
    public JobStats getJobStatistics( JobsessionContext jobContext )
    {
        if ( vCatProvider == null )
        {
            vCatProvider = new ProtectionCatalogProviderContext(
                    ( RecoveryVmwareCatalogProvider )catalogFactory.getCatalog( "recovery", null ).connect( null ), sessionContext, messageSource );
        }

        LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper( jobContext.getPolicySnapshot().getSpec(), null );

        List< SubPolicyStatistics > subPolicyStats = policyHelper.getSubPolicyStatistics( jobContext.getJobId(), vCatProvider );

        JobStats jobStatus = new JobStats();
        jobStatus.setJobId( Long.valueOf( jobContext.getJobId() ) );

        // The statistics list is returned under the single key subpolicy.
        Map< String, Object > subPolicies = new HashMap< String, Object >();
        subPolicies.put( "subpolicy", subPolicyStats );
        jobStatus.setStatistics( subPolicies );

        return jobStatus;
    }

    /**
     * Creates the options once and sets pre-and-post event notification on each call before
     * returning them.
     */
    @Override
    public JobOptions getJobOptions()
    {
        if ( jobOptions == null )
        {
            jobOptions = new JobOptions();
        }

        jobOptions.setEventNotification( JobOptions.EventNotification.PREANDPOSTEVENT );
        return jobOptions;
    }

    @Override
    public List< JobTaskParameters > createJobTasks( String actionName, int existingTaskCount )
    {
        return null;
    }

}
