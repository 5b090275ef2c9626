/*
 * Wraps the 7-Mode SnapVault calls of a NetApp session. Public methods check their input, build
 * NaElement request trees, send them through the session and turn the XML replies into status,
 * configuration and schedule objects. On a clustered session every method stops at once: the two
 * list queries return an empty list, the license checks return false, and every other method
 * throws NetappClusteredException. Read methods first store the query options, the
 * snapvault.access value and optional configuration or status maps in instance fields. The private
 * helpers read those fields instead of parameters, so each public reader must set them before
 * calling a helper. Relationship listing runs a start, next and end sequence of calls tied
 * together by a tag.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPILicenseException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidOutputException;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultQueryInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultRelationType;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultSnapshotScheduleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netapp.manage.NaElement;

/**
 * The mutable fields below are overwritten by each public read before its helpers use them, so a
 * read's options and joined data come only from that call.
 */
public class NetappSnapvaultsImpl
{
   /**
    * Cast once in the constructor. Every request goes through it, and its host name is stamped on
    * each returned record.
    */
   private final NetappSessionImpl session;
   /**
    * Options of the current read. It chooses primary or secondary commands and, for listing,
    * carries the iterator tag and page size between the start, next and end calls.
    */
   private NetappSnapvaultQueryInfo queryInfo;
   /**
    * Value of the filer's snapvault.access option, fetched on each read and copied onto every
    * status record.
    */
   private String accessType;
   /**
    * Schedule statuses keyed by volume name followed directly by schedule name. Null means no
    * status is attached to schedules.
    */
   private Map< String, String > scheduleStatusList;
   /**
    * Secondary configurations keyed by secondary path and looked up by each record's destination
    * path. Null means no configuration is attached.
    */
   private Map< String, NetappSnapvaultConfig > configList;

   public NetappSnapvaultsImpl(NetappSession session)
   {
      // The cast means only NetappSessionImpl sessions are accepted; any other implementation
      // fails here with ClassCastException.
      this.session = (NetappSessionImpl) session;
   }

   public List< NetappSnapvaultStatusInfo > getSnapvaults( NetappSnapvaultQueryInfo query )
   {
      if (session.isCluster())
      {
	      //SnapVault for Cluster-Mode is not supported. 
    	  return new ArrayList< NetappSnapvaultStatusInfo >();
      }
      // A null query falls back to defaults. A supplied query is used as is, not copied, so the
      // tag and count set during the start call are written back into the caller's object.
      queryInfo = query != null ? query : new NetappSnapvaultQueryInfo();
      // Fetched before any record is parsed, because setSelfDefinedAttribute copies this value
      // onto every record.
      accessType = getAccessOptionImpl();

      if ( queryInfo.isNeedExtendedInfo()  )
      {
         // Loaded once for the whole listing instead of one configuration call per record.
         // setSelfDefinedAttribute joins each record to it by destination path.
         configList = getConfigInfoListImpl();
      }
      else
      {
         // Cleared so a map left by an earlier extended listing is not attached to these records.
         configList = null;
      }

      // Without a tag a new iteration is started, which also sets the tag and clamps the count.
      // With a tag, the caller's iteration and count are reused and the start call is skipped.
      if ( queryInfo.getTag() == null || queryInfo.getTag().isEmpty() )
      {
         getSnapvaultsStartImpl();
      }
      // Only one next call is made, for at most the query's count records. The end call then
      // always follows, closing the tag even when the caller supplied it.
      List< NetappSnapvaultStatusInfo > snapvaults = getSnapvaultsNextImpl();
      getSnapvaultsEndImpl();
      return snapvaults;
   }

   /**
    * Reads one relationship by system path; a missing status in the reply throws instead of
    * returning null.
    */
   public NetappSnapvaultStatusInfo getSnapvault( final String systemPath, final boolean isSecondarySched, final boolean isNeedExtendedInfo )
   {
      if (session.isCluster())
      {
	      //SnapVault for Cluster-Mode is not supported. 
    	  throw new NetappClusteredException();
      }
      // A fresh query object is built rather than reusing the previous call's, so the role and
      // extended-info flags come only from these arguments.
      queryInfo = new NetappSnapvaultQueryInfo();
      queryInfo.setSecondarySched( isSecondarySched );
      queryInfo.setNeedExtendedInfo(isNeedExtendedInfo);

      accessType = getAccessOptionImpl();

      // Cleared so setSelfDefinedAttribute attaches no configuration from an earlier listing; the
      // single configuration is fetched below instead.
      configList = null;
      NetappSnapvaultStatusInfo snapvault = getSnapvaultImpl( systemPath );

      if ( snapvault != null && queryInfo.isNeedExtendedInfo() )
      {
         // Looked up by the record's destination path with a separate get-configuration call. If
         // the reply lacks the configuration, the record's configuration is set to null.
         snapvault.setConfigInfo(  getConfigInfoImpl( snapvault.getDestinationPath() ) );
      }

      return snapvault;
   }

