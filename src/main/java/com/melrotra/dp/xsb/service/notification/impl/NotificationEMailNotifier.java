/*
 * Builds and sends one e-mail for a NotificationRequest. sendNotification picks the subject and
 * fills the body through setBodyInfo, which adds plain text, a REST response, a job log, or a
 * policy table and a task table read from the job session DAOs. It then gathers file and job-log
 * attachments, fetches the SMTP server description over REST, overlays the identity user's
 * credentials and hands the assembled request to the e-mail NotifyExecutor. Job logs attached as
 * files are written as temporary files under LOG_PATH and removed after sending. Each REST call
 * logs in as the native admin user and deletes that session in a finally block.
 */
package com.melrotra.dp.xsb.service.notification.impl;

import com.melrotra.dp.xsb.commons.MessageContent;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.encryption.AESSimple;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.executor.notify.NotificationRequest;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutor;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutorFactory;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.resourceprovider.misc.SmtpMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.notification.impl.messages.LogMessages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Holds no per-message state, only the injected collaborators; each sendNotification call builds
 * its own DefaultEMailNotification and local maps.
 */
@Component
public class NotificationEMailNotifier {
    /** The default log. */
    private static final Logger logger = LoggerFactory.getLogger(NotificationEMailNotifier.class);
    
    /**
     * Column headers for the per-task table built by addTasks; the COLUMN_TITLE_* constants below
     * head the single-row policy table instead.
     */
    private static final String COLUMN_HEADER_TASK_NO = "Task No";

    /** The Constant COLUMN_HEADER_TYPE. */
    private static final String COLUMN_HEADER_TYPE = "Type";

    /** The Constant COLUMN_HEADER_STATUS. */
    private static final String COLUMN_HEADER_STATUS = "Status";

    /** The Constant COLUMN_HEADER_DURATION. */
    private static final String COLUMN_HEADER_DURATION = "Duration";

    /** The Constant COLUMN_HEADER_END_TIME. */
    private static final String COLUMN_HEADER_END_TIME = "End Time";

    /** The Constant COLUMN_HEADER_START_TIME. */
    private static final String COLUMN_HEADER_START_TIME = "Start Time";

    /** The Constant TASK_STATUS. */
    private static final String TASK_STATUS = "Task Status";

    /** The Constant TASK_TYPE_NA. */
    private static final String TASK_TYPE_NA = "N/A";

    /**
     * Directory for temporary job-log files: createAttachment writes the log of jobsession 42 to
     * LOG_PATH + "42.log", and sendNotification deletes that file after sending.
     */
    private static final String LOG_PATH = "/opt/virgo/serviceability/logs/";
    
    private static final String LOG_EXT = ".log";
    
    private static final String LOG_NEW_LINE = "\n";
    
    /**
     * SimpleDateFormat pattern for each job-log line's timestamp: day name, day, month name, year,
     * 24-hour time and zone.
     */
    private static final String FORMAT_LOG_DATE = "E dd MMM yyyy HH:mm:ss z";
    /** The Constant COLUMN_TITLE_POLICY_NAME. */
    private static final String COLUMN_TITLE_POLICY_NAME = "POLICY_NAME";

    /** The Constant COLUMN_TITLE_START_TIME. */
    private static final String COLUMN_TITLE_START_TIME = "START_TIME";

    /** The Constant COLUMN_TITLE_END_TIME. */
    private static final String COLUMN_TITLE_END_TIME = "END_TIME";

    /** The Constant COLUMN_TITLE_DURATION. */
    private static final String COLUMN_TITLE_DURATION = "DURATION";

    /** The Constant COLUMN_TITLE_STATUS. */
    private static final String COLUMN_TITLE_STATUS = "STATUS";
    
    /**
     * Key given to NotifyExecutorFactory to select the executor that sends e-mail.
     */
    private static final String NOTIFICATION_TYPE = "EMAIL";
    
