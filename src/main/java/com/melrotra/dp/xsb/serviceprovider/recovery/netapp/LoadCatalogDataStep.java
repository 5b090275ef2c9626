/*
 * Loads the catalog data a NetApp recovery job needs and stores it in the shared job context. The
 * public run first checks whether the context already holds the catalog. If it does not, it opens
 * a REST session for the job's user and fetches, in this order, the policy's site, the destination
 * vserver, each source with its chosen copies, and the recovery points with their snapshots. The
 * order matters: sources are filtered by the site loaded first, and recovery points read the
 * source list and copy map filled by loadSources. Progress goes through a step status message
 * manager, and the session is deleted even when loading fails.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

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
 * NetApp recovery step that loads the catalog data (site, target, sources, copies and recovery points) for the job.
 */
@Component("loadCatalogDataStep")
@Scope("prototype")
public class LoadCatalogDataStep extends NetAppJobStepImpl
{
	/**
	 * Used for the free-text job log lines written through LogUtil; step progress goes through the
	 * status message manager instead.
	 */
	private static final Logger logger = LoggerFactory.getLogger( LoadCatalogDataStep.class );
	
	/**
	 * Opens and deletes the REST session that every catalog fetch in this step goes through.
	 */
	@Autowired
	private AuthService authService;
    
	/**
	 * Set at the start of the private run and passed to every Util.getRestObject call, so no
	 * loader may run before the session exists.
	 */
	private SessionIdentifier sessionId;
	
	/**
	 * Identifies this step to the status message manager built at the start of loading.
	 */
	@Override
	public LogMessages getStepID()
	{
		return LogMessages.INFO_STEP_LOADCATALOG;
	}
	
	/**
	 * Job context handed in by the public run; the loaders read the policy from it and write
	 * sites, volumes, files and recovery points back into it.
	 */
	private NetAppJobContext najc;
	private RecoveryStatusUpdater	statusUpdater;
	
	/**
	 * Created fresh on each load, so the begin, progress, warning and closing messages of one load
	 * all go through the same manager.
	 */
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	
	/**
	 * Sources built by loadSources, in policy order; its size is the count reported when the step
	 * ends, and loadRecoveryPoints and getCatalogCopies walk it. It is never cleared, so a second
	 * load on the same instance appends to it.
	 */
	private List<NetAppJobContext.Source> sources = new ArrayList<NetAppJobContext.Source>();
	
	/**
	 * Copies chosen by loadCopy, keyed by each copy's self link, so getCatalogCopies can turn a
	 * source's copy URIs back into copy objects without another REST call.
	 */
	private Map<String, Catalog.Copy> catalogCopies = new HashMap<String, Catalog.Copy>();
	
	/**
	 * Stores the context and updater in fields before anything else because the private loaders
	 * read them; when the context already reports the catalog as loaded, nothing is fetched and no
	 * status message is posted.
	 */
	@Override
	public void run( NetAppJobContext jobContext, RecoveryStatusUpdater statusUpdater )
	{
		najc = jobContext;
		this.statusUpdater = statusUpdater;
		
		if( !jobContext.isCatalogLoaded() )
		{
			run();
		}
	}
	
	/**
	 * The begin message is posted before the session is created, so a failure anywhere after it
	 * still reaches the finally block. That block calls deleteSession and posts the closing
	 * message with the number of sources loaded so far.
	 */
	private void run()
	{

		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(this.getStepID(), statusUpdater, najc.getMessageSource() );
		
		try
		{
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();

			sessionId = Util.createSession(authService, najc.getUserId());

			loadSite();

			loadTarget();
			
			loadSources();

			loadRecoveryPoints();

			// Set only after every loader returns, so a failure part way leaves the flag clear and
			// a later call to the public run loads again.
			najc.setCatalogLoaded( true );
			
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(sources.size());
		}
		finally
		{
			Util.deleteSession(authService, sessionId);
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(sources.size());
		}
	}

	/**
	 * Reads the site link from the copy of the first subpolicy's source. When the policy names no
	 * site, nothing is fetched and no site is set here; loadSources then adds no site filter, and
	 * loadCopy skips its site branch.
	 */
	private void loadSite()
	{	
		String href =null; 
		PolicySpec.Subpolicy.SubPolicySource source = najc.getPolicy().getSubpolicy().get(0).getSource();
		if( source != null )
		{
			PolicySpec.Subpolicy.SubPolicySource.Copy copy = source.getCopy();
			if(copy != null && copy.getSite() != null)
				href = copy.getSite().getHref();
		}
		
		if (href != null)
		{
			recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_SITE ) );
			