   public List< NetappSnapvaultSnapshotScheduleInfo > getSnapvaultSchedules( final String systemPath, final boolean isSecondarySched, final boolean isNeedExtendedInfo )
   {
      if (session.isCluster())
      {
	      //SnapVault for Cluster-Mode is not supported. 
    	  return new ArrayList< NetappSnapvaultSnapshotScheduleInfo >();
      }
      queryInfo = new NetappSnapvaultQueryInfo();
      queryInfo.setSecondarySched( isSecondarySched );
      queryInfo.setNeedExtendedInfo(isNeedExtendedInfo);
      
      // For example "filer1:/vol/vol1/sv_qtree" gives "vol1". systemPath must not be null, since
      // the parser calls split on it.
      String volumeName = parseVolumeFromSystemPath( systemPath );

      // A path such as "/vol/" yields no volume name, and an empty list is returned without
      // calling the filer.
      if ( volumeName == null || volumeName.isEmpty() )
      {
         return new ArrayList<>();
      }

      // The status map is fetched only when extended info is requested; otherwise it is cleared.
      if ( queryInfo.isNeedExtendedInfo() )
      {
         // The map must be filled before getSnapvaultScheduleImpl runs, because that method reads
         // the field to set each schedule's status.
         scheduleStatusList = getSnapvaultScheduleStatusImpl( volumeName );
      }
      else
      {
         scheduleStatusList = null;
      }

      return getSnapvaultScheduleImpl( volumeName );
   }

   public boolean isSnapvaultLicensed( final String volumeName, final boolean isSecondarySched )
   {
      if (session.isCluster())
      {
	      //SnapVault for Cluster-Mode is not supported. 
    	  return false;
      }
      // Only the role flag matters here: isSnapvaultLicensedImpl reads it to choose the primary or
      // secondary command.
      queryInfo = new NetappSnapvaultQueryInfo();
      queryInfo.setSecondarySched( isSecondarySched );
      
      return isSnapvaultLicensedImpl( volumeName );
   }

   public boolean isSnapvaultPrimaryLicensed( final String volumeName )
   {
      return isSnapvaultLicensed( volumeName, false );
   }

   public boolean isSnapvaultSecondaryLicensed( final String volumeName )
   {
      return isSnapvaultLicensed( volumeName, true );
   }