    /**
     * Log class filter used by getJobLog, so only entries of this class are collected.
     */
    private static final String NOTIFICATION_LOG_JOB = "JOB";
    /**
     * Passphrase for AESSimple, used only when an identity user has no resource properties; see
     * decryptPassword.
     */
    private static final String passphase = "PASSPHRASE_PLACEHOLDER";
    
    
    private EnumMessageSource messageResource;
    private NotifyExecutorFactory notifyExecutorFactory;
    private JobsessionDAO jobsessionDAO;
    private LogDAO logDAO;
    private AuthService authService;
    private SmtpMisc smtpMisc;
    private IdentityUserDAO identityUserDAO;    

    public IdentityUserDAO getIdentityUserDAO() {
		return identityUserDAO;
	}

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	@Autowired
	public void setMessageResource(EnumMessageSource messageResource) {
        this.messageResource = messageResource;
    }

    @Autowired
    public void setNotifyExecutorFactory(NotifyExecutorFactory notifyExecutorFactory) {
        this.notifyExecutorFactory = notifyExecutorFactory;
    }

    @Autowired
    public void setJobsessionDAO(JobsessionDAO jobsessionDAO) {
        this.jobsessionDAO = jobsessionDAO;
    }

    @Autowired
    public void setLogDAO(LogDAO logDAO) {
        this.logDAO = logDAO;
    }
    
    @Autowired
    public void setAuthService(AuthService authService) {
        this.authService = authService;
    }

    @Autowired
    public void setSmtpMisc(SmtpMisc smtpMisc) {
        this.smtpMisc = smtpMisc;
    }


    /** Notify the Email Executor. 
     * @param request The notification request
     */
    public void sendNotification(NotificationRequest request) {
        String subject;
        // Built with a null argument; everything that is sent is filled in below from the request.
        DefaultEMailNotification email = new DefaultEMailNotification(null);
        //check recipients and SMTP server
        if (request.getTo() == null || request.getSmtp() == null) {
            // Nothing is sent and nothing is logged when the recipients or the SMTP URI are
            // missing.
            return  ;
        }
        try {
        	//sleep for 3 seconds before building the email
        	Thread.sleep(3000);        	
		} catch (InterruptedException e) {
			// An interrupt only prints the stack trace; building and sending continue.
			e.printStackTrace();			
		}
        
        email.setTo(request.getTo());

        if (request.getSubject() != null) {
            email.setSubject(request.getSubject());
            
        } else {
            // use default policy subject, if there is no subject given
            subject = getDefaultEmailPolicySubject(request);
            email.setSubject(subject);
        }
        setBodyInfo(email, request);
        //process attachments
        Map<String, String> attachments = new HashMap<String, String>();
        // attachments maps attachment name to path for every file attached; jobLogs holds only the
        // temporary job-log files written by createAttachment, which are the only files deleted
        // afterwards.
        Map<String, String> jobLogs = new HashMap<String, String>();
        
        createAttachment(email, request, attachments,jobLogs);
        // getSMTPNode sets the SMTP password from smtpMisc first, and getUserIdentity then
        // overwrites user name and password when the node links an identity user, so this order
        // decides which credentials are used.
        SMTPNode smtpNode = getSMTPNode(request.getSmtp());
        getUserIdentity(smtpNode);
        
        // Cleanup below runs only after notify returns.
        sendRequest(email, smtpNode);
        
        //if the job log is attached, delete the temp file
        Boolean deleteAttachment = false;
        
        // Deletion needs a non-empty attachment map and a JOBLOG entry with non-null info in the
        // request; only paths under LOG_PATH are in jobLogs, so FILE attachments are never
        // deleted.
        if (!attachments.isEmpty()) {
	        List<MessageContent> att = request.getAttachment();
			if (att != null) {
				for (MessageContent attachment : att) {
					if ((attachment.getType().equalsIgnoreCase(MessageContent.MessageContentType.JOBLOG.name()))
							&& (attachment.getInfo() != null)) {
						deleteAttachment = true;
					}
				}
			}
        	if (deleteAttachment) { 				//joblog is attached.
        		deleteAttachmentFiles(jobLogs);
        	}
        }   
    }
    
