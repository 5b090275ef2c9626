/*
 * Receives status messages from the queue and passes them on to the injected JobStatusListener
 * collection. receiveQueueMessage routes by content type: JobDTO updates go to every listener,
 * while JobTaskViewDTO updates go only to listeners whose job set holds the task's job ID, with
 * the reason key translated into each listener's locale. Both paths hold the collection's monitor
 * while iterating, and a listener that throws is logged at debug level without stopping delivery
 * to the rest.
 */
package com.melrotra.dp.xsb.service.jobmonitor.impl;

import com.melrotra.dp.xsb.commons.messages.Messages;
import com.melrotra.dp.xsb.commons.policy.JobStatusListener;
import com.melrotra.dp.xsb.persistence.dto.JobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskViewDTO;
import com.melrotra.dp.xsb.queuemanager.QueueMessage;
import com.melrotra.dp.xsb.queuemanager.QueueMessageListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ResourceBundleMessageSource;

public class StatusQueueListener implements QueueMessageListener {

	private static final Logger logger = LoggerFactory.getLogger(StatusQueueListener.class);
	private Collection<JobStatusListener> jobStatusListeners;
	private ResourceBundleMessageSource messageResource;
	
	
	public void setJobStatusListeners(
			Collection<JobStatusListener> jobStatusListeners) {
		this.jobStatusListeners = jobStatusListeners;
	}

	public void setMessageResource(ResourceBundleMessageSource messageResource) {
		this.messageResource = messageResource;
	}
	
	
	public String getMessageName() {
		return "#";
	}

	public String getMessageID() {
		return "#";
	}

	/**
	 * Content of any other type is dropped without logging.
	 */
	public void receiveQueueMessage(QueueMessage msg) {
		Object qContent = msg.getContent();
		if (qContent instanceof JobDTO) {
			handleJobStatusMessage(msg);
		} else if (qContent instanceof JobTaskViewDTO) {
			handleJobTaskStatusMessage(msg);
		}
	}

	public String getMessageType() {
		return QueueMessage.QueueMessageType.QUEUE_MSG_STATUS.name();
	}

	private void handleJobStatusMessage(QueueMessage msg) {
		JobDTO jobDTO = (JobDTO) msg.getContent();
		
		// Code that changes the collection while synchronized on it cannot alter membership during
		// this loop.
		synchronized (jobStatusListeners ) {
			for (Iterator<JobStatusListener> iterator = jobStatusListeners.iterator(); iterator.hasNext();) {
				try {
					JobStatusListener service = iterator.next();
					service.onStatusChanged(jobDTO);
				} catch (Exception e) {
					logger.debug("", e);
				}
			}		
		}
	}


	private void handleJobTaskStatusMessage(QueueMessage msg) {
		JobTaskViewDTO jobTaskViewDTO = (JobTaskViewDTO) msg.getContent();
		Set<Long> jobSet=null;
		synchronized (jobStatusListeners ) {
			JobTaskViewDTO clonedJobTaskViewDTO=null;
			//Translate reason code if its set
			String reason=jobTaskViewDTO.getReason();
			for (Iterator<JobStatusListener> iterator = jobStatusListeners.iterator(); iterator.hasNext();) {
				try {
					JobStatusListener service = iterator.next();
					
					//Check if listener is registered for the task events of current job 
					jobSet=service.getJobListForTaskEvents();
						
					// A listener with a null job set receives no task events at all.
					if((jobSet==null) || (!jobSet.contains(jobTaskViewDTO.getJobId())))
					{
						continue;
					}
					
					// Without a reason the shared DTO is passed as is, so every matching listener
					// gets the same object.
					clonedJobTaskViewDTO=jobTaskViewDTO;
					//if reason is set, translate it on a copy for this listener's locale
					if((reason!=null)&&(!reason.isEmpty()))
					{
						// Translating on a clone keeps the original key intact for later
						// listeners; two listeners with different locales each receive their own
						// text.
						clonedJobTaskViewDTO=(JobTaskViewDTO)jobTaskViewDTO.clone();
						String translated=messageResource.getMessage(reason, null, "", service.getLocale() );
						// Same fallback as the service: an unknown key yields "", which is
						// replaced by the ERROR_DEFAULT message.
						if(translated.isEmpty())
						{
							translated=messageResource.getMessage(Messages.ERROR_DEFAULT.name(), null, "", service.getLocale() );
						}
						clonedJobTaskViewDTO.setReason(translated);
					}
					
					service.onStatusChanged(clonedJobTaskViewDTO);
				} catch (Exception e) {
					logger.debug("", e);
				}
			}		
		}
	}
}
