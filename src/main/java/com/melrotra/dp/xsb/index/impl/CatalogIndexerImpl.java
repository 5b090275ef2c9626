/*
 * Builds Lucene search indexes for finished job sessions, using rules read from a JSON config file
 * at startup. init loads the config into indexConfigs, and builds a map from provider to document
 * type to field selections that indexCatalog uses; if the reset flag is set, it also marks already
 * indexed sessions ABORTED so they are picked up again. A scheduled poll calls indexAll, which
 * fetches sessions whose index status is null or ABORTED. For each one it marks the session
 * RUNNING, formats and indexes the URIs configured for its policy's service, then records
 * COMPLETED, SKIPPED or FAILED.
 */
package com.melrotra.dp.xsb.index.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.index.CatalogIndexer;
import com.melrotra.dp.xsb.lucene.FieldSelector;
import com.melrotra.dp.xsb.lucene.LuceneTemplate;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class CatalogIndexerImpl implements CatalogIndexer, AutoIndexer {
	private final static Logger	logger				= LoggerFactory.getLogger(CatalogIndexerImpl.class);
	/**
	 * Thirty seconds; with fixedDelay each poll starts this long after the previous one has
	 * finished.
	 */
	private final static long	POLL_INTERVAL		= 30 * 1000;
	private final static String	CONFIG_FILE			= "repository/usr/com.melrotra.dp.xsb.index.config.json";
	private final static Pattern CATALOG_PATTERN   = Pattern.compile("(internal://|api/endeavour/catalog/)(.*?)/(.*?)\\?");
	
	/**
	 * Stays empty if the config file is missing, so indexSession then finds no rule for any policy
	 * and logs an error.
	 */
	private CatalogIndexConfig[]							indexConfigs	= new CatalogIndexConfig[0];
	private Locale											logLocale		= Locale.US;
	/**
	 * Filled only in init; a later entry with the same provider and type replaces the earlier
	 * selections.
	 */
	private HashMap<String, HashMap<String, List<FieldSelector>>> providers = new HashMap<>();		//<<provider, <doctype, selections>>>
	
	@Autowired
	private JobsessionDAO	sessionDAO;
	@Autowired
	private EndeavourJobDAO	jobDAO;
	@Autowired
	private LuceneTemplate	lucene;
	@Autowired
	private MessageSource	messageResource;
	@Value("${lucene.reset}")
	private boolean			resetIndexes;

	public Locale getLogLocale() {
		return logLocale;
	}

	public void setLogLocale(Locale logLocale) {
		this.logLocale = logLocale;
	}

	@PostConstruct
	public void init() throws Exception{
		File f = new File(CONFIG_FILE);
		if(f.exists()){
			ObjectMapper mapper = new ObjectMapper();
			// A malformed file makes readValue throw, which aborts init and the bean's creation.
			indexConfigs = mapper.readValue(f, CatalogIndexConfig[].class);
			for(CatalogIndexConfig config: indexConfigs){
				List<CatalogIndexConfig.IndexEntry> indexes = config.getIndex();
				for(CatalogIndexConfig.IndexEntry index: indexes){
					String uri = index.getUri();
					List<FieldSelector> selections = index.getMapping();
					Matcher matcher = CATALOG_PATTERN.matcher(uri);
					// URIs that don't match are still indexed per session, but indexCatalog cannot
					// reach them.
					if(matcher.find()){
						String provider = matcher.group(2);		//second group
						String docType = matcher.group(3);
						if(!providers.containsKey(provider))
							providers.put(provider, new HashMap<String, List<FieldSelector>>());
						HashMap<String, List<FieldSelector>> docTypes = providers.get(provider);
						docTypes.put(docType, selections);
					}
				}
			}
		}
		else
			logger.error(CONFIG_FILE+" not found!");
		// Runs even when no config was loaded.
		if(resetIndexes){
			logger.info("Reset all indexed jobsessions to be re-indexed.");
			abortAllIndexedSessions();
		}
	}

	@Override
	public void indexAll() {
		// Sessions come sorted by start time, ascending, so the oldest are indexed first.
		List<JobsessionDTO> sessions = getUnindexedSessions();
		if(!sessions.isEmpty())
			logger.info("Get all unindexed sessions: " + sessions.size() );
		for(JobsessionDTO session: sessions){
			indexSession(session);
		}
	}
	
	private boolean isIndexablePolicy(EndeavourPolicyDTO policyDTO) {
		boolean result = false;
		if(policyDTO != null)
			result = policyDTO.getServiceId().contains("catalog") || policyDTO.getServiceId().contains("protection");
		return result;
	}	
	
	private void indexSession(JobsessionDTO session) {
		XSBStatus status = XSBStatus.SKIPPED;
		// Writing RUNNING first keeps the next poll from selecting this session again, because
		// that query asks only for null or ABORTED index status.
		indexSessionStarted(session.getSessionId());		//set index status to RUNNING
		logger.info("Indexing session " + session.getSessionId().toString() + " for searching."  );
		long time1 = System.currentTimeMillis();
		try{
			if(isIndexablePolicy(session.getPolicySnapshot())){
				String serviceId = session.getPolicySnapshot().getServiceId();
				for(CatalogIndexConfig config: indexConfigs){
					// The first config whose service id matches wins; later ones are ignored.
					if(config.getServiceId().equals(serviceId)){
						indexAllDocumentTypes(config, session.getSessionId(), session.getJobId());
						status = XSBStatus.COMPLETED;
						break;
					}
				}
				if(status != XSBStatus.COMPLETED)
					logger.error("Found no rules to index for policy of type "+serviceId);
			}
		}
		catch(RuntimeException e){
			// Only runtime exceptions are caught; the FAILED status is still written by
			// sessionIndexed below.
			status = XSBStatus.FAILED;
			logger.error("FAILED to index session " + session.getSessionId(), e);
		}
		sessionIndexed(session.getSessionId(), status);
		long time2 = System.currentTimeMillis();
		logger.info(status.name() + " building search indexes for session "+ session.getSessionId().toString() + ". Time "+(time2-time1)+" milliseconds");
	}

	private void indexAllDocumentTypes(CatalogIndexConfig config, Long sessionId, String jobId) {
		List<CatalogIndexConfig.IndexEntry> entries = config.getIndex();
		for(CatalogIndexConfig.IndexEntry entry: entries){
			String uri = entry.getUri();
			List<String> parameters = entry.getParams();
			// The order of params fixes the positional arguments for String.format, e.g. params
			// ["jobId","sessionId"] with uri "a/%s/b/%d" fill in the job id, then the session id.
			Object[] args = new Object[parameters.size()];
			boolean skip = false;
			for(int i=0; i<args.length; i++){
				String para = parameters.get(i);
				if(para.equals("sessionId"))
					args[i] = sessionId;
				else if(para.equals("jobId"))
					args[i] = jobId;
				else{
					logger.error("Unknown parameter "+para+" in uri "+uri);
					// The whole entry is skipped, but the loop still checks the remaining
					// parameters and then moves to the next entry.
					skip = true;
				}
			}
			if(skip)
				continue;
			uri = String.format(uri, args);
			logger.info("Indexing "+uri);
			lucene.index(uri, entry.getMapping());
		}
	}

	private List<JobsessionDTO> getUnindexedSessions() {
		JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		// The null element matches sessions that have never been indexed.
		sc.setIndexStatuses(Arrays.asList(new String[]{null, XSBStatus.ABORTED.name()}));
		// Restricts the search to jobs that have reached a final state.
		sc.setJobStatuses(Arrays.asList(new String[]{XSBStatus.COMPLETED.name(), XSBStatus.PARTIAL.name(), XSBStatus.FAILED.name(), XSBStatus.STOPPED.name(), XSBStatus.ABORTED.name()}));
		sc.setSortCriteria(Arrays.asList(new SortCriteria[]{new SortCriteria(JobsessionSearchCriteria.SortableField.start.name(), SortCriteria.SortOrderType.ASCENDING)}));
		sc.setJobOnly();
		return sessionDAO.searchJobsessions(sc).getCurrentPage();
	}
	
	// Marks all indexed sessions as ABORTED so they get re-indexed, and updates the job's last session accordingly
	private void abortAllIndexedSessions() {
		JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
		sc.setIndexStatuses( Arrays.asList( new String[]{XSBStatus.COMPLETED.name()} ) );
		sc.setSortCriteria( Arrays.asList( new SortCriteria[]{
				new SortCriteria(JobsessionSearchCriteria.SortableField.start.name(), SortCriteria.SortOrderType.ASCENDING)
							} ) );
		sc.setJobOnly();
		List<JobsessionDTO> sessions = sessionDAO.searchJobsessions( sc).getCurrentPage();
		JobsessionDTO aborted = new JobsessionDTO();
		aborted.updateIndexStatus( XSBStatus.ABORTED.name() );
		for( JobsessionDTO sess : sessions ){
			sessionDAO.updateJobsession( sess.getSessionId(), 0l, aborted );
			String jobId = sess.getJobId();
			// Only sessions with task id 0 update their job's last-session record.
			if( jobId != null && sess.getTaskId().longValue() == 0l ){
				try{
					EndeavourJobDTO job = jobDAO.read( Long.valueOf(jobId) );
					JobsessionDTO js = job.getLastJobsession();
					// Replaces the job's last-session record only when this session started no
					// later than the stored one, using a copy marked ABORTED and stripped of user
					// context, context properties and policy snapshot.
					if( js == null || ( js != null && js.getStart() <= sess.getStart() ) ){
						EndeavourJobDTO jobUpdate = new EndeavourJobDTO();
						sess.setStatus( XSBStatus.ABORTED.name() );
						sess.updateIndexStatus( XSBStatus.ABORTED.name() );
						sess.setRunUserCtx(null);
						sess.setContextProperties(null);
						sess.setPolicySnapshot(null);	
						jobUpdate.updateLastJobsession( sess );
						if( sess.getStatus() != null )
							jobUpdate.updateLastSessionStatus( sess.getStatus() );
						// Copies the duration only when it is positive and below the fixed upper
						// bound.
						if( sess.getDuration() != null && sess.getDuration() > 0 && sess.getDuration().compareTo( 9223372036854675807L) < 0 )
							jobUpdate.updateLastSessionDuration( sess.getDuration() );
						jobDAO.update( Long.valueOf(jobId), jobUpdate );
					}
				}
				catch( Exception e ){}
			}
		}

	}	

	private void indexSessionStarted(Long sessionId) {
		JobsessionDTO jobsessionDTO = new JobsessionDTO();
		jobsessionDTO.updateIndexStatus(XSBStatus.RUNNING.name());
		sessionDAO.updateJobsession(sessionId, 0l, jobsessionDTO);
	}
	
	private void sessionIndexed(Long sessionId, XSBStatus status) {
		JobsessionDTO jobsessionDTO = new JobsessionDTO();
		jobsessionDTO.updateIndexStatus(status.name());
		// On success, a session whose status is ABORTED and whose end time is above the large
		// bound gets the current time as its end; a failed lookup leaves the end unchanged.
		if( status.name().equals(XSBStatus.COMPLETED.name())){
			try{
				JobsessionDTO s = sessionDAO.getJobsession( sessionId, 0l );
				if( s.getStatus().equals( XSBStatus.ABORTED.name() ) && s.getEnd() > 9223372036854775000L )
					jobsessionDTO.updateEnd(new Date().getTime());
			}
			catch(Exception e){}
		}
		// Writes the final index status whether or not the end-time lookup succeeded.
		sessionDAO.updateJobsession(sessionId, 0l, jobsessionDTO);
	}

	@Override
	@Scheduled(fixedDelay=POLL_INTERVAL)
	public void autoIndex() {
		indexAll();
	}
	
	@Override
	public void indexCatalog(String providerName, String catalogType, List<Object> catalogObjects) {
		// The provider and type must come from a config URI; an unknown provider makes the first
		// get return null.
		lucene.index(providerName, catalogType, providers.get(providerName).get(catalogType), catalogObjects);
	}

}