    /**
     * Takes the text after the last '/' of the user href as a numeric id (a href ending in
     * /users/1005 gives 1005; with no '/' the whole href is used), reads that user and puts its
     * user name and decrypted password on the node. A missing node, user link or href returns at
     * once; a non-numeric id or a failed read or decrypt is logged and leaves the node's
     * credentials as they were.
     */
    public void getUserIdentity(SMTPNode smtpNode)
    {
    	    	  	
    		if (smtpNode == null) return;
    		if (smtpNode.getUser() == null) {
    			logger.info("SMTP user  url::");
    					return; 
    		}
    		String url = smtpNode.getUser().getHref();
        	
    		if (url == null) { 
    			logger.info("SMTP user  url::");
    					return; 
    		}
    		int index = url.lastIndexOf( '/' );
    		String id = url.substring(index+1);
    		if (id == null) return;    		
    		try {
    			logger.info("SMTP user  url::" + url);
		        IdentityUserDTO dto = identityUserDAO.read(Long.parseLong(id));
		   		//The password might be encrypted
		   		this.decryptPassword(dto);
		   		smtpNode.setUserName(dto.getUsername());
		   		logger.info("SMTP user name::" + dto.getUsername());
		   		//use the decrypted identity password for the SMTPNode
		   		smtpNode.setPassword(dto.getPassword());
		   		
    		} catch (Exception e) {
    			logger.error("Failed to resolve SMTP user identity from url::" + url, e);
			}    		
    }
    
    /**
     * Decrypts the password in place on the DTO. With resource properties, PasswordUtils decrypts
     * using them and the properties are stored back re-serialized; without properties, a non-null
     * password is decrypted with the class passphrase; with neither, the DTO stays as read.
     */
    private void decryptPassword (IdentityUserDTO dto) {
    	if (dto.getProperties() != null) {
			//Decrypts the password using its resource properties
    		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
			String decryptedPassword = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
			dto.setPassword(decryptedPassword);
			dto.setProperties(resProps.serializeAsJSON());
    	} else if (dto.getPassword() !=null) { 
    		//Without properties the password is decrypted with the passphrase
    				String decryptedPassword = AESSimple.decrypt(passphase, dto.getPassword());
    			dto.setPassword(decryptedPassword);
    	}    	
    }    
            