			Catalog.Site catalogSite = Util.getRestObject( sessionId, href, Catalog.Site.class );
			najc.setSite( new NetAppJobContext.Site(catalogSite));
		}
	}

	/**
	 * Posts the loading-destination message even when no target is configured. A vserver is
	 * recorded, and the target marked as specified, only when the first subpolicy's destination
	 * target has resource type vserver in any letter case and its catalog entry is found.
	 */
	private void loadTarget() {
			recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION ) );

			PolicySpec.Subpolicy.Destination dest = najc.getPolicy().getSubpolicy().get(0).getDestination();
			
			if (dest != null) {
				PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();				

				if (target != null && target.getResourceType().equalsIgnoreCase("vserver")) {
					NetAppJobContext.TargetVServer destVserver = loadTargetVServer(target.getHref());
					if (destVserver != null) {
						najc.setTargetVServer( destVserver );
						najc.setTargetSpecified(true);
					}
				}				
			}
	}

	/**
	 * Fetches the vserver at href and, through its netapp link, the cluster's name and id. Returns
	 * null only when the vserver itself is not found, and leaves the netapp fields null when the
	 * vserver has no links or the cluster is not found.
	 */
	private NetAppJobContext.TargetVServer loadTargetVServer(String href) 
	{
		
		NetAppJobContext.TargetVServer destVserver = null;
		Catalog.VServer catalogVserver = Util.getRestObject( sessionId, href, Catalog.VServer.class );
		if (catalogVserver != null) {
			String vserver = null;
			String netapp = null;
			String netappId = null;
			Catalog.VServer.Links catalogVserverLinks = catalogVserver.getLinks();			
			vserver = catalogVserver.getName();
			recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_VSERVER, new Object[]{ catalogVserver.getName() } ) );
			if (catalogVserverLinks != null)
			{
				Catalog.NetApp netAppInfo = loadTargetNetapp(catalogVserverLinks.getNetapp());
				if (netAppInfo != null)
				{
					netapp = netAppInfo.getName();
					netappId = netAppInfo.getId();
				}
			}
			
			destVserver = new NetAppJobContext.TargetVServer(); 
			if (destVserver != null)
			{
				destVserver.setVserver(vserver);
				destVserver.setNetapp(netapp);
				destVserver.setNetappId(netappId);
				destVserver.setvserverUri(href);
				
			}
		}
		return destVserver;
	}
	
	/**
	 * Returns the raw catalog object, possibly null; the progress message is posted only when it
	 * was found.
	 */
	private Catalog.NetApp loadTargetNetapp(String href)
	{
		Catalog.NetApp catalogNetapp = Util.getRestObject( sessionId, href, Catalog.NetApp.class );
		
		if (catalogNetapp != null)
		{
			recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_CLUSTER, new Object[]{ catalogNetapp.getName() } ) );
		}
		
		return catalogNetapp;
	}

	
	/**
	 * Builds one context source per policy source and registers it through addVolume or addFile.
	 * The object those calls return is what receives copies and goes into the sources list. Only
	 * the types volume and file, in any letter case, produce a source.
	 */
	private void loadSources()
	{
		
		recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_SOURCE ) );
		
		NetAppJobContext.Site site = najc.getSite();
		String siteId = site != null ? site.getId() : null;
		
		for( PolicySpec.Source policySource : najc.getPolicy().getSource() )
		{
			NetAppJobContext.Source source = null;
			String type = policySource.getresourceType();
			// href is the site-filtered version link, used as the catalog volume for a volume
			// source and as the volume link for a file source; sourceHref is the policy's own link
			// to the source.
			String href = Util.addSiteFilter( policySource.getVersion().getHref(), siteId );
			String sourceHref = policySource.getHref();

			if( "volume".equalsIgnoreCase(type) )
			{	
				NetAppJobContext.Volume vol = loadCatalogVol(href, sourceHref);
				source = najc.addVolume(vol);
			}
			else if("file".equalsIgnoreCase(type))
			{
				NetAppJobContext.File filedesc = loadCatalogFile( href, sourceHref);
				source = najc.addFile( filedesc);
			}
			verifySource( source );
			// Runs after the source is built because loadCopy reads its copies URI, which for a
			// file is taken from its volume in loadCatalogFile.
			loadCopy( source, site, policySource.getVersion().getCopy());
			
			sources.add( source );
		}
	}
	
	/**
	 * Picks the catalog copies a source may be recovered from and stores their self links on the
	 * source. An explicit copy link in the policy wins. Otherwise, when the policy gives copy
	 * info, copies are filtered by its latest copy priority. Otherwise, with a site, all
	 * site-filtered copies are taken in vault, mirror, primary order. Otherwise only the first
	 * SNAPSHOT copy is taken. When no branch applies or nothing matches, the source's copy URIs
	 * are left unset.
	 */
	private void loadCopy( NetAppJobContext.Source source, NetAppJobContext.Site site, PolicySpec.Source.Version.Copy copyInfo )
	{
		List<Catalog.Copy> catalogCopyList = new ArrayList<Catalog.Copy>();
		
		String copiesUri = source.getCopiesUri();
		
		if( copyInfo != null && copyInfo.getHref() != null )
		{
			catalogCopyList.add( Util.getRestObject( sessionId, copyInfo.getHref(), Catalog.Copy.class ) );
		}
		else if( copyInfo != null && copiesUri != null )
		{
			Catalog.Copies catalogCopies = Util.getRestObject( sessionId, copiesUri, Catalog.Copies.class );
			
			for( Catalog.Copy catalogCopy : ( null != catalogCopies.getCopies() ) ? catalogCopies.getCopies() : new ArrayList<Catalog.Copy>() )
			{
				// Priority primary accepts SNAPSHOT and VMCOPY copies, vault accepts VAULT, and
				// mirror accepts MIRROR. For example, priority vault over copies [SNAPSHOT a,
				// VAULT b, MIRROR c] keeps only b.
				if( "primary".equalsIgnoreCase( copyInfo.getlatestcopyPriority()) && "SNAPSHOT".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
				{
					catalogCopyList.add( catalogCopy );
				}
				if( "primary".equalsIgnoreCase( copyInfo.getlatestcopyPriority()) && "VMCOPY".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
				{
					catalogCopyList.add( catalogCopy );
				}
				else if( "vault".equalsIgnoreCase( copyInfo.getlatestcopyPriority()) && "VAULT".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
				{
					catalogCopyList.add( catalogCopy );
				}
				else if( "mirror".equalsIgnoreCase( copyInfo.getlatestcopyPriority()) && "MIRROR".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
				{
					catalogCopyList.add( catalogCopy );
				}
			}
			
			// With no copy of the requested priority, a warning is posted and the first SNAPSHOT
			// copy, if any, is used in its place; for example, priority mirror over [SNAPSHOT a,
			// VAULT b] warns and keeps a.
			if( catalogCopyList.isEmpty() )
			{
				recoveryStepStatusMsgMgr.PostWarningMessage(true, true, null, LogMessages.ERROR_LOADCATALODATA_NO_COPY_TYPE, copyInfo.getlatestcopyPriority(), source.getName(), catalogCopies.getLinks().getVersion() );
				
				// Fall back to the first snapshot copy
				for( Catalog.Copy catalogCopy : ( null != catalogCopies.getCopies() ) ? catalogCopies.getCopies() : new ArrayList<Catalog.Copy>() )
				{
					if( "SNAPSHOT".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
					{
						catalogCopyList.add( catalogCopy );
						break;
					}
				}
			}
		}
		else if( site != null && copiesUri != null )
		{
			// Only this branch narrows the copies list by site; the copy-info branch above fetches
			// copiesUri without a site filter.
			copiesUri = Util.addSiteFilter( copiesUri, site.getId() );
			Catalog.Copies catalogCopies = Util.getRestObject( sessionId, copiesUri, Catalog.Copies.class );

			// Copies are bucketed by type and then joined as vault, mirror, primary. For [SNAPSHOT
			// a, VAULT b, MIRROR c, VMCOPY d] the result is [b, c, a, d], which is also the order
			// getCatalogCopies later visits them.
			List<Catalog.Copy> primaryCatalogCopyList = new ArrayList<Catalog.Copy>();
			List<Catalog.Copy> vaultCatalogCopyList = new ArrayList<Catalog.Copy>();
			List<Catalog.Copy> mirrorCatalogCopyList = new ArrayList<Catalog.Copy>();
			
			for( Catalog.Copy catalogCopy : ( null != catalogCopies.getCopies() ) ? catalogCopies.getCopies() : new ArrayList<Catalog.Copy>() )
			{
				if( "SNAPSHOT".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
				{
					primaryCatalogCopyList.add( catalogCopy );
				}
				if( "VMCOPY".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
				{
					primaryCatalogCopyList.add( catalogCopy );
				}
				else if( "VAULT".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
				{
					vaultCatalogCopyList.add( catalogCopy );
				}
				else if( "MIRROR".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
				{
					mirrorCatalogCopyList.add( catalogCopy );
				}
			}
			// Sort in priority order
			catalogCopyList.addAll( vaultCatalogCopyList );
			catalogCopyList.addAll( mirrorCatalogCopyList );
			catalogCopyList.addAll( primaryCatalogCopyList );
			if( catalogCopyList.isEmpty() )
			{
				// Unlike the copy-info branch there is no fallback here, so the source ends with
				// no copy URIs.
				recoveryStepStatusMsgMgr.PostWarningMessage(true, true, null, LogMessages.ERROR_LOADCATALODATA_NO_COPY_SITE, site.getName(), source.getName(), catalogCopies.getLinks().getVersion() );
			}
		}
		else if( copiesUri != null )
		{
			// With neither copy info nor a site, only the first SNAPSHOT copy in catalog order is
			// used.
			Catalog.Copies catalogCopies = Util.getRestObject( sessionId, copiesUri, Catalog.Copies.class );
			
			for( Catalog.Copy catalogCopy : ( null != catalogCopies.getCopies() ) ? catalogCopies.getCopies() : new ArrayList<Catalog.Copy>() )
			{
				if( "SNAPSHOT".equalsIgnoreCase( catalogCopy.getSubPolicyType() ) )
				{
					catalogCopyList.add( catalogCopy );
					break;
				}
			}
		}
		
		// catalogCopies here is the field, since the branch-local variables of the same name are
		// out of scope. Copies reached from several sources share one map entry per self link.
		if( !catalogCopyList.isEmpty() )
		{
			List<String> copyUris = new ArrayList<String>( catalogCopyList.size() );
			
			for( Catalog.Copy catalogCopy : catalogCopyList )
			{
				String copyHref = catalogCopy.getLinks().getSelf();
				copyUris.add( copyHref );
				catalogCopies.put( copyHref, catalogCopy );
			}
			
			source.setCopyUris( copyUris );
		}
	}
		
	/**
	 * Builds a context volume from the catalog volume at href, taking its recovery point and
	 * copies links. Depending on the job kind, it then attaches NFS and CIFS targets when isIAV is
	 * set and a target volume when isRV is set. Destination mappings come from the first subpolicy
	 * only.
	 */
	private NetAppJobContext.Volume loadCatalogVol( String href, String sourceHref )
	{
		Catalog.Volume catalogVol = Util.getRestObject( sessionId, href, Catalog.Volume.class );
		Catalog.Volume.Links catalogVolLinks = catalogVol.getLinks();
		String rphref = catalogVolLinks.getRecoveryPoint();

		recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_SOURCE_VOLUME, new Object[]{ catalogVol.getName() } ) );
		
		NetAppJobContext.Volume vol = new NetAppJobContext.Volume();
		vol.setUri(href);
		vol.setSourceUri(sourceHref);
		vol.setRecoveryPointUri(rphref);
		vol.setCopiesUri(catalogVolLinks.getCopies());
		vol.setName(catalogVol.getName());
		
		PolicySpec.Subpolicy.Destination dest = najc.getPolicy().getSubpolicy().get(0).getDestination();
				
		if (najc.isIAV()) 
		{
			PolicySpec.Subpolicy.Destination.DestinationNFSShare destNFSShare = null;
			if (dest != null){

				PolicySpec.Subpolicy.Destination.mapNFSShare mapShare = dest.getmapNFSShare();
				if(mapShare != null) {
					// When the job maps all sources to one destination, the mapping is looked up
					// under the key all, then default; otherwise it is looked up under this
					// volume's source URI. A miss leaves the share null.
					if( najc.isAll2one() == true)
					{
						destNFSShare =  mapShare.getNFSShareMappings().get("all");
						if (destNFSShare == null)
						{
							destNFSShare =  mapShare.getNFSShareMappings().get("default");
						}
					}
					else
					{
						destNFSShare =  mapShare.getNFSShareMappings().get( vol.getSourceUri())  ;
						
					}
					
					if (destNFSShare != null)
					{				
						if( destNFSShare.getpathName() != null)
						{
							LogUtil.jobLog( logger, "Loading volume (" + catalogVol.getName() + ") NFS path: " + vol.getTargetNFSpath( destNFSShare, null, najc.isAll2one()) );
						}
						else
						{
							LogUtil.jobLog( logger, "Loading volume (" + catalogVol.getName() + ") NFS path: Path blank => No path." );
						}
					}
					else
					{
						LogUtil.jobLog( logger, "Loading volume (" + catalogVol.getName() + ") NFS path: Not specified." );
					}
				}
			}
			// The NFS target is attached even when no share was found, in which case it is built
			// with a null share.
			vol.setTargetNFS( new NetAppJobContext.Volume.TargetNFS(vol,destNFSShare ));
			
			//FIND CIFS MAPPING
			PolicySpec.Subpolicy.Destination.DestinationCIFSShare	destCIFSShare = null;
			if (dest != null){

				PolicySpec.Subpolicy.Destination.mapCIFSShare mapShare =  dest.getmapCIFSShare();
				if(mapShare != null)
				{
					// Same all/default versus source-URI lookup as for NFS, applied to the CIFS
					// mappings.
					if( najc.isAll2one() == true)
					{
						destCIFSShare =  mapShare.getCIFSShareMappings().get("all");
						if (destCIFSShare == null)
						{
							destCIFSShare =  mapShare.getCIFSShareMappings().get("default");
						}
					}
					else
					{
						destCIFSShare =  mapShare.getCIFSShareMappings().get(vol.getSourceUri());						
					}
					
					if (destCIFSShare != null)
					{												
						if( destCIFSShare.getshareName() != null)
						{
							LogUtil.jobLog( logger, "Loading volume (" + catalogVol.getName() + ") CIFS share: " + vol.getTargetCIFSsharename( destCIFSShare, null, najc.isAll2one() ));
						}
						else
						{
							LogUtil.jobLog( logger, "Loading volume (" + catalogVol.getName() + ") CIFS share: Name blank => No share." );
						}
					}
					else
					{
						LogUtil.jobLog( logger, "Loading volume (" + catalogVol.getName() + ") CIFS share: Not specified." );
					}
				}
			}		
			// As with NFS, the CIFS target is attached even when the share is null.
			vol.setTargetCIFS( new NetAppJobContext.Volume.TargetCIFS(vol, destCIFSShare));
		}
		
		if (najc.isRV()) 
		{		
			NetAppJobContext.TargetVServer globaldestvserver = null;
			List<String> globadestaggregateIDs = null;
			NetAppJobContext.TargetVServer destvserver = null;
		
			List<String> destaggregateIDs = null;
			PolicySpec.Subpolicy.Destination.DestinationVolume targetvolumemapping = null;
			NetAppJobContext.Volume targetvolume = null;
						
			if (dest != null){
				// globaldestvserver is whatever vserver the context already holds; it is used
				// below only when the destination has no target of its own.
				globaldestvserver = najc.getTargetVServer();
				recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_AGG ) );
				
				// Destination-level aggregates are resolved again for each volume, and their UUIDs
				// become the fallback list for new volumes whose mapping names no aggregates.
				if( dest.getResource().size() > 0)
				{
					globadestaggregateIDs = new ArrayList<String>();
					for (PolicySpec.Subpolicy.Destination.Resource resource : dest.getResource()) 
					{
						NetAppJobContext.Aggregate aggregate = null;
						if(resource != null) {
							aggregate = loadCatalogAggr(resource.getHref());
							if (aggregate != null) 
							{
								String aggrguid = aggregate.getUuid();
								globadestaggregateIDs.add(aggrguid);
							}
						}
					}
				}
				PolicySpec.Subpolicy.Destination.mapVolume mapVol =  dest.getmapvolume();
				if(mapVol != null) {
					if( najc.isAll2one() == true)
					{
						targetvolumemapping =  mapVol.getVolumeMappings().get("all");
						if (targetvolumemapping == null)
						{
							targetvolumemapping =  mapVol.getVolumeMappings().get("default");
						}
					}
					else
					{
						targetvolumemapping =  mapVol.getVolumeMappings().get(vol.getSourceUri());
					}

					//check if targetvolumemapping is not null
					if (targetvolumemapping != null)
					{
						// A new target volume gets a vserver and aggregate UUIDs. An existing one
						// is instead fetched from the catalog and registered in the context, and
						// the vserver and aggregates passed on stay null.
						if (targetvolumemapping.isNew())
						{
							recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_VOL_NEW, new Object[]{ catalogVol.getName() } ) );
							
							PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
							if( target != null )
							{
								// The target vserver is fetched again for each new volume rather
								// than taken from the context.
								destvserver = loadTargetVServer( target.getHref() );
							}
							else
							{
								destvserver  = globaldestvserver;
							}
						
							if( targetvolumemapping.getResource() != null && targetvolumemapping.getResource().size() > 0 )
							{
								destaggregateIDs = new ArrayList<String>();
															
								for (PolicySpec.Subpolicy.Destination.Resource resource : targetvolumemapping.getResource()) 
								{
									NetAppJobContext.Aggregate aggregate = null;
									if(resource != null) {
										aggregate = loadCatalogAggr(resource.getHref());
										if (aggregate != null) 
										{
											String aggrguid = aggregate.getUuid();
											destaggregateIDs.add(aggrguid);
										}
									}
								}								
							}
							else
							{
								destaggregateIDs = globadestaggregateIDs;
							}
						}
						else
						{
							recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_VOL_EXISTING, new Object[]{ catalogVol.getName() } ) );
							
							targetvolume = loadCatalogDestVol( targetvolumemapping.gethref(), sourceHref );
							najc.addVolume( targetvolume );
						}
					}
					else
					{
						recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_VOL_PRIMARY, new Object[]{ catalogVol.getName() } ) );
					}
				}				
			}
			else{
				recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_VOL_PRIMARY, new Object[]{ catalogVol.getName() } ) );
			}
			
			// Built even when no mapping was found, in which case the mapping, existing volume,
			// vserver and aggregate list passed are all null.
			vol.setTargetVolume( new NetAppJobContext.TargetVolume(najc, vol,targetvolumemapping, targetvolume,destvserver, destaggregateIDs));
		}
		return vol;
	}
	
	/**
	 * Returns a minimal volume with only uri, source URI and name, or null when the catalog has no
	 * volume at href; recovery point and copies links are not filled in.
	 */
	private NetAppJobContext.Volume loadCatalogDestVol( String href, String sourceHref )
	{
		NetAppJobContext.Volume vol = null;
		
		Catalog.Volume catalogVol = Util.getRestObject( sessionId, href, Catalog.Volume.class );
		if( catalogVol != null )
		{
			recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_VOL, new Object[]{ catalogVol.getName() } ) );
			
			vol = new NetAppJobContext.Volume();
			if(vol != null){
				vol.setUri(href);
				vol.setSourceUri(sourceHref);
				vol.setName(catalogVol.getName());
			}
		}
		return vol;
	}
	
	/**
	 * Builds a volume from the live volume at href, recording its NetApp id and vserver name on a
	 * target volume; no recovery point or copies links are set.
	 */
	private NetAppJobContext.Volume loadLiveDestVol( String href )
	{
		Catalog.LiveVolume liveVol = Util.getRestObject( sessionId, href, Catalog.LiveVolume.class );
		
		NetAppJobContext.TargetVServer vserver = new NetAppJobContext.TargetVServer();
		vserver.setNetappId(liveVol.getNetAppId());
		vserver.setVserver(liveVol.getVServerName());			
		NetAppJobContext.TargetVolume target = new NetAppJobContext.TargetVolume();
		target.setvserver(vserver);
		
		NetAppJobContext.Volume vol = new NetAppJobContext.Volume();
		vol.setUri(href);
		vol.setName(liveVol.getName());
		vol.setTargetVolume(target);
		
		return vol;
	}

	
	/**
	 * Copies the aggregate's name, UUID, type, state and available size from the catalog, and
	 * fills the vserver URI from the aggregate's netapp link. The UUID is the value loadCatalogVol
	 * collects.
	 */
	private NetAppJobContext.Aggregate loadCatalogAggr( String href )
	{
		Catalog.Aggregate catalogAggr = Util.getRestObject( sessionId, href, Catalog.Aggregate.class );
		Catalog.Aggregate.Links catalogAggrLinks = catalogAggr.getLinks();
		
		recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_AGG, new Object[]{ catalogAggr.getName() } ) );
		
		NetAppJobContext.Aggregate aggr = new NetAppJobContext.Aggregate();
		if(aggr != null)
		{
			aggr.setUri(href);
			aggr.setVserverUri(catalogAggrLinks.getnetapp());
			aggr.setName(catalogAggr.getName());	
			aggr.setUuid(catalogAggr.getUuid());
			aggr.setAggregateType(catalogAggr.getAggregateType());
			aggr.setState(catalogAggr.getState());
			aggr.setSizeAvailable(catalogAggr.getSizeAvailable());
		}
	
		return aggr;
	}
	
	
    /**
     * Fetches a catalog file at href and resolves its volume through the file's volume link. It
     * reuses a volume already in the context, or loads one with loadCatalogVol and registers it.
     * The file path and type are taken from the catalog entry.
     */
    private NetAppJobContext.File loadCatalogDestFile2 (String href, String sourceHref, String filePath, String fileType)
    {
    	NetAppJobContext.Volume vol = null;
    	NetAppJobContext.File file = null;
    	
    	Catalog.File catalogfile = Util.getRestObject(sessionId, href, Catalog.File.class);

    	if (catalogfile != null) {
			Catalog.File.Links catalogfileLinks = catalogfile.getLinks();			
			String volhref = catalogfileLinks.getvolume();
			recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_FILE, new Object[]{ catalogfile.getName() + catalogfile.getFilePath() } ) );
			
			file = new NetAppJobContext.File();
			if (file != null) {
				file.setUri(href);
				file.setSourceUri(sourceHref);
				file.setFilePath(catalogfile.getFilePath());
				file.setFileType(catalogfile.getFileType());
				file.setName(catalogfile.getName());
				file.setVolumeUri(volhref);
				
				vol = najc.getVolume(volhref);
				if ( vol == null)
				{
					vol = loadCatalogVol(volhref, sourceHref);
					if (vol != null)
					{
						najc.addVolume(vol);
					}
				}
				if (vol != null)
				{
					file.setVolumeName(vol.getName());
				}
			}
    	}
    	
    	return file;
    }
    
    /**
     * Builds a destination file from the mapping's own values without fetching a catalog file.
     * href is taken as the volume's link and resolved from the context or as a live volume, and
     * the file's name is set to its path.
     */
    private NetAppJobContext.File loadCatalogDestFile( String href, String sourceHref, String filePath, String fileType )
    {
    	NetAppJobContext.Volume vol = null;
    	NetAppJobContext.File file = null;
    	
    	String volhref = href;
    	
		recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_FILE, new Object[]{ filePath } ) );
		
		file = new NetAppJobContext.File();
		if(file != null){
			file.setUri(href);
			file.setSourceUri(sourceHref);
			file.setFilePath(filePath);
			file.setFileType(fileType);
			file.setName(filePath);
			file.setVolumeUri(volhref);
			
			vol = najc.getVolume(volhref);
			if ( vol == null)
			{
				vol = loadLiveDestVol(volhref);
				if (vol != null)
				{
					najc.addVolume(vol);
				}
			}
			// When a volume is resolved, the file's volume URI is overwritten with that volume's
			// own URI.
			if (vol != null)
			{
				file.setVolumeName(vol.getName());
				file.setVolumeUri( vol.getUri());
			}
		}
		return file;
    }
    
    /**
     * Fetches the file by the policy's source link, while href, the site-filtered version link, is
     * treated as the file's volume. The volume is reused from the context or loaded with
     * loadCatalogVol and registered. The file copies its recovery point and copies links from that
     * volume, and loadCopy and loadRecoveryPoints read those links from the source.
     */
    private NetAppJobContext.File loadCatalogFile( String href, String sourceHref )
    {
    	NetAppJobContext.Volume vol = null;
    	NetAppJobContext.File file = null;
    	String hrefFile = sourceHref;    	
    	Catalog.File catalogfile = Util.getRestObject( sessionId, hrefFile, Catalog.File.class );
		if (catalogfile != null) {
			catalogfile.getLinks();
			String rphref = null;
			String volhref = null;
			volhref = href;
			
			recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_SOURCE_FILE, new Object[]{ catalogfile.getFilePath() } ) );
			
			file = new NetAppJobContext.File();
			if(file != null){
				file.setUri(hrefFile);
				file.setSourceUri(sourceHref);
				file.setFilePath(catalogfile.getFilePath());
				file.setFileType(catalogfile.getFileType());
				file.setName(catalogfile.getName());
				file.setVolumeUri(volhref);
				
				vol = najc.getVolume(volhref);
				if ( vol == null)
				{
					vol = loadCatalogVol(volhref, sourceHref);
					if (vol != null)
					{
						najc.addVolume(vol);
					}
				}
				if (vol != null)
				{
					file.setVolumeName(vol.getName());
					file.setRecoveryPointUri(vol.getRecoveryPointUri());
					file.setCopiesUri(vol.getCopiesUri());
				}
			}
		}
		
		// Destination mapping is resolved only when both the file and its volume were found and
		// isRF is set.
		if( file != null && vol != null )
		{
			PolicySpec.Subpolicy.Destination dest = najc.getPolicy().getSubpolicy().get(0).getDestination();
			if( najc.isRF() )
			{
				NetAppJobContext.TargetVServer	globaldestvserver = null;
				NetAppJobContext.TargetVServer	destvserver = null;
				PolicySpec.Subpolicy.Destination.DestinationFile targetfilemapping = null;
				NetAppJobContext.File targetfile = null;
							
				if (dest != null){
					globaldestvserver = najc.getTargetVServer();
						
					PolicySpec.Subpolicy.Destination.mapFile mapfile =  dest.getmapfile();
					if(mapfile != null) {
						// Same all/default versus source-URI key rule as for volumes, keyed here
						// by the file's source URI.
						if( najc.isAll2one() == true)
						{
							targetfilemapping =  mapfile.getFileMappings().get("all");
							if (targetfilemapping == null)
							{
								targetfilemapping =  mapfile.getFileMappings().get("default");
							}
						}
						else
						{
							targetfilemapping =  mapfile.getFileMappings().get(file.getSourceUri());
						}
						
						if (targetfilemapping != null){
							recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_FILE_NEW, new Object[]{ file.getVolumeName() + file.getFilePath() } ) );							
							
							// The mapping's href, path and type describe the destination, and
							// loadCatalogDestFile resolves that href as a volume.
							targetfile = loadCatalogDestFile( targetfilemapping.gethref(), sourceHref, targetfilemapping.getfilePath(), targetfilemapping.getfileType() );
						}
						else
						{
							recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_FILE_PRIMARY, new Object[]{ file.getVolumeName() + file.getFilePath() } ) );
						}
					}
				}
				else
				{
					recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION_FILE_PRIMARY, new Object[]{ file.getVolumeName() + file.getFilePath() } ) );
				}
				
				// Built even when no mapping matched, with a null mapping and a null target file
				// in that case.
				file.setTargetFile(new NetAppJobContext.TargetFile(najc, vol, targetfilemapping,targetfile, destvserver));
			}
		}
		
		return file;
    }
    
    
    
    private void verifySource( NetAppJobContext.Source source )
	{
	}
	
	/**
	 * For each source, fetches its recovery point and that point's NetApp snapshots, then stores a
	 * context recovery point listing each snapshot that has at least one possible target copy.
	 * Sources sharing a recovery point URI are handled once, because the first one registers it in
	 * the context.
	 */
	private void loadRecoveryPoints()
	{
		recoveryStepStatusMsgMgr.LogStepProgressMessage( najc.getMessageSource().getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_RECOVERY_POINT ) );
		
		for (NetAppJobContext.Source source : sources)
		{
			if( najc.getRecoveryPoints().containsKey( source.getRecoveryPointUri() ) )
			{
				continue;
			}
		
			String rpUri = source.getRecoveryPointUri();
			String netappsnapUri = null;
			Catalog.RecoveryPoint catalogRP = null;
			Catalog.NetappSnapshots catalogSnapshots = null;
			// With no recovery point link, or no snapshots link on the recovery point, a job-log
			// line is written and the snapshot fetch is still attempted with a null URI.
			if (rpUri != null) 
			{
				catalogRP = Util.getRestObject( sessionId, rpUri, Catalog.RecoveryPoint.class );
				netappsnapUri = catalogRP.getLinks().getNetappSnapshots();
			} 
			if (netappsnapUri == null)
			{
				LogUtil.jobLog( logger, "LoadCatalogDataStep - Could not find netappsnapshots link in recoverypoint of selected version");
			}
				
			catalogSnapshots = Util.getRestObject( sessionId, netappsnapUri, Catalog.NetappSnapshots.class );
			
			if( catalogSnapshots != null )
			{
				NetAppJobContext.RecoveryPoint rp = new NetAppJobContext.RecoveryPoint();
				List<NetAppJobContext.RecoveryPoint.Snapshot> snapshots = new ArrayList<NetAppJobContext.RecoveryPoint.Snapshot>(catalogSnapshots.getChildren().size());
				
				for( Catalog.NetappSnapshots.NetappSnapshot child : catalogSnapshots.getChildren() )
				{
					child.getProperties();
					NetAppJobContext.RecoveryPoint.Snapshot snapshot = new NetAppJobContext.RecoveryPoint.Snapshot(child);
					// Load the possible target copies	
					List<Catalog.Copy> catalogCopyList = getCatalogCopies( source.getRecoveryPointUri(),  snapshot);
					for( Catalog.Copy copyCopy : catalogCopyList )
					{
						NetAppJobContext.RecoveryPoint.Snapshot.Target currtarget = new NetAppJobContext.RecoveryPoint.Snapshot.Target(snapshot, najc.getMessageSource(), copyCopy);
						snapshot.addPossibleTarget(currtarget);
					}
					
					// Snapshots for which no chosen copy maps their volume are dropped, so a
					// recovery point can end up with an empty snapshot list.
					if( snapshot.getPossibleTargets().isEmpty() )
					{
						continue;
					}
					
					snapshots.add(snapshot);
				}
				
				// The recovery point is keyed by the source's URI, the same value checked at the
				// top of the loop.
				rp.setUri( source.getRecoveryPointUri() );
				rp.setId(catalogRP.getId());
				rp.setSnapshots(snapshots);
				//Add this recovery point to NetAppContext
				najc.addRecoveryPoint( rp );
			}
			else{
				LogUtil.jobLogError( logger, "LoadCatalogDataStep - Failed to load NetApp Snapshot from Recovery point");
			}
		}
	}
	
	/**
	 * Collects, across every source with recovery point rp, the copies chosen by loadCopy whose
	 * mappings match the snapshot, each copy at most once by id. For example, two file sources on
	 * one volume that share a recovery point and copy X yield X once.
	 */
	List<Catalog.Copy> getCatalogCopies( String rp, NetAppJobContext.RecoveryPoint.Snapshot snapshot )	
	{
		List<Catalog.Copy> catalogCopyList = new ArrayList<Catalog.Copy>();
		Set<String> catalogCopyIds = new HashSet<String>();
		
		for (NetAppJobContext.Source source : sources)
		{			
			if(source.getRecoveryPointUri().equals( rp ))			
			{
				List<String> copyUris = source.getCopyUris();
				if(copyUris != null && !copyUris.isEmpty()){		
					for (String copyUri: copyUris)
					{
					
						Catalog.Copy catalogCopy = catalogCopies.get( copyUri );
						// The id check runs before the null check, so it relies on each stored URI
						// having an entry in catalogCopies; loadCopy fills the URI list and the
						// map from the same copies.
						if( catalogCopyIds.contains( catalogCopy.getId() ) )
						{
							continue;
						}
						if (catalogCopy != null)
						{
							// Keep the copy if one of its mappings matches the snapshot's volume and NetApp
							for( Catalog.Copy.Mapping mapping : catalogCopy.getMappings() ) 
							{
								Catalog.Copy.Mapping.MappingItem mappingSource = mapping.getSource();
								// A mapping matches when its source volume name equals the
								// snapshot's volume ignoring case, and Util.isSameNetApp accepts
								// its node id and vserver name against the snapshot's NetApp id
								// and vserver. The first match adds the copy and stops scanning
								// that copy's mappings.
								if( mappingSource.getVolumeName().equalsIgnoreCase( snapshot.getVolume() ) &&
									Util.isSameNetApp(mappingSource.getNodeId(), mappingSource.getvServerName(), snapshot.getNetAppId(),snapshot.getVserver() ) 
									)
								{
									catalogCopyList.add( catalogCopy );
									catalogCopyIds.add( catalogCopy.getId() );
									break;
								}
							}
						}
					}
				}
			}
		}
		
		return catalogCopyList;
	}
	
}