   /**
    * Cluster and input checks happen here; the request itself is built by
    * snapvaultSecondaryCreateRelationshipImpl.
    */
   public void snapvaultSecondaryCreateRelationship( final NetappSnapvaultConfig configuration, final Boolean noLunCloneExpansion ) 
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   // A null configuration, or one whose isValid returns false, is rejected before any request
	   // is built.
	   if (configuration == null || !configuration.isValid())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
		   snapvaultSecondaryCreateRelationshipImpl(configuration, noLunCloneExpansion);
	   }
   }

   public void setSnapvaultSchedule( final NetappSnapvaultSnapshotScheduleInfo schedule, final boolean isSecondarySched )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (schedule == null || !schedule.isValid())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
          // A missing retention count is written as 0 into the caller's schedule object, so this
          // path always sends retention-count. The snapvault...SetSnapshotSchedule methods below
          // do not apply this default.
          if ( schedule.getRetentionCount() == null )
          {
            schedule.setRetentionCount( 0 );
          }
	      setSnapvaultScheduleImpl( schedule, isSecondarySched );
	   }
   }

   public void setSnapvaultPrimarySchedule( final NetappSnapvaultSnapshotScheduleInfo schedule )
   {
      setSnapvaultSchedule( schedule, false );
   }

   public void setSnapvaultSecondarySchedule( final NetappSnapvaultSnapshotScheduleInfo schedule )
   {
      setSnapvaultSchedule( schedule, true );
   } 

   public void snapvaultPrimaryReleaseRelationship( final String primaryPath, final String secondaryPath, final String secondarySystem )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (primaryPath == null || primaryPath.isEmpty() ||
	       secondaryPath == null || secondaryPath.isEmpty() ||
	       secondarySystem == null || secondarySystem.isEmpty())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
		   // All three children are required and were checked non-empty above. The reply is not
		   // used.
		   NaElement cmd = new NaElement ("snapvault-primary-release-relationship");
		   cmd.addNewChild("primary-path", primaryPath);
		   cmd.addNewChild("secondary-path", secondaryPath);
		   cmd.addNewChild("secondary-system", secondarySystem);
		   session.callAPI ( cmd ) ;
	   }		   
   }

   public void snapvaultSecondaryReleaseRelationship( final String primaryPath, final String primarySystem, final String secondaryPath )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (primaryPath == null || primaryPath.isEmpty() ||
	       primarySystem == null || primarySystem.isEmpty() ||
	       secondaryPath == null || secondaryPath.isEmpty())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
		   // Same shape as the primary release, but it names the primary system where the primary
		   // release names the secondary system.
		   NaElement cmd = new NaElement ("snapvault-secondary-release-relationship");
		   cmd.addNewChild("primary-path", primaryPath);
		   cmd.addNewChild("primary-system", primarySystem);
		   cmd.addNewChild("secondary-path", secondaryPath);
		   session.callAPI ( cmd ) ;
	   }	
   }
   
   public void snapvaultSecondaryDeleteRelationship( final String secondaryPath )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (secondaryPath == null || secondaryPath.isEmpty())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
		   // Only the secondary path identifies the relationship to delete.
		   NaElement cmd = new NaElement ("snapvault-secondary-delete-relationship");
		   cmd.addNewChild("secondary-path", secondaryPath);
		   session.callAPI ( cmd ) ;
	   }	
   }
   
   public void snapvaultSecondaryModifyConfiguration( final NetappSnapvaultConfig configuration )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (configuration == null || !configuration.isValid())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
	       // The helper wraps the configuration in a configuration element, and that element
	       // becomes the request's only child.
	       NaElement configurationCmd = SnapvaultConfigurtionToXMLImpl(configuration);
           NaElement cmd = new NaElement ("snapvault-secondary-modify-configuration");
		   cmd.addChildElem(configurationCmd);
           session.callAPIForXML ( cmd ) ;
	   }	
   }
   

   public void snapvaultSecondaryInitiateIncrementalTransfer( final String secondaryPath, final Integer maxTransferRate, final Boolean noLunCloneExpansion,
                                                              final String primarySnapshot ) 
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (secondaryPath == null || secondaryPath.isEmpty())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
		   // Only secondary-path is required. Each optional argument is sent only when non-null,
		   // and Boolean and Integer values are sent as their toString text, such as "true" or
		   // "512".
		   NaElement cmd = new NaElement ("snapvault-secondary-initiate-incremental-transfer");
		   cmd.addNewChild("secondary-path", secondaryPath);
		   if ( maxTransferRate != null )
	       {
			   cmd.addNewChild("max-transfer-rate", maxTransferRate.toString());
	       }
		   if ( noLunCloneExpansion != null )
		   {
			  cmd.addNewChild("no-lun-clone-expansion", noLunCloneExpansion.toString());
		   }
		   if ( primarySnapshot != null )
		   {
			  cmd.addNewChild("primary-snapshot", primarySnapshot);
		   }
		   session.callAPIForXML ( cmd ) ;
	   }	
	}

   public void snapvaultSecondaryResyncRelationship( final NetappSnapvaultConfig configuration,  final Boolean noLunCloneExpansion )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (configuration == null || !configuration.isValid())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
		   NaElement configurationCmd = SnapvaultConfigurtionToXMLImpl(configuration);
		   
		   // Built like the create request: the configuration element followed by the optional
		   // no-lun-clone-expansion flag.
		   NaElement cmd = new NaElement ("snapvault-secondary-resync-relationship");
		   cmd.addChildElem(configurationCmd);
           if ( noLunCloneExpansion != null )
           {
         	  cmd.addNewChild("no-lun-clone-expansion", noLunCloneExpansion.toString());
           }
		   session.callAPIForXML ( cmd ) ;
	   }	
   }
   
   public void snapvaultPrimaryAbortTransfer( final String targetSystemPath, final String targetSystem, final Boolean isHardAbort )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (targetSystemPath == null || targetSystemPath.isEmpty())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
		   // system-path is required. target-system and is-hard-abort are sent only when given,
		   // with the flag as "true" or "false".
		   NaElement cmd = new NaElement ("snapvault-primary-abort-transfer");
		   cmd.addNewChild("system-path", targetSystemPath);
		   if (targetSystem != null)
		   {
  	         cmd.addNewChild("target-system", targetSystem);
		   }
		   if (isHardAbort != null)
		   {
			  cmd.addNewChild("is-hard-abort", isHardAbort.toString());
		   }
		   
		   session.callAPIForXML ( cmd );
	   }	
   }
   
   public void snapvaultSecondaryAbortTransfer( final String targetSystemPath, final String targetSystem, final Boolean isHardAbort )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (targetSystemPath == null || targetSystemPath.isEmpty()) 
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
		   // Mirrors the primary abort under the secondary command name, with the same optional
		   // fields.
		   NaElement cmd = new NaElement ("snapvault-secondary-abort-transfer");
		   cmd.addNewChild("system-path", targetSystemPath);
		   if ( targetSystem != null) 
		   {
		      cmd.addNewChild("target-system", targetSystem);
		   }
		   if ( isHardAbort != null )
		   {
			  cmd.addNewChild("is-hard-abort", isHardAbort.toString());
		   }
		   session.callAPIForXML ( cmd ) ;
	   }	
   }   
   
   public void snapvaultPrimarySetSnapshotSchedule( final NetappSnapvaultSnapshotScheduleInfo schedule )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (schedule == null || !schedule.isValid())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
	      // Unlike setSnapvaultSchedule, a null retention count is not replaced by 0 here, so
	      // setSnapvaultScheduleImpl leaves retention-count out of the request.
	      setSnapvaultScheduleImpl( schedule, false );
	   }	
   }
   
   public void snapvaultSecondarySetSnapshotSchedule( final NetappSnapvaultSnapshotScheduleInfo schedule )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (schedule == null || !schedule.isValid())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
	      setSnapvaultScheduleImpl( schedule, true );
	   }	
   }
   
   public void snapvaultPrimaryDeleteSnapshotSchedule( final String volumeName, final String scheduleName )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (volumeName == null || volumeName.isEmpty())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
	      // Primary deletes carry no softlock flag, so null is passed and the field is omitted. A
	      // null scheduleName is omitted as well.
	      deleteSnapvaultScheduleImpl ( volumeName, scheduleName, null, false );
	   }	
   }
   
   public void snapvaultSecondaryDeleteSnapshotSchedule( final String volumeName, final String scheduleName, final Boolean deleteScheduleSoftlock )
   {
	   if (session.isCluster())
	   {
	      //SnapVault for Cluster-Mode is not supported.
		   throw new NetappClusteredException();
	   }
	   if (volumeName == null || volumeName.isEmpty())
	   {
		   throw new NetappInvalidInputException();
	   }
	   else
	   {
	      // The softlock flag is passed through and sent only when non-null.
	      deleteSnapvaultScheduleImpl ( volumeName, scheduleName, deleteScheduleSoftlock, true );
	   }	
   }

   // snapvault-primary-relationship-status-list-iter
   // snapvault-secondary-relationship-status-list-iter
   private int getSnapvaultsStartImpl()
   {
      String cmdStr;
      if ( queryInfo.isSecondarySched() )
      {
         cmdStr = "snapvault-secondary-relationship-status-list-iter-start";
      }
      else
      {
         cmdStr = "snapvault-primary-relationship-status-list-iter-start";
      }

      NaElement cmd = new NaElement( cmdStr );
      NaElement results = session.callAPI( cmd );
      // The tag names the iteration on the filer and is sent with the later next and end calls. A
      // reply without one cannot be continued, so it is rejected.
      String tag = results.getChildContent( "tag" );

      if ( tag == null || tag.isEmpty() )
      {
         throw new NetappInvalidOutputException();
      }

      // Falls back to 0 when the reply has no records value.
      int records = results.getChildIntValue( "records", 0 );
      // A count of -1, or one above the total, is clamped to the total. For example, with 12
      // records a count of -1 or 50 becomes 12, while a count of 5 stays 5 and only five records
      // are requested.
      if ( queryInfo.getCount() == -1 || queryInfo.getCount() > records )
      {
         queryInfo.setCount( records );
      }

      // Stored on queryInfo so getSnapvaultsNextImpl and getSnapvaultsEndImpl can send it.
      queryInfo.setTag(tag);

      return records;
   }

   private List< NetappSnapvaultStatusInfo > getSnapvaultsNextImpl()
   {
      List< NetappSnapvaultStatusInfo > snapvaults = new ArrayList<>();

      String cmdStr;
      if ( queryInfo.isSecondarySched() )
      {
         cmdStr = "snapvault-secondary-relationship-status-list-iter-next";
      }
      else
      {
         cmdStr = "snapvault-primary-relationship-status-list-iter-next";
      }

      NaElement cmd = new NaElement( cmdStr );
      cmd.addNewChild( "tag", queryInfo.getTag() );
      // Sends the count as stored: clamped by the start call, or unchanged when the caller
      // supplied the tag.
      cmd.addNewChild( "maximum", Integer.toString(queryInfo.getCount()));
      NaElement results = session.callAPI( cmd );

      // A reply without status-list yields an empty list rather than an error.
      NaElement statusList = results.getChildByName( "status-list" );
      if ( statusList == null )
         return snapvaults;

      @SuppressWarnings( "unchecked" )
      List<NaElement> children = statusList.getChildren();
      for (NaElement node : children)
      {
         // Only snapvault-status-info children become records; any other child is skipped.
         if (!node.getName().equals("snapvault-status-info"))
         {
            continue;
         }
         NetappSnapvaultStatusInfo snapvault = getSnapvault( node );
         snapvaults.add(snapvault);
      }

      return snapvaults;
   }

   private void getSnapvaultsEndImpl()
   {
      String cmdStr;
      if ( queryInfo.isSecondarySched() )
      {
         cmdStr = "snapvault-secondary-relationship-status-list-iter-end";
      }
      else
      {
         cmdStr = "snapvault-primary-relationship-status-list-iter-end";
      }

      NaElement cmd = new NaElement( cmdStr );
      // Ends the iteration named by the tag, even when the page held no records.
      cmd.addNewChild( "tag", queryInfo.getTag() );
      session.callAPI( cmd );
   }


   // snapvault-primary-get-relationship-status
   // snapvault-secondary-get-relationship-status
   private NetappSnapvaultStatusInfo getSnapvaultImpl( String systemPath )
   {
      String cmdStr;
      if ( queryInfo.isSecondarySched() )
      {
         cmdStr = "snapvault-secondary-get-relationship-status";
      }
      else
      {
         cmdStr = "snapvault-primary-get-relationship-status";
      }

      NaElement cmd = new NaElement( cmdStr );
      cmd.addNewChild( "system-path", systemPath );

      NaElement resultsNode = session.callAPI( cmd );

      // Unlike the listing, a missing status or snapvault-status-info node is an error, so this
      // method returns a record or throws.
      NaElement statusNode = resultsNode.getChildByName( "status" );
      if ( statusNode == null )
      {
         throw new NetappInvalidOutputException();
      }

      NaElement node = statusNode.getChildByName( "snapvault-status-info" );
      if ( node == null )
      {
         throw new NetappInvalidOutputException();
      }

      return getSnapvault( node );
   }

   // snapvault-secondary-configuration-list-info
   private Map< String, NetappSnapvaultConfig > getConfigInfoListImpl()
   {
      String cmdStr = "snapvault-secondary-configuration-list-info";
      Map< String, NetappSnapvaultConfig > configs = new HashMap<>();

      NaElement cmd = new NaElement( cmdStr );
      NaElement results = session.callAPI( cmd );

      NaElement configurations = results.getChildByName( "configurations" );
      if ( configurations == null )
         return configs;

      @SuppressWarnings( "unchecked" )
      List< NaElement > children = configurations.getChildren();
      for ( NaElement node : children )
      {
         if ( !node.getName().equals( "snapvault-configuration-info" ) )
         {
            continue;
         }
         // Each entry is unmarshalled from its XML text and keyed by secondary path. A later entry
         // with the same secondary path replaces an earlier one.
         NetappSnapvaultConfig config = XmlUtility.unmarshal( NetappSnapvaultConfig.class, node.toString() );
         configs.put( config.getSecondaryPath(), config );
      }

      return configs;
   }
   
   // snapvault-secondary-get-configuration
   private NetappSnapvaultConfig getConfigInfoImpl( String secondaryPath )
   {
	   String cmdStr = "snapvault-secondary-get-configuration";
	   
	   NaElement cmd = new NaElement( cmdStr );
	   cmd.addNewChild( "secondary-path", secondaryPath );
	   
	   NaElement results = session.callAPI( cmd );

	   NaElement configuration = results.getChildByName( "configuration" );
	   // A missing configuration node or a missing info node returns null, so the record's
	   // configuration is set to null.
	   if ( configuration == null )
        return null;

	   NaElement node = configuration.getChildByName( "snapvault-configuration-info" );
	   if ( node == null )
         return null;
		   
       return XmlUtility.unmarshal( NetappSnapvaultConfig.class, node.toString() );
   }
   

   // snapvault-primary-snapshot-schedule-list-info
   // snapvault-secondary-snapshot-schedule-list-info
   private List< NetappSnapvaultSnapshotScheduleInfo > getSnapvaultScheduleImpl( String volumeName)
   {
      String cmdStr;
      if ( queryInfo.isSecondarySched() )
      {
         cmdStr = "snapvault-secondary-snapshot-schedule-list-info";
      }
      else
      {
         cmdStr = "snapvault-primary-snapshot-schedule-list-info";
      }

      NaElement cmd = new NaElement( cmdStr );

      // Without a volume name the request carries no volume filter.
      if ( volumeName != null && !volumeName.isEmpty() )
      {
         cmd.addNewChild( "volume-name", volumeName );
      }

      List< NetappSnapvaultSnapshotScheduleInfo > schedules = new ArrayList<>();

      NaElement resultsNode = session.callAPI( cmd );

      NaElement schedulesNode = resultsNode.getChildByName( "snapshot-schedules" );
      if ( schedulesNode == null )
         return schedules;

      @SuppressWarnings( "unchecked" )
      List< NaElement > children = schedulesNode.getChildren();
      for ( NaElement node : children )
      {
         // Primary and secondary replies use different element names; both are accepted and
         // anything else is skipped.
         if ( !node.getName().equals( "snapvault-primary-snapshot-schedule-info" ) && 
				 !node.getName().equals( "snapvault-secondary-snapshot-schedule-info" ))
         {
            continue;
         }
         // Renamed to one common name before unmarshalling, so both kinds are read under the same
         // element name into the same schedule type.
         node.setName("snapvault-snapshot-schedule-info");
         NetappSnapvaultSnapshotScheduleInfo schedule = XmlUtility.unmarshal( NetappSnapvaultSnapshotScheduleInfo.class,
                                                                              node.toString() );
         if ( scheduleStatusList != null )
         {
            // The lookup key joins volume and schedule name with no separator, the same form
            // getSnapvaultScheduleStatusImpl builds. For example, volume "vol1" and schedule
            // "sv_daily" give "vol1sv_daily". A schedule with no status entry gets null.
            schedule.setStatus( scheduleStatusList.get( schedule.getVolumeName() + schedule.getScheduleName() ) );
         }

         setScheduleDTOBase( schedule );
         schedules.add(schedule);
      }

      return schedules;
   }


   // snapvault-primary-snapshot-schedule-status-list-info
   // snapvault-secondary-snapshot-schedule-status-list-info
   private Map< String, String > getSnapvaultScheduleStatusImpl(String volumeName)
   {
      String cmdStr;
      if ( queryInfo.isSecondarySched() )
      {
         cmdStr = "snapvault-secondary-snapshot-schedule-status-list-info";
      }
      else
      {
         cmdStr = "snapvault-primary-snapshot-schedule-status-list-info";
      }

      NaElement cmd = new NaElement( cmdStr );

      if ( volumeName != null && !volumeName.isEmpty() )
      {
         cmd.addNewChild( "volume-name", volumeName );
      }

      Map< String, String > scheduleStatuses = new HashMap<>();

      NaElement resultsNode = session.callAPI( cmd );

      NaElement statusNode = resultsNode.getChildByName( "snapshot-schedule-status" );
      if ( statusNode == null )
         return scheduleStatuses;

      @SuppressWarnings( "unchecked" )
      List< NaElement > children = statusNode.getChildren();
      for ( NaElement node : children )
      {
         if ( !node.getName().equals( "snapvault-snapshot-schedule-status-info" ))
         {
            continue;
         }
         NetappSnapvaultSnapshotScheduleInfo.NetappSnapvaultSnapshotScheduleStatusInfo status = XmlUtility.unmarshal( NetappSnapvaultSnapshotScheduleInfo.NetappSnapvaultSnapshotScheduleStatusInfo.class,
                                                                                  node.toString() );

         // Keyed as volume name plus schedule name, the form getSnapvaultScheduleImpl uses to look
         // statuses up.
         scheduleStatuses.put(status.getVolumeName() + status.getScheduleName(), status.getStatus() );
      }

      return scheduleStatuses;
   }


   // snapvault-primary-snapshot-schedule-status-list-info
   // snapvault-secondary-snapshot-schedule-status-list-info
   private boolean isSnapvaultLicensedImpl( String volumeName)
   {
	  // Starts true; only a license failure turns it false.
	  boolean result = true;
	  
      String cmdStr;
      if ( queryInfo.isSecondarySched() )
      {
         cmdStr = "snapvault-secondary-snapshot-schedule-status-list-info";
      }
      else
      {
         cmdStr = "snapvault-primary-snapshot-schedule-status-list-info";
      }

      NaElement cmd = new NaElement( cmdStr );

      if ( volumeName != null && !volumeName.isEmpty() )
      {
         cmd.addNewChild( "volume-name", volumeName );
      }

      // The status-list command serves as a probe and its reply is discarded. Any exception other
      // than NetappAPILicenseException propagates to the caller.
      try
      {
         session.callAPI( cmd );
      }
      catch (NetappAPILicenseException e)
      {
    	 result = false; 
      }


      return result;
   }


   // options-get
   private String getAccessOptionImpl()
   {
      String cmdStr = "options-get";
      NaElement cmd = new NaElement(cmdStr);
      // Reads one filer option and returns its value text, which the current read copies onto each
      // status record.
      cmd.addNewChild( "name", "snapvault.access" );
      NaElement results = session.callAPI(cmd);

      return results.getChildContent("value");
   }
   
   private NaElement SnapvaultConfigurtionToXMLImpl( final NetappSnapvaultConfig configuration )
   {
	   NaElement configureInfoCmd = new NaElement ("snapvault-configuration-info");
	   // Primary path, primary system and secondary path are always added, relying on the caller's
	   // isValid check. Every later field is added only when non-null.
	   configureInfoCmd.addNewChild("primary-path", configuration.getPrimaryPath());
	   configureInfoCmd.addNewChild("primary-system", configuration.getPrimarySystem());
	   configureInfoCmd.addNewChild("secondary-path", configuration.getSecondaryPath());
       if ( configuration.getConnectionMode() != null )
       {
    	   configureInfoCmd.addNewChild("connection-mode", configuration.getConnectionMode());
       }
       if ( configuration.isAccessTimeChangeIgnored() != null )
       {
    	   configureInfoCmd.addNewChild("is-access-time-change-ignored", configuration.isAccessTimeChangeIgnored().toString());
       }
       if ( configuration.isOpenFileBackupAllowed() != null )
       {
    	   configureInfoCmd.addNewChild("is-open-file-backup-allowed", configuration.isOpenFileBackupAllowed().toString());
       }
       if ( configuration.isPrimaryPathUtf8Encoded() != null )
       {
    	   configureInfoCmd.addNewChild("is-primary-path-utf8-encoded", configuration.isPrimaryPathUtf8Encoded().toString());
       }
       if ( configuration.getMaxTransferRate() != null )
       {
    	   configureInfoCmd.addNewChild("max-transfer-rate", configuration.getMaxTransferRate().toString());
       }
       if ( configuration.getTriesCount() != null )
       {
    	   configureInfoCmd.addNewChild("tries-count", configuration.getTriesCount().toString());
       }
	   if ( configuration.getUseCompression() != null )
	   {
		  configureInfoCmd.addNewChild("use-compression", configuration.getUseCompression());
	   }
	   
       // The info element is wrapped in a configuration element, the form that the create, modify
       // and resync requests embed.
       NaElement configurationCmd = new NaElement ("configuration");
       configurationCmd.addChildElem(configureInfoCmd);
       
       return configurationCmd;
   }

   private void snapvaultSecondaryCreateRelationshipImpl(final NetappSnapvaultConfig configuration, final Boolean noLunCloneExpansion)
   {
       NaElement configurationCmd = SnapvaultConfigurtionToXMLImpl(configuration);
       NaElement cmd = new NaElement ("snapvault-secondary-create-relationship");
       cmd.addChildElem(configurationCmd);
       // no-lun-clone-expansion is appended after the configuration element, and only when
       // non-null.
       if ( noLunCloneExpansion != null )
       {
	     cmd.addNewChild("no-lun-clone-expansion", noLunCloneExpansion.toString());
       }
       session.callAPIForXML ( cmd ) ;
   }
   
   private void setSnapvaultScheduleImpl( final NetappSnapvaultSnapshotScheduleInfo schedule, final boolean isSecondarySched )
   {
       String cmdStr;
       String infoNodeStr;

       // Secondary schedules use a different command and element name, and take the extra fields
       // below.
       if ( isSecondarySched )
       {
          cmdStr = "snapvault-secondary-set-snapshot-schedule";
          infoNodeStr = "snapvault-secondary-snapshot-schedule-info";
       }
       else
       {
          cmdStr = "snapvault-primary-set-snapshot-schedule";
          infoNodeStr = "snapvault-primary-snapshot-schedule-info";
       }

       NaElement infoNode = new NaElement(infoNodeStr);
       infoNode.addNewChild("volume-name", schedule.getVolumeName());
       infoNode.addNewChild("schedule-name", schedule.getScheduleName());
       if ( schedule.getRetentionCount() != null )
       {
          infoNode.addNewChild("retention-count", schedule.getRetentionCount().toString());
       }

       // is-auto-update, preserve-snapshots and warn-at-count are sent only for secondary
       // schedules. On a primary schedule they are dropped even when set.
       if ( isSecondarySched )
       {
          if (schedule.getIsAutoUpdate() != null)
          {
             infoNode.addNewChild("is-auto-update", schedule.getIsAutoUpdate().toString());
          }
          if ( schedule.getPreserveSnapshots() != null )
          {
          infoNode.addNewChild("preserve-snapshots", schedule.getPreserveSnapshots());
          }
          if (schedule.getWarnAtCount() != null)
          {
             infoNode.addNewChild("warn-at-count", schedule.getWarnAtCount().toString());
          }
       }

       if ( schedule.getOptions() != null )
       {
          // An options element is added whenever getOptions is non-null, even if it holds no
          // schedule options and so stays empty.
          NaElement optionsNode = new NaElement( "options" );
          NetappSnapvaultSnapshotScheduleInfo.NetappSnapvaultScheduleOptions scheduleOptions = schedule.getOptions().getSnapvaultScheduleOptions();

          if ( scheduleOptions != null )
          {
             NaElement scheduleOptionsNode = new NaElement( "snapvault-schedule-options" );

             if ( scheduleOptions.getRetentionPeriod() != null )
             {
                scheduleOptionsNode.addNewChild("retention-period", scheduleOptions.getRetentionPeriod());
             }

             if ( scheduleOptions.getTriesCount() != null )
             {
                scheduleOptionsNode.addNewChild("tries-count", scheduleOptions.getTriesCount().toString());
             }

             optionsNode.addChildElem(scheduleOptionsNode);
          }

          infoNode.addChildElem(optionsNode);
       }

       if ( schedule.getSchedule() != null )
       {
          // Same pattern as options: the schedule element is added even when its inner info is
          // null.
          NaElement scheduleNode = new NaElement( "schedule" );
          NetappSnapvaultSnapshotScheduleInfo.NetappSnapvaultScheduleInfo scheduleInfo = schedule.getSchedule().getSnapvaultScheduleInfo();

          if ( scheduleInfo != null )
          {
             NaElement scheduleInfoNode = new NaElement( "snapvault-schedule-info" );

             if ( scheduleInfo.getDaysOfWeek() != null )
             {
                scheduleInfoNode.addNewChild("days-of-week", scheduleInfo.getDaysOfWeek());
             }

             if ( scheduleInfo.getHoursOfDay() != null )
             {
                scheduleInfoNode.addNewChild("hours-of-day", scheduleInfo.getHoursOfDay());
             }

             scheduleNode.addChildElem(scheduleInfoNode);
          }

          infoNode.addChildElem(scheduleNode);
       }

       // The request nests as the command, then snapshot-schedule, then the info element built
       // above.
       NaElement snapshotScheduleNode = new NaElement( "snapshot-schedule" );
       snapshotScheduleNode.addChildElem(infoNode);

       NaElement cmd = new NaElement ( cmdStr );
       cmd.addChildElem(snapshotScheduleNode);
       session.callAPIForXML ( cmd ) ;
   }
   
   private void deleteSnapvaultScheduleImpl (  final String volumeName, final String scheduleName,
         final Boolean deleteScheduleSoftlock,  final boolean isSecondarySched )
   {
      String cmdStr;
      if ( isSecondarySched )
      {
         cmdStr = "snapvault-secondary-delete-snapshot-schedule";
      }
      else
      {
         cmdStr = "snapvault-primary-delete-snapshot-schedule";
      }

      NaElement cmd = new NaElement ( cmdStr );

      cmd.addNewChild("volume-name", volumeName);
      if ( scheduleName != null )
      {
         cmd.addNewChild("schedule-name", scheduleName);
      }

      if ( deleteScheduleSoftlock != null )
      {
         cmd.addNewChild("delete-schedule-softlock", deleteScheduleSoftlock.toString());
      }

      session.callAPIForXML ( cmd ) ;
   }

   private NetappSnapvaultStatusInfo getSnapvault( NaElement node )
   {
      // The record is unmarshalled from the node's XML text. The last transfer size is then scaled
      // by 1024, so a reported 5 becomes 5120. Role, access, volumes and identity fields are
      // filled in afterwards.
      NetappSnapvaultStatusInfo snapvault = XmlUtility.unmarshal(NetappSnapvaultStatusInfo.class, node.toString());

      // vsm still use KB.
      if ( snapvault.getLastTransferSize() != null )
         snapvault.setLastTransferSize( snapvault.getLastTransferSize() * 1024L );

      setSelfDefinedAttribute( snapvault );
      setDTOBase( snapvault );

      return snapvault;
   }
   private void setSelfDefinedAttribute(NetappSnapvaultStatusInfo snapvault)
   {
      // Role follows the query's flag rather than anything in the reply, so the flag set by the
      // public method decides it.
      snapvault.setRole( queryInfo.isSecondarySched() ? NetappSnapvaultStatusInfo.Role.SECONDARY : NetappSnapvaultStatusInfo.Role.PRIMARY);
      snapvault.setAccess( accessType );
      // Volumes come from the paths; for example "/vol/vol1/qt1" gives "vol1", and a path not
      // under /vol/ is kept whole.
      snapvault.setSourceVolume( parseVolumeFromPath( snapvault.getSourcePath() ) );
      snapvault.setDestinationVolume( parseVolumeFromPath( snapvault.getDestinationPath() ) );
      snapvault.setRelationType( NetappSnapvaultRelationType.getReplicaType( snapvault.getSourcePath(),
                                                                             snapvault.getDestinationPath() ).toString() );
      if( configList != null )
      {
         // Joined by destination path because configList is keyed by secondary path. A destination
         // with no entry gets null.
         snapvault.setConfigInfo( configList.get( snapvault.getDestinationPath() ) );
      }
   }

   private void setDTOBase( NetappSnapvaultStatusInfo snapvault )
   {
      snapvault.setHost( session.getHostName() );

      // For example, filerA with /vol/src/q1 and filerB with /vol/dst/q1 give
      // "filerA::/vol/src/q1=>filerB::/vol/dst/q1", which becomes
      // "filerA:::vol:src:q1=>filerB:::vol:dst:q1" after the replacement below.
      StringBuilder sb = new StringBuilder( snapvault.getSourceSystem() );
      sb.append("::").append( snapvault.getSourcePath() ).append("=>").append(snapvault.getDestinationSystem())
              .append("::").append(snapvault.getDestinationPath());

      // Replace path separators in the display name
      snapvault.setName( sb.toString().replaceAll( "/", ":" ) );

      // The key's inputs are only source system plus path and destination system plus path, not
      // the host name.
      String pKey = GuidGenerator.generateGUID(snapvault.getSourceSystem() + snapvault.getSourcePath(),
	                                           snapvault.getDestinationSystem() + snapvault.getDestinationPath());
      snapvault.setPrimaryKey(pKey);

   }

   private void setScheduleDTOBase( NetappSnapvaultSnapshotScheduleInfo schedule )
   {
      schedule.setHost( session.getHostName() );

      StringBuilder sb = new StringBuilder( schedule.getVolumeName() );
      sb.append("::").append( schedule.getScheduleName() );

      // For example volume "vol1" and schedule "sv_daily" give "vol1::sv_daily"; any slash in
      // either part becomes a colon.
      schedule.setName( sb.toString().replaceAll( "/", ":" ) );

      // Unlike relationship keys, the host name is part of the input, so the same volume and
      // schedule on two hosts give different inputs.
      String pKey = GuidGenerator.generateGUID(session.getHostName() + schedule.getVolumeName(), schedule.getScheduleName());
      schedule.setPrimaryKey(pKey);
   }

   /**
    * Returns the given name first, then each address it resolves to as text. If the name cannot be
    * resolved, the list holds only the name.
    */
   private static List< String > getResolvedIps( String hostName )
   {
      List< String > hostIps = new ArrayList<>();
      hostIps.add( hostName );
      try
      {
         InetAddress[] all = InetAddress.getAllByName( hostName );
         for ( InetAddress inetAddress : all )
         {
            hostIps.add( inetAddress.getHostAddress() );
         }
      }
      catch ( UnknownHostException ignore )
      {
      }

      return hostIps;
   }

   private static String parseVolumeFromSystemPath( String systemPath )
   {
      // Splits on colons. With at least two pieces, the second is parsed as the path, so
      // "filer1:/vol/vol1" parses "/vol/vol1". With no colon the whole string is parsed.
      String[] items = systemPath.split(":");

      String volume = null;

      if ( items.length >= 2 )
      {
         volume = parseVolumeFromPath(items[1]);
      }
      else
      {
         volume = parseVolumeFromPath(systemPath);
      }

      return volume;
   }

   private static String parseVolumeFromPath( String path )
   {
      String volume = null;

      // Only paths starting with /vol/ are split; any other value, null included, is returned
      // unchanged.
      if( path != null && path.startsWith("/vol/") ) {
         // Splitting on runs of slashes tolerates doubled slashes: "/vol//vol1/qt" gives ["",
         // "vol", "vol1", "qt"], and index 2 is the volume. A bare "/vol/" gives only two items,
         // so the result stays null.
         String[] items = path.split("/+");
         if( items.length >= 3 ){
            volume = items[2];
         }
      }
      else {
         volume = path;
      }

      return volume;
   }
}