  /**
   * GETs a URI in a short-lived native admin session and returns the response body map's
   * toString(), or an empty string when the body is null. The session is deleted even if the
   * exchange throws, and the exception still reaches the caller.
   */
  @SuppressWarnings("rawtypes")
private String getRest(String uri) {
    	String query = "";   	
        Map remote = null;
        SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            ResponseEntity<Map> response =
                new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, Map.class, query);
            remote = response.getBody();

        } finally {
            authService.deleteSession(sessionId);
        }
        if (remote != null) {
        	return remote.toString();
        }
        return "";
    }
    
    /**
     * Fetches the SMTP server description over REST in a short-lived admin session and replaces
     * its password with the one smtpMisc decrypts for the node's id.
     */
    private SMTPNode getSMTPNode(String uri) {
        SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
        try {
        	
        	HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
        	uri = HttpUtil.replaceHttpsWithHttp(uri);
        	ResponseEntity<SMTPNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, SMTPNode.class);
            SMTPNode smtpNode = response.getBody();
            //use SMTP password
            smtpNode.setPassword(smtpMisc.getDecryptedPassword(smtpNode.getId()));       
            
            return smtpNode;
        } finally {
            authService.deleteSession(sessionId);
        }
    } 
    /**
     * Builds one line per log entry as formatted time, type and message, followed by a newline.
     * Any exception is logged and the text built so far is returned, so the result is an empty
     * string, not null, when nothing is found or the query fails.
     */
    private String getJobLog(Long jobsessionId) {
    	String jobLog = "";
    	try {
		      LogQueryCriteria criteria = new LogQueryCriteria();
		      // currently we only show job its self log
		      JobsessionTaskDTO.JobsessionTaskKey jobTask = new JobsessionTaskDTO.JobsessionTaskKey(jobsessionId, 0L);
		      criteria.setJobsessoinTask(jobTask);
		      List<String> classes = new ArrayList<String>();
		      classes.add(NOTIFICATION_LOG_JOB);
		      criteria.setLogClasses(classes);
		      criteria.setDebugLevel(0);
		      criteria.setRequestCount(0);
		      List<LogDTO> logs = logDAO.queryJobLogs(criteria);
		      for (LogDTO log:logs) {
		    	  // The formatter is created per entry, so no SimpleDateFormat instance is shared
		    	  // between threads.
		    	  DateFormat formatter = new SimpleDateFormat(FORMAT_LOG_DATE);
		          String dateStr = formatter.format(log.getLogTime());
		    	  jobLog = jobLog + dateStr + " " + log.getType() + " " + log.getMessage() + LOG_NEW_LINE;
		      }
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage());
        }

		return jobLog;	
    	
    }
    /**
     * Gets the default email subject.
     *
     * @param jobName
     *            the job name
     * @param request
     *            the NotificationRequest object
     * @return the default subject
     */
    private String getDefaultEmailJobPolicySubject(String jobName, NotificationRequest request) {
        return messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_POLICY_SUBJECT.name(),
                new Object[] {jobName, request.getPolicyName(), request.getJobsessionId().toString()});
    }
    
    /**
     * Gets the default email subject in case of a Policy.
     *
     * @param request
     *            the NotificationRequest object
     * @return the default subject
     */
    private String getDefaultEmailPolicySubject(NotificationRequest request) {
        String policySubject = messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.POLICY_SUBJECT.name(),
                new Object[] {request.getPolicyName(), request.getJobsessionId().toString()});
        return policySubject;
    }
  
    
    /**
     * Adds the request message first, then reads only the first body element. DATA adds its text,
     * REST adds the fetched response and JOBLOG adds that jobsession's log, each returning at
     * once. TEMPLATE adds the policy table and the task table, and any other type adds nothing
     * more. A null or empty body adds a single space, so the mail still has a body when only
     * attachments are sent.
     */
    private void setBodyInfo(DefaultEMailNotification email, NotificationRequest request) {
        List<MessageContent> body = request.getBody();
        email.addMessage(request.getMessage());
        Boolean useTemplate = false;
        
        if (body != null && body.isEmpty() != true) {
            MessageContent first = body.get(0);
            //Only the first body element is used. 
			if (first.getType().equalsIgnoreCase(MessageContent.MessageContentType.DATA.name())) {
				if (first.getInfo() != null) {
					email.addMessage(first.getInfo());
				}
				return;
			}
			if (first.getType().equalsIgnoreCase(MessageContent.MessageContentType.REST.name())) {
				if (first.getInfo() != null) {
					String content = getRest(first.getInfo());
					email.addMessage(content);
				}
				return;
			}
			if (first.getType().equalsIgnoreCase(MessageContent.MessageContentType.JOBLOG.name())) {
				if (first.getInfo() != null) {
					// Long.valueOf is outside any try, so a non-numeric id here makes
					// sendNotification throw.
					String content = getJobLog(Long.valueOf(first.getInfo()));
					if (content != null) {
						email.addMessage(content);
					}
				}
				return;
			}
			if (first.getType().equalsIgnoreCase(MessageContent.MessageContentType.TEMPLATE.name())) {
				useTemplate = true;
			}
        } else {		//possible there are only attachments, no message body.
            email.addMessage(" ");
        }
		if (useTemplate) {
			email.addMessage(request.getMessage());
			Long jobsessionId = request.getJobsessionId();
			String jobStatus = "";
			
			String policyName = request.getPolicyName();
			JobsessionDTO jobsession = null;
			// Start and end default to now, so if the jobsession lookup fails the row shows two
			// nearly equal current times.
			Long startTime = (new Date()).getTime();
			Long endTime = (new Date()).getTime();


			try{
				
				//get job session details
				jobsession = jobsessionDAO.getJobsession(jobsessionId);
				startTime = jobsession.getStart();
				// The status comes from the request, not from the jobsession, and is set only
				// after the lookup succeeds, so a failed lookup leaves it empty.
				jobStatus = request.getStatus();
				Long curTime = (new Date()).getTime();
				//Cap an end time lying more than a minute in the future
				endTime= jobsession.getEnd();
				// With curTime 1,000,000 ms, an end of 1,070,000 exceeds 1,060,000 and becomes
				// 1,000,000; an end of 1,050,000 is kept.
				if (endTime> curTime + 60000) {
					endTime = curTime;
				}
				//get default email subject
				if (email.getSubject() == null) {
					email.setSubject(getDefaultEmailJobPolicySubject(jobsession.getJobName(), request));
				}
			}
			catch (Exception e) {
				logger.error(e.getLocalizedMessage());
			}
			// get duration
			String duration = DefaultEMailNotification.getDuration(startTime, endTime);
			String[] columns = new String[]{COLUMN_TITLE_POLICY_NAME, COLUMN_TITLE_START_TIME,
                    COLUMN_TITLE_END_TIME, COLUMN_TITLE_DURATION, COLUMN_TITLE_STATUS
                    };
            // Policy table with the COLUMN_TITLE_* headers and one data row, captioned by the
            // POLICY_STATUS message in the log locale.
            email.startTable(messageResource.getMessage(XSBEnv.getLogLocale(), LogMessages.POLICY_STATUS), Arrays.asList(columns));
            //populate the table
            String[] rowData = new String[]{policyName, 
              DefaultEMailNotification.formatDate(new Date(startTime)),
              DefaultEMailNotification.formatDate(new Date(endTime)), 
              duration, jobStatus};
            email.addTableRow(Arrays.asList(rowData));
            email.endTable();
            
			//add job tasks;
			addTasks(email, request);
		}

    }
    
	 // add the task table of the job session
    private void addTasks(DefaultEMailNotification email, NotificationRequest request) {
    	
    	// The task table is always started and ended: if getTasks fails, the error is logged and
    	// only the header row is emitted. A null task type is shown as N/A.
    	ArrayList<String> columns = new ArrayList<String>();

		Long jobsessionId = request.getJobsessionId();
		List<JobsessionDTO> tasks = null;
		try{
			tasks=jobsessionDAO.getTasks(jobsessionId);
		}
		catch (Exception e) {
			logger.error(e.getLocalizedMessage());
		}
            //set column headers
		columns.add(COLUMN_HEADER_TASK_NO);
		columns.add(COLUMN_HEADER_TYPE);
		columns.add(COLUMN_HEADER_START_TIME);
		columns.add(COLUMN_HEADER_END_TIME);
	    columns.add(COLUMN_HEADER_DURATION);
	    columns.add(COLUMN_HEADER_STATUS);

	    email.startTable(TASK_STATUS, columns);
	    if (tasks != null) {
		for (JobsessionDTO task : tasks) {
        	String taskType = task.getType(); 
        	
            if (taskType == null) {
            	 taskType = TASK_TYPE_NA;
             }
            // Task rows use the same duration and date formatting as the policy row.
            String duration = DefaultEMailNotification.getDuration(task.getStart(), task.getEnd());
            String[] rowDataTask = new String[]{task.getTaskId().toString(), taskType,
                    DefaultEMailNotification.formatDate(new Date(task.getStart())),
        	        DefaultEMailNotification.formatDate(new Date(task.getEnd())),
        	        duration, task.getStatus()
        	};
            email.addTableRow(Arrays.asList(rowDataTask));
        }
	    }
        email.endTable();
    }

    
    /**
     * True when value parses as a long: "42" is true, while "4a", the overflowing
     * "99999999999999999999" and null are false, because Long.parseLong throws
     * NumberFormatException for each.
     */
    public boolean isNumeric(String value) {
        try {
                Long.parseLong(value);
                return true;
        }
        catch (NumberFormatException e){
        	       return false;
        }
    }

	/**
	 * A missing attachment name is set on the request's own entry as policy name-jobsession
	 * id.log, so policy Daily and jobsession 42 give Daily-42.log. FILE entries are attached only
	 * if their path exists. JOBLOG entries with a numeric id have their log written to LOG_PATH
	 * and are recorded in both maps. Names are map keys, so two attachments with the same name
	 * keep only the later path.
	 */
	private void createAttachment(DefaultEMailNotification email, NotificationRequest request,
			Map<String, String> attachments, Map<String, String> jobLogs) {
		List<MessageContent> att = request.getAttachment();
		String defaultName = request.getPolicyName() + "-" + request.getJobsessionId().toString() + LOG_EXT;
		if (att != null && att.isEmpty() != true) {	
			for (MessageContent attachment : att) {
				//build default attachment name if name is not specified
				if (attachment.getName() == null) {
					attachment.setName(defaultName);
				}
				//if there is no file path or the file does not exist, then the file will not be attached
				if ((attachment.getType().equalsIgnoreCase(MessageContent.MessageContentType.FILE.name())) 
						&&(attachment.getInfo() != null)) {
					File file = new File (attachment.getInfo());
					if (file.exists()) {
						attachments.put(attachment.getName(), attachment.getInfo());
					}	
				}	
				if ((attachment.getType().equalsIgnoreCase(MessageContent.MessageContentType.JOBLOG.name())) &&
						(isNumeric(attachment.getInfo()))) {
					 Long jobsessionId = Long.valueOf(attachment.getInfo());					 
					 jobsessionId = Long.valueOf(attachment.getInfo());
					 //write the job log to a temporary file to attach
					 String filePath = LOG_PATH + jobsessionId + LOG_EXT;
					 String content = getJobLog(jobsessionId);
					try {
							File file = new File(filePath);
		
							// if not, let's create the file
							if (!file.exists()) {
								// Write errors are only printed; the path is still attached and
								// recorded below even if the file was not written.
								file.createNewFile();
							}
							FileWriter fw = new FileWriter(file.getAbsoluteFile());
							BufferedWriter bw = new BufferedWriter(fw);
		
							bw.write(content);
		
							bw.close();
		
					} catch (Exception e) {
							e.printStackTrace();
					}
					email.setFilePath(filePath);
					attachments.put(attachment.getName(),filePath);
					jobLogs.put(attachment.getName(),filePath);
				}
			}
		}
		if (!attachments.isEmpty()) {
			//update the attachment for email;
				email.setAttachments(attachments);
		}						
	}
	
	/**
	 * File.delete returns false instead of throwing for a missing file, and that result is
	 * ignored.
	 */
	private void deleteAttachmentFiles(Map<String, String> attachments) {
		for (Map.Entry<String, String> entry:attachments.entrySet()) {
			File file = new File(entry.getValue());
			file.delete();
		}
	}

	
	/**
	 * Sets this thread's context class loader to this class's loader before notify, so executor
	 * code that loads classes through the context loader resolves them the same way this class
	 * does. The loader is not restored afterwards.
	 */
	private void sendRequest(DefaultEMailNotification email, SMTPNode smtpNode) {
        NotifyExecutor notifyExecutor = notifyExecutorFactory.getNotifyExecutor(NOTIFICATION_TYPE);
        NotificationRequest request = email.getNotificationRequest();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        notifyExecutor.notify(request, smtpNode);
 	}

}
