/*
 * Turns one NetApp node into a list of per-volume catalog tasks, as a prototype-scoped chunk
 * executor. beforeExecution reads the task info from the context, labels the summary node, pushes
 * an empty result and opens a session. next() then fetches the node's volumes once and, for
 * non-cluster nodes, gathers root volume names. process() passes the array through, and consume()
 * resolves the policy specs into a set of volume keys, filters volumes and builds one
 * JobTaskParameters per survivor. afterExecution closes the session that every other step shares.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappVhosts;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Discover the volumes on a netapp appliance
 *
 */
@Component(value = "spNetappfileDiscoverChunkExecutor")
@Scope("prototype")
public class NetappfileDiscoverChunkExecutor implements ChunkExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(NetappfileDiscoverChunkExecutor.class);

	private static final String VOL_OFFLINE="offline";
	private static final String VOL_RESTRICTED="restricted";
	private static final String NOI2P = "no_i2p";
	
	private TaskContext taskContext;
	private NetAppProviderNode node;
	/**
	 * Makes next() yield the volume array only once; every later call returns null.
	 */
	private boolean processed = false;
	private Long jobsessionId;
	private NetappTaskInfo netappTaskInfo;

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private NetappProvider netappProv;
	private NetappSession session;
	/**
	 * Filled by next() with volume names, not primary keys, and read by consume() to skip root
	 * volumes.
	 */
	private Set<String> rootVolumeName = new HashSet<>();
	

	/**
	 * Needs node and netappTaskInfo, so it runs only after beforeExecution has set them; the node
	 * name is sent as the logical host.
	 */
	private void createNetappSession() {
		NetappSessionReq req = new NetappSessionReq();
		req.setHost(node.getHostAddress());
		req.setUser(node.getUsername());
		req.setPassword(node.getPassword());
		req.setLogicalHost(node.getName());
		Map<String, String>opts = new HashMap<String, String>();
		// The SSL flag is negated, so an SSL node sends NO_SSL=false and a plain one sends
		// NO_SSL=true.
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(netappTaskInfo.getTimeout()));
		req.setOptions(opts);

		session = netappProv.CreateSession(req);
	}
	private void destroyNetappSession() {
		netappProv.DestroySession(this.session);
	}
		
	/**
	 * The context must carry a NetappTaskInfo under NETAPP_TASK_INFO, or the cast or the next
	 * dereference fails. The summary label joins the node name, vserver and volume, e.g. "filer1",
	 * "vs1" and "vol0" give "filer1(vs1)/vol0", while null vserver and volume give "filer1".
	 */
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		this.jobsessionId = context.getSessionId();
		this.netappTaskInfo = (NetappTaskInfo) context.getProperty("NETAPP_TASK_INFO");
		this.node = netappTaskInfo.getPolicySpec().getNode();

		SummaryTaskInfo sti = this.netappTaskInfo.getSummaryTaskInfo();
		sti.setNodeName(node.getName() + 
				(node.getVserverName() == null ? "" :"(" + node.getVserverName() + ")") +
				(node.getVolumeName() == null ? "" : "/" + node.getVolumeName()));
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.START_POLICY_DISCOVERY_TASK, new Object[]{sti.getNodeName(), this.taskContext.getTaskId()}));
		ExecutionResult execResult = new ExecutionResult();
		Map<String, Object> properties = new HashMap<String, Object>();
		execResult.setProperties(properties);
		context.update(execResult);
			
		// Opened last, so a failure in the steps above leaves session null.
		createNetappSession();

	}
	
	@Override
	public Object next() {
		// processed is set before any provider call, so an exception or a cancel during this call
		// is not retried on the next call.
		if (processed) {
			return null;
		}
		processed = true;
		NetappProvCtx ctx = new NetappProvCtx(session);
		NetappVolume[] volumes = netappProv.getVolumes(ctx, true, false);
		
		// Only for non-cluster sessions that skip root volumes: the untunneled lookup gives the
		// default root, then each named vfiler is tunneled to in turn to collect its root. A null
		// name counts as the system vfiler, names are trimmed, and blank or system names are
		// skipped since the first lookup covered them. The finally block clears tunneling even
		// when a lookup throws.
		if (!session.isCluster() && netappTaskInfo.getSkipRootVolume()) {
			/* Add in root volume */
			rootVolumeName.add(netappProv.getRootVolumeName(ctx));
			final String SYSTEM_VFILER_NAME = "vfiler0";
			try {
				NetappVhosts vhosts = new NetappVhosts(new NetappProvCtx(session));
				for (NetappVfiler vf : vhosts.getVfilers()) {
					String vfilerName = vf.getName() == null ? SYSTEM_VFILER_NAME : vf.getName().trim();
					if (vfilerName.isEmpty() || vfilerName.equals(SYSTEM_VFILER_NAME))
						continue;
					/* Non-system vfiler - get its root volume name and skip */
					((NetappSessionImpl)session).setVfilerTunneling(vfilerName);
					rootVolumeName.add(netappProv.getRootVolumeName(ctx));	
				}
			} finally {
				((NetappSessionImpl)session).setVfilerTunneling(null);
			}
				
		}
		
		// A null result becomes an empty array, so consume() then emits no tasks.
		if (volumes == null) {
			volumes = new NetappVolume[0];
		}
	
		// Checked after the volumes are fetched; a cancel makes this call return null, which ends
		// the chunk with nothing to consume.
		if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.TASK_STOPPING, new Object[]{node.getName()});
			logger.info(message);
			return null;
		}
		
		return volumes;
	}

	@Override
	public Object process(Object item) {
		return item;
	}
	/**
	 * "automatic" picks snapdiff only when the task has no vserver name or an empty one,
	 * "snapdiff" always picks it, and any other value does not; a null traversal method throws
	 * here.
	 */
	private boolean isNetappSnapDiffMethod(){
		boolean isSnapDiff;
		if(netappTaskInfo.getTraversalMethod().equals("automatic")){
			isSnapDiff =(netappTaskInfo.getVserverName() == null || netappTaskInfo.getVserverName().length()<=0 );
		} else if  (netappTaskInfo.getTraversalMethod().equals("snapdiff")){
			isSnapDiff=true;
		}else {
			isSnapDiff=false;
		}
			
		return isSnapDiff;
		
	}
	@Override
	public List<JobTaskParameters> consume(Object item) {
		// The item must be the NetappVolume array returned by next().
		NetappVolume[] nodeAllVols = (NetappVolume[]) item;
			
		// Specs apply in list order, so a later spec overrides an earlier one: including the whole
		// node and then excluding volume X keeps all but X, while the reverse order keeps
		// everything.
		Set<String> volsResolvedFromSpecs = new HashSet<String>();
		
		//remove duplicate Include/exclude and add it into set
		List<PolicySpec.Spec> specs = netappTaskInfo.getPolicySpec().getSpecs();
		
		for(PolicySpec.Spec spec : specs) {
			switch(spec.getResourceType()) {
	
			// A node-wide spec adds or removes every volume fetched in next().
			case "netapp" : 
				for (NetappVolume vol : nodeAllVols){
					if (spec.isInclude()){
						volsResolvedFromSpecs.add(vol.getPrimaryKey());
					} else {
						volsResolvedFromSpecs.remove(vol.getPrimaryKey());
					}
				}
			
				break;

			case "vserver" : 
				// Each vserver spec makes its own provider call for that vserver's volumes.
				NetappVolume[] vservervolumes = netappProv.getVolumesByVserverId(new NetappProvCtx(session), spec.getId());
				for(NetappVolume vol : vservervolumes) {
				               if(spec.isInclude())  {
				                    volsResolvedFromSpecs.add(vol.getPrimaryKey());
				               }
                else {
				                    volsResolvedFromSpecs.remove(vol.getPrimaryKey());
				               }
				}
				break;
			case "volume" : 

				if(spec.isInclude()) {
					/*
					 * V1 Policy spec contains the volume name only as volume id value, primary key requires vserver id value
					 * */
					if (spec.isPolicyVersionOne())          
					{
						for(NetappVolume vol : nodeAllVols)
						{
							if(vol.getName().equalsIgnoreCase(spec.getId()))
							{
								//For 7-mode scenario, if its not clustered node add directly to volumes list. No need to check vserver name
								if(node.getVserverName() == null)
								{
									volsResolvedFromSpecs.add(vol.getPrimaryKey());
									break;
								}
								//For cluster mode
								else if(node.getVserverName().equalsIgnoreCase(vol.getVserver()))
								{
									volsResolvedFromSpecs.add(vol.getPrimaryKey());
									break;
								}
							}
						}           
					}
					else
					{
						// Non-V1 ids are used directly as primary keys.
						volsResolvedFromSpecs.add(spec.getId());
					}
				} else {
					// Exclusion removes the spec id as given, whatever the policy version.
					volsResolvedFromSpecs.remove(spec.getId());
				}
				break;
			// Specs of any other resource type are logged and have no effect.
			default :
				logger.info("Policy spec resource type unknown"); 
			      
			}
	
		}
		// Raised only for volumes that produce a task, so resource suffixes run 0, 1, 2 with no
		// gaps.
		int i = 0;
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		for (NetappVolume netappVol : nodeAllVols) {
			/* Filter volume based on include option */
			if (!volsResolvedFromSpecs.contains(netappVol.getPrimaryKey()))
				continue;
			
			/* Exclude root volume of vserver if need to */
			if (netappTaskInfo.getSkipRootVolume() &&
					((netappVol.getStateAttr() != null && netappVol.getStateAttr()
					.isVserverRoot()) || rootVolumeName.contains(netappVol.getName()))) {
				logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_ROOT_VOLUME,
						new Object[]{node.getName(), netappVol.getVserver(), netappVol.getName()}));
				continue;
			}
			/* Skip offline, restricted, constituent and no_i2p volumes */
			if (netappTaskInfo.getSkipUnsupportedVolume()) {
				// An unknown state is only logged; the volume is kept and still checked below.
				if (netappVol.getState() == null) {
					logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.VOLUME_STATE_UNKNOWN, new Object[]{node.getName(),
							netappVol.getVserver(), netappVol.getName()}));
				} else {
					// Exact, case-sensitive comparison with the state strings.
					if (netappVol.getState().equals(VOL_OFFLINE)) {
						logger.warn(messageSource.getMessage(
								XSBEnv.getLogLocale(),
								LogMessages.SKIP_OFFLINE_VOLS, new Object[]{node.getName(),
								netappVol.getVserver(), netappVol.getName()}));
						continue;
					} else if (netappVol.getState().equals(VOL_RESTRICTED)) {
						logger.warn(messageSource.getMessage(
								XSBEnv.getLogLocale(),
								LogMessages.SKIP_RESTRICTED_VOLS, new Object[]{node.getName(),
								netappVol.getVserver(), netappVol.getName()}));
						continue;
					}
				}
				// A null constituent flag is treated as not constituent.
				if (netappVol.getStateAttr() != null && netappVol.getStateAttr().isConstituent()!= null &&
						netappVol.getStateAttr().isConstituent()) {
					logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.SKIP_CONSTITUENT_VOLUME, new Object[]{node.getName(),
							netappVol.getVserver() == null ? "" : netappVol.getVserver(),
							netappVol.getName()}));
					continue;
				}
					// The no_i2p option is checked only under the snapdiff traversal; its value
					// must be "on", in any case, to skip the volume.
					if(isNetappSnapDiffMethod()){	
				Map<String,String> options=netappVol.getOptions();
		
				if (options != null){
					String i2p=options.get(NOI2P);
					if ("on".equalsIgnoreCase(i2p)) {
						logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIP_NOI2P_VOLUME, new Object[]{node.getName(),
								netappVol.getVserver() == null ? "" : netappVol.getVserver(),
										netappVol.getName()}));
						continue;
					}
				}
			   }
			}

			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(jobsessionId);
			jp.setTaskType("Catalog (Volume)");
			// Snapshot cataloguing selects the two-step job, otherwise the one-step job.
			if(netappTaskInfo.getCatalogSnapshots()){
				jp.setTaskName("basicDoubleStepJob");
			} else {
				jp.setTaskName("basicOneStepJob");
			}
			/* Each volume can be parallelized */
			jp.setResourceId(jobsessionId + "_" + 
					netappTaskInfo.getPolicySpec().getNode().getId() + "_" + i++);
			/*
			 * Node name for file catalog jobtask will be the name
			 * of the netapp node
			 */
			jp.setParameter("NODE_NAME", this.node.getName());
			jp.setParameter("VOLUME_NAME", netappVol.getName());
			jp.setParameter("VSERVER_NAME",netappVol.getVserver());
			jp.setParameter("NODE_URI", netappTaskInfo.getPolicySpec()
					.getNode().getHref());		
			jp.setTaskExecutorType("NETAPPFILE_CATALOG_TASK");
			jp.setWeight(Integer.valueOf(1));
			jobParams.add(jp);
			
		}
		
		return jobParams;
	}
	
	@Override
	public void afterExecution(XSBStatus status) {
		// Runs whatever the status; if beforeExecution failed before opening the session, null is
		// passed here.
		destroyNetappSession();
	}
}
