/*
 * Wraps the ONTAP aggregate API calls for one storage session. It turns Java arguments into
 * request option maps or element trees, and turns the XML replies into aggregate, relocation,
 * scrub, verify, space and creation-result objects. Most public methods ask the session whether it
 * talks to a cluster, then pick different API names, request fields or reply tags for cluster mode
 * and 7-mode. Cluster listings loop over aggr-get-iter pages of 100 records linked by next-tag.
 * Create, add and vserver lookups build NaElement trees and go through session.callAPI instead of
 * the option-map path.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAggregateNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.MediascrubDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateAdd;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateCreationResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateFilerInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateRelocationInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregateSpaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.RaidGroupInfo;
import com.melrotra.dp.xsb.netappprovider.type.ScrubDetailInfo;
import com.melrotra.dp.xsb.netappprovider.type.VerifyDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import netapp.manage.NaElement;

/**
 * Implement ONTAP Aggregate APIs.
 */
public class NetappAggregates {

    /**
     * Held as the concrete NetappSessionImpl because the class calls isCluster, getHostName,
     * queryForXMLResult and callAPI on it. Methods read isCluster at call time rather than caching
     * the mode, so the fetch and the conversion of one call each ask the session separately.
     */
    private NetappSessionImpl session;

    /**
     * The cast throws ClassCastException here at construction when given any other NetappSession
     * implementation, so a mismatched session fails before the first API call rather than during
     * one.
     */
    public NetappAggregates(NetappSession session) {
        this.session = (NetappSessionImpl) session;
    }

    /**
     * Fetches one aggregate by name. Cluster mode runs the paged aggr-get-iter query with only the
     * name in the query and no desired-attributes element; 7-mode asks aggr-list-info with verbose
     * set. Both an empty reply and a reply with several entries raise
     * NetappAggregateNotFoundException.
     */
    public NetappAggregate getAggregate(String aggrName) {
        List<NetappXMLResultSet> xList = null;
        if(session.isCluster()) {
            // uuid stays null, so aggregate-name is the only query field sent.
            xList = getClusterAggregatesFromServer(aggrName, null);
        } else {
            // In 7-mode the name travels in the aggregate option of aggr-list-info.
            xList = getAggregatesFromServer(aggrName);
        }
        
        // Requiring exactly one entry means a reply with two entries is treated the same as an
        // empty one, instead of returning an arbitrary first hit.
        if (xList.size() != 1) {
            throw new NetappAggregateNotFoundException();
        }
        // The mode is tested again so the converter matches the layout fetched above: cluster
        // entries carry nested aggr-*-attributes groups, while 7-mode entries carry mostly flat
        // fields.
        return session.isCluster() ? getNaClusterStorageAggregate(xList.get(0)) : getNaStorageAggregate(xList.get(0));
    }
    
    /**
     * Like getAggregate, but in cluster mode only the fields named in desiredAttributes are
     * requested, so the converter skips the setters of every group that was not returned. In
     * 7-mode desiredAttributes is ignored and the full verbose record is fetched.
     */
    public NetappAggregate getAggregateSummary(String aggrName, String[] desiredAttributes) {
        List<NetappXMLResultSet> xList = null;
        if(session.isCluster()) {
            xList = getClusterAggregatesSummaryFromServer(aggrName, null, desiredAttributes);
        } else {
            // 7-mode has no field-selection path, so the summary and full lookups send the same
            // request.
            xList = getAggregatesFromServer(aggrName);
        }
        
        if (xList.size() != 1) {
            throw new NetappAggregateNotFoundException();
        }
        return session.isCluster() ? getNaClusterStorageAggregate(xList.get(0)) : getNaStorageAggregate(xList.get(0));
    }
    
    /**
     * Looks up by uuid. In cluster mode the uuid goes into the aggregate-uuid query field. In
     * 7-mode it is passed in the same aggregate option that getAggregate uses for names, so the
     * 7-mode request matches a name lookup with that string.
     */
    public NetappAggregate getAggregateById(String uuid) {
        List<NetappXMLResultSet> xList = null;
        if(session.isCluster()) {
            xList = getClusterAggregatesFromServer(null, uuid);
        } else {
            xList = getAggregatesFromServer(uuid);
        }
        
        if (xList.size() != 1) {
            throw new NetappAggregateNotFoundException();
        }
        return session.isCluster() ? getNaClusterStorageAggregate(xList.get(0)) : getNaStorageAggregate(xList.get(0));
    }
    
    /**
     * Combines the uuid lookup of getAggregateById with the attribute selection of
     * getAggregateSummary; the exactly-one rule still applies, and 7-mode again ignores
     * desiredAttributes.
     */
    public NetappAggregate getAggregateSummaryById(String uuid, String[] desiredAttributes) {
        List<NetappXMLResultSet> xList = null;
        if(session.isCluster()) {
            xList = getClusterAggregatesSummaryFromServer(null, uuid, desiredAttributes);
        } else {
            xList = getAggregatesFromServer(uuid);
        }
        
        if (xList.size() != 1) {
            throw new NetappAggregateNotFoundException();
        }
        return session.isCluster() ? getNaClusterStorageAggregate(xList.get(0)) : getNaStorageAggregate(xList.get(0));
    }

    /**
     * Lists every aggregate visible to the session. Cluster mode pages through aggr-get-iter with
     * no query element. 7-mode leaves out the aggregate option of aggr-list-info, so the request
     * is not narrowed to one aggregate.
     */
    public NetappAggregate[] getAggregates() {
        List<NetappXMLResultSet> xList = null;
        if(session.isCluster()) {
            xList = getClusterAggregatesFromServer(null, null);
        } else {
            xList = getAggregatesFromServer(null);
        }
        
        // The array is sized from the raw reply count before conversion, and i only advances when
        // the converter returns an object.
        int spSize = xList.size();
        NetappAggregate[] resultArray = new NetappAggregate[spSize];
        int i = 0;
        for (NetappXMLResultSet xmlResultObj : xList) {
            // isCluster is asked once per entry; it must give the same answer as during the fetch,
            // or the entries would go through the converter built for the other reply layout.
            NetappAggregate na = session.isCluster() ? getNaClusterStorageAggregate(xmlResultObj) : getNaStorageAggregate(xmlResultObj);
            if (na != null) {
                resultArray[i++] = na;
            }
        }
        return resultArray;
    }

    /**
     * Summary version of getAggregates. In cluster mode desiredAttributes selects the fields every
     * page returns, and a null or empty array falls back to the default field set built by
     * setDefaultDesiredAttributes.
     */
    public NetappAggregate[] getAggregatesSummary(String[] desiredAttributes) {
        List<NetappXMLResultSet> xList = null;
        if(session.isCluster()) {
            xList = getClusterAggregatesSummaryFromServer(null, null, desiredAttributes);
        } else {
            // 7-mode again ignores the attribute selection and fetches every aggregate verbosely.
            xList = getAggregatesFromServer(null);
        }
        
        int spSize = xList.size();
        NetappAggregate[] resultArray = new NetappAggregate[spSize];
        int i = 0;
        for (NetappXMLResultSet xmlResultObj : xList) {
            NetappAggregate na = session.isCluster() ? getNaClusterStorageAggregate(xmlResultObj) : getNaStorageAggregate(xmlResultObj);
            if (na != null) {
                resultArray[i++] = na;
            }
        }
        return resultArray;
    }
    
    /**
     * The accepted names for desiredAttributes. getDesiredAttributes resolves each caller string
     * with valueOf, so spelling and case must match these constants exactly: sizeTotal works,
     * size-total or SizeTotal does not.
     */
    private static enum DesiredAttribute {
        id, name, state, aggregateType, volumeCount, sizeAvailable, sizeTotal, sizeUsed, sizePercentageUsed, filesTotal, filesUsed,
        raidStatus, checksumStyle, blockType, mirrorStatus, ownerName, hasLocalRoot, diskCount
    }

    /**
     * Fills aggr_attr with the fixed field set used when the caller names no attributes:
     * aggregate-name and aggregate-uuid directly, then six groups for space, file system, raid,
     * volume count, inode and ownership. Each group receives at least one child, so all six are
     * appended every time. They are appended in a different order from getDesiredAttributes, which
     * places the raid group first.
     */
    private void setDefaultDesiredAttributes(NetappElementBuilder aggr_attr) {
        NetappElementBuilder space_attr = new NetappElementBuilder("aggr-space-attributes");
        NetappElementBuilder fs_attr = new NetappElementBuilder("aggr-fs-attributes");
        // The group element names must match what getNaClusterStorageAggregate reads back with
        // getObject, or the returned values would be ignored by the converter.
        NetappElementBuilder raid_attr = new NetappElementBuilder("aggr-raid-attributes");
        NetappElementBuilder volume_count_attr = new NetappElementBuilder("aggr-volume-count-attributes");
        NetappElementBuilder inode_attr = new NetappElementBuilder("aggr-inode-attributes");
        NetappElementBuilder ownership_attr = new NetappElementBuilder("aggr-ownership-attributes");
            
        // Name and uuid sit directly under aggr-attributes, not in a group, matching where
        // getNaClusterStorageAggregate reads them from the top level of each entry.
        aggr_attr.addNestedElement(new NetappElementBuilder("aggregate-name"));
        aggr_attr.addNestedElement(new NetappElementBuilder("aggregate-uuid"));
        
        // state, disk-count and the other raid fields live in the raid group in the cluster
        // layout; the converter also reads them from there.
        raid_attr.addNestedElement(new NetappElementBuilder("state"));
        raid_attr.addNestedElement(new NetappElementBuilder("disk-count"));
        raid_attr.addNestedElement(new NetappElementBuilder("raid-status"));
        raid_attr.addNestedElement(new NetappElementBuilder("mirror-status"));
        raid_attr.addNestedElement(new NetappElementBuilder("has-local-root"));
        raid_attr.addNestedElement(new NetappElementBuilder("checksum-style"));
        
        fs_attr.addNestedElement(new NetappElementBuilder("type"));
        fs_attr.addNestedElement(new NetappElementBuilder("block-type"));
        
        space_attr.addNestedElement(new NetappElementBuilder("size-available"));
        space_attr.addNestedElement(new NetappElementBuilder("size-total"));
        space_attr.addNestedElement(new NetappElementBuilder("size-used"));
        space_attr.addNestedElement(new NetappElementBuilder("percent-used-capacity"));
        
        // volume-count attributes carry only flexvol-count in this default set, although the
        // converter also reads the collective and striped counts when present.
        volume_count_attr.addNestedElement(new NetappElementBuilder("flexvol-count"));
        
        inode_attr.addNestedElement(new NetappElementBuilder("files-total"));
        inode_attr.addNestedElement(new NetappElementBuilder("files-used"));
        
        ownership_attr.addNestedElement(new NetappElementBuilder("owner-name"));
        
        // The groups are nested only after name and uuid, so the request lists the two top-level
        // fields first.
        aggr_attr.addNestedElement(space_attr);
        aggr_attr.addNestedElement(fs_attr);
        aggr_attr.addNestedElement(raid_attr);
        aggr_attr.addNestedElement(volume_count_attr);
        aggr_attr.addNestedElement(inode_attr);
        aggr_attr.addNestedElement(ownership_attr);
    }
    
    /**
     * Builds the desired-attributes element for aggr-get-iter by mapping each caller string to one
     * ONTAP field inside the group the API expects it under. Example: {"name", "sizeTotal",
     * "diskCount"} yields aggr-attributes holding aggregate-name, an aggr-raid-attributes group
     * with disk-count and an aggr-space-attributes group with size-total; the other four groups
     * stay empty and are left out.
     */
    private NetappElementBuilder getDesiredAttributes(String[] desiredAttributes) {
        NetappElementBuilder aggr_attr = new NetappElementBuilder("aggr-attributes");
        // A null or zero-length array counts as no selection and takes the default field set, not
        // an empty request.
        if (desiredAttributes != null && desiredAttributes.length > 0) {
            NetappElementBuilder space_attr = new NetappElementBuilder("aggr-space-attributes");
            NetappElementBuilder fs_attr = new NetappElementBuilder("aggr-fs-attributes");
            NetappElementBuilder raid_attr = new NetappElementBuilder("aggr-raid-attributes");
            // All six group builders are created up front; whether each is used is decided only
            // after the loop has seen every entry.
            NetappElementBuilder volume_count_attr = new NetappElementBuilder("aggr-volume-count-attributes");
            NetappElementBuilder inode_attr = new NetappElementBuilder("aggr-inode-attributes");
            NetappElementBuilder ownership_attr = new NetappElementBuilder("aggr-ownership-attributes");
            
            for (String attribute : desiredAttributes) {
                // valueOf throws IllegalArgumentException for a string that is not a
                // DesiredAttribute name and NullPointerException for a null entry, so one bad
                // entry aborts the lookup before any request is sent. Repeating a name adds the
                // same child element twice.
                DesiredAttribute enumAttr = DesiredAttribute.valueOf(attribute);
                // The switch has a case for each of the eighteen constants, so every accepted name
                // adds exactly one field.
                switch (enumAttr) {
                case name:
                    aggr_attr.addNestedElement(new NetappElementBuilder("aggregate-name"));
                    break;
                case id:
                    aggr_attr.addNestedElement(new NetappElementBuilder("aggregate-uuid"));
                    break;
                case state:
                    // state is a raid-group field in the cluster layout, so it is requested under
                    // aggr-raid-attributes rather than at the top level.
                    raid_attr.addNestedElement(new NetappElementBuilder("state"));
                    break;
                case aggregateType:
                    fs_attr.addNestedElement(new NetappElementBuilder("type"));
                    break;
                case sizeAvailable:
                    space_attr.addNestedElement(new NetappElementBuilder("size-available"));
                    break;
                // volumeCount maps to flexvol-count; the converter copies that one reply field
                // into both the flexvol count and the volume count.
                case volumeCount:
                    volume_count_attr.addNestedElement(new NetappElementBuilder("flexvol-count"));
                    break;
                case sizeTotal:
                    space_attr.addNestedElement(new NetappElementBuilder("size-total"));
                    break;
                case sizeUsed:
                    space_attr.addNestedElement(new NetappElementBuilder("size-used"));
                    break;
                // sizePercentageUsed is requested as percent-used-capacity inside the space group,
                // the name the converter reads it back from.
                case sizePercentageUsed:
                    space_attr.addNestedElement(new NetappElementBuilder("percent-used-capacity"));
                    break;
                case filesTotal:
                    inode_attr.addNestedElement(new NetappElementBuilder("files-total"));
                    break;
                case filesUsed:
                    inode_attr.addNestedElement(new NetappElementBuilder("files-used"));
                    break;
                case raidStatus:
                    raid_attr.addNestedElement(new NetappElementBuilder("raid-status"));
                    break;
                case checksumStyle:
                    raid_attr.addNestedElement(new NetappElementBuilder("checksum-style"));
                    break;
                case blockType:
                    // blockType and aggregateType share the file-system group, so choosing either
                    // one creates that group.
                    fs_attr.addNestedElement(new NetappElementBuilder("block-type"));
                    break;
                case mirrorStatus:
                    raid_attr.addNestedElement(new NetappElementBuilder("mirror-status"));
                    break;
                case ownerName:
                    ownership_attr.addNestedElement(new NetappElementBuilder("owner-name"));
                    break;
                case hasLocalRoot:
                    raid_attr.addNestedElement(new NetappElementBuilder("has-local-root"));
                    break;
                case diskCount:
                    raid_attr.addNestedElement(new NetappElementBuilder("disk-count"));
                    break;
                }
            }
            
            // Empty groups are skipped so the request names only groups the caller asked for; a
            // selection of just name or id sends aggr-attributes with no nested groups at all.
            if(raid_attr.getChildren().size() > 0) aggr_attr.addNestedElement(raid_attr);
            if(fs_attr.getChildren().size() > 0) aggr_attr.addNestedElement(fs_attr);
            if(space_attr.getChildren().size() > 0) { aggr_attr.addNestedElement(space_attr); }
            if(volume_count_attr.getChildren().size() > 0) aggr_attr.addNestedElement(volume_count_attr);
            if(inode_attr.getChildren().size() > 0) aggr_attr.addNestedElement(inode_attr);
            if(ownership_attr.getChildren().size() > 0) aggr_attr.addNestedElement(ownership_attr);
        } else {
            setDefaultDesiredAttributes(aggr_attr);
        }
        
        // The result is wrapped one more level, desired-attributes around aggr-attributes, because
        // callers store it under the desired-attributes key of the request map.
        NetappElementBuilder desired_attr = new NetappElementBuilder("desired-attributes");
        desired_attr.addNestedElement(aggr_attr);
        return desired_attr;
    }

    /**
     * Pages through aggr-get-iter and gathers every attributes-list entry across all pages. A
     * non-null name, uuid or both go into one aggr-attributes query element. A desired-attributes
     * element is attached every time, holding the default set when desiredAttributes is null or
     * empty.
     */
    private List<NetappXMLResultSet> getClusterAggregatesSummaryFromServer(String name, String uuid, String[] desiredAttributes) {
        ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
        
        Map<String, Object> mapObject = new HashMap<String, Object>();
        // With neither name nor uuid no query element is sent, so the iteration is not filtered.
        if (name != null || uuid != null) {
            NetappElementBuilder aggr_attr = new NetappElementBuilder("aggr-attributes");
            if(name != null) {
                aggr_attr.addChildElement("aggregate-name", name);
            }
            if(uuid != null) {
                aggr_attr.addChildElement("aggregate-uuid", uuid);
            }
            
            NetappElementBuilder q = new NetappElementBuilder("query").addNestedElement(aggr_attr);
            mapObject.put("query", q);
        }

        // Added once before the loop; the map is reused for every page, so the same field
        // selection applies to each request.
        mapObject.put("desired-attributes", getDesiredAttributes(desiredAttributes));

        // totalCount is never changed from -1 here, so count is 100 on every pass and the loop
        // ends only when a reply has no next-tag or the session returns null. Example: if the
        // server hands out 250 records with next-tags, the pages hold 100, 100 and 50 entries and
        // the third reply carries no next-tag.
        boolean done = false;
        String tag = null;
        int totalCount = -1;

        while (!done) {
            String lastTag = tag;
            // The first call has no tag and starts the iteration; each later call overwrites the
            // tag key with the previous reply's next-tag to continue from there.
            if (lastTag != null) {
                mapObject.put("tag", lastTag);
            }

            int count = totalCount;
            if (count == -1) {
                // return all records if total count is given as -1
                count = 100;
            }
            // max-records is sent as decimal text, "100" on every pass of this loop.
            mapObject.put("max-records", String.valueOf(count));

            NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-get-iter", mapObject);
            if (resultSet != null) {
                // next-tag is read before the entries are added, so the loop condition always
                // reflects the reply just received.
                tag = resultSet.getValueAsString("next-tag");
                xList.addAll(resultSet.getChildren("attributes-list"));
            } else {
                // A null reply ends paging by clearing the tag; entries gathered from earlier
                // pages are kept and returned.
                tag = null;
            }

            if (totalCount == -1) {
                // return all records if total count is given as -1
                lastTag = tag;
                // lastTag is reused as a plain copy of the new tag; a null next-tag means the last
                // page has been read.
                if (lastTag == null) {
                    done = true;
                }
            } else {
                done = true;
            }
        }

        return xList;
    }
    
    /**
     * Same paging loop as getClusterAggregatesSummaryFromServer but without a desired-attributes
     * element, so each entry holds whatever aggr-get-iter returns with no selection. getAggregate,
     * getAggregateById and getAggregates use this path.
     */
    private List<NetappXMLResultSet> getClusterAggregatesFromServer(String name, String uuid) {
        ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
        
        Map<String, Object> mapObject = new HashMap<String, Object>();
        if (name != null || uuid != null) {
            NetappElementBuilder aggr_attr = new NetappElementBuilder("aggr-attributes");
            if(name != null) {
                aggr_attr.addChildElement("aggregate-name", name);
            }
            if(uuid != null) {
                aggr_attr.addChildElement("aggregate-uuid", uuid);
            }
            
            NetappElementBuilder q = new NetappElementBuilder("query").addNestedElement(aggr_attr);
            mapObject.put("query", q);
        }

        boolean done = false;
        String tag = null;
        int totalCount = -1;

        // Each pass asks for at most 100 records; callers receive every page's entries
        // concatenated in reply order.
        while (!done) {
            String lastTag = tag;
            if (lastTag != null) {
                mapObject.put("tag", lastTag);
            }

            int count = totalCount;
            if (count == -1) {
                // return all records if total count is given as -1
                count = 100;
            }
            mapObject.put("max-records", String.valueOf(count));

            NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-get-iter", mapObject);
            if (resultSet != null) {
                tag = resultSet.getValueAsString("next-tag");
                // Entries from every page land in one list, and the caller decides whether one,
                // many or none is acceptable.
                xList.addAll(resultSet.getChildren("attributes-list"));
            } else {
                tag = null;
            }

            if (totalCount == -1) {
                // return all records if total count is given as -1
                lastTag = tag;
                if (lastTag == null) {
                    done = true;
                }
            } else {
                done = true;
            }
        }

        return xList;
    }
    
    /**
     * 7-mode fetch through aggr-list-info with verbose set to "true". A null argument leaves out
     * the aggregate option, and that option carries either a name or a uuid depending on the
     * caller. A null reply yields an empty list, which the single-aggregate callers turn into
     * NetappAggregateNotFoundException.
     */
    private List<NetappXMLResultSet> getAggregatesFromServer(String nameOrUuid) {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        if (nameOrUuid != null) {
            mapObject.put("aggregate", nameOrUuid);
        }
        mapObject.put("verbose", "true");
        
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-list-info", mapObject);
        if (resultSet == null) {
            return new ArrayList<NetappXMLResultSet>(0);
        } else {
            // The aggregates children are the per-aggregate entries that getNaStorageAggregate
            // reads field by field.
            return resultSet.getChildren("aggregates");
        }
    }

    /**
     * Turns the volumes children of a 7-mode entry into their name values, one per child in reply
     * order; a null list gives null rather than an empty array.
     */
    private String[] getContainedVolumes(List<NetappXMLResultSet> volumesResult) {
        if (volumesResult == null)
            return null;

        String[] resultArray = new String[volumesResult.size()];

        int i = 0;
        for (NetappXMLResultSet resultSet : volumesResult) {
            resultArray[i++] = resultSet.getValueAsString("name");
        }
        return resultArray;
    }
    
    /**
     * Converts one cluster aggr-get-iter entry. Its fields sit in ten optional aggr-*-attributes
     * groups, each read only when the reply contains it, so a summary reply that asked for only
     * some groups leaves the other setters uncalled. Name, uuid, primary key, nodes and striping
     * type are read from the top level of the entry.
     */
    private NetappAggregate getNaClusterStorageAggregate(NetappXMLResultSet resultSet) {
        if (resultSet == null)
            return null;
        
        // All groups are looked up first; a null from getObject marks a group that was not
        // returned, for example because desired-attributes did not ask for it.
        NetappXMLResultSet upgrd_attr = resultSet.getObject("aggr-64bit-upgrade-attributes");
        NetappXMLResultSet fs_attr = resultSet.getObject("aggr-fs-attributes");
        NetappXMLResultSet inode_attr = resultSet.getObject("aggr-inode-attributes");
        NetappXMLResultSet ownrship_attr = resultSet.getObject("aggr-ownership-attributes");
        NetappXMLResultSet perf_attr = resultSet.getObject("aggr-performance-attributes");
        NetappXMLResultSet raid_attr = resultSet.getObject("aggr-raid-attributes");
        NetappXMLResultSet snplck_attr = resultSet.getObject("aggr-snaplock-attributes");
        NetappXMLResultSet snpsht_attr = resultSet.getObject("aggr-snapshot-attributes");
        NetappXMLResultSet space_attr = resultSet.getObject("aggr-space-attributes");
        NetappXMLResultSet volct_attr = resultSet.getObject("aggr-volume-count-attributes");

        // The constructor takes the name and the session's host name; the name is set once more
        // through setName further down.
        NetappAggregate na = new NetappAggregate(resultSet.getValueAsString("aggregate-name"), session.getHostName());
        
        if(upgrd_attr != null) {
            // The 64-bit upgrade flag sits one level deeper, inside aggr-status-attributes, so
            // both levels are checked before reading it.
            NetappXMLResultSet rs = upgrd_attr.getObject("aggr-status-attributes");
            if(rs != null) {
                na.setIsBitUpgradeInProgress(rs.getValueAsBoolean("is-64-bit-upgrade-in-progress"));
            }
        }
        
        if(fs_attr != null) {
            na.setBlockType(fs_attr.getValueAsString("block-type"));
            // fsid is read as a long while the block type and aggregate type stay strings.
            na.setFsid(fs_attr.getValueAsLong("fsid"));
            na.setAggregateType(fs_attr.getValueAsString("type"));
        }
        
        // Inode counts and capacities are read as doubles, while the used-capacity percentage is
        // read as an int.
        if(inode_attr != null) {
            na.setFilesPrivateUsed(inode_attr.getValueAsDouble("files-private-used"));
            na.setFilesTotal(inode_attr.getValueAsDouble("files-total"));
            na.setFilesUsed(inode_attr.getValueAsDouble("files-used"));
            na.setInodefilePrivateCapacity(inode_attr.getValueAsDouble("inodefile-private-capacity"));
            na.setInodefilePublicCapacity(inode_attr.getValueAsDouble("inodefile-public-capacity"));
            na.setMaxfilesAvailable(inode_attr.getValueAsDouble("maxfiles-available"));
            na.setMaxfilesPossible(inode_attr.getValueAsDouble("maxfiles-possible"));
            na.setMaxfilesUsed(inode_attr.getValueAsDouble("maxfiles-used"));
            na.setPercentInodeUsedCapacity(inode_attr.getValueAsInt("percent-inode-used-capacity"));
        }
        
        // Home and owner both carry an id read as a long and a name read as a string.
        if(ownrship_attr != null) {
            na.setHomeId(ownrship_attr.getValueAsLong("home-id"));
            na.setHomeName(ownrship_attr.getValueAsString("home-name"));
            na.setOwnerId(ownrship_attr.getValueAsLong("owner-id"));
            na.setOwnerName(ownrship_attr.getValueAsString("owner-name"));
        }
        
        // Performance settings are two values only: the free-space reallocation text and the
        // write-allocation block limit as an int.
        if(perf_attr != null) {
            na.setFreeSpaceRealloc(perf_attr.getValueAsString("free-space-realloc"));
            na.setMaxWriteAllocBlocks(perf_attr.getValueAsInt("max-write-alloc-blocks"));
        }
        
        if(raid_attr != null) {
            na.setChecksumStatus(raid_attr.getValueAsString("checksum-status"));
            na.setChecksumStyle(raid_attr.getValueAsString("checksum-style"));
            na.setDiskCount(raid_attr.getValueAsLong("disk-count"));
            na.setHaPolicy(raid_attr.getValueAsString("ha-policy"));
            na.setHasLocalRoot(raid_attr.getValueAsBoolean("has-local-root"));
            na.setHasPartnerRoot(raid_attr.getValueAsBoolean("has-partner-root"));
            na.setIsChecksumEnabled(raid_attr.getValueAsBoolean("is-checksum-enabled"));
            na.setIsHybrid(raid_attr.getValueAsBoolean("is-hybrid"));
            na.setIsHybridEnabled(raid_attr.getValueAsBoolean("is-hybrid-enabled"));
            na.setIsInconsistent(raid_attr.getValueAsBoolean("is-inconsistent"));
            na.setMirrorStatus(raid_attr.getValueAsString("mirror-status"));
            na.setMountState(raid_attr.getValueAsString("mount-state"));
            na.setPlexCount(raid_attr.getValueAsLong("plex-count"));
            // Plexes go through getPlexes, which reads the cluster tag names plex-name and
            // raidgroups because the session is in cluster mode here.
            na.setPlexes(getPlexes(raid_attr.getChildren("plexes")));
            na.setRaidLostWriteState(raid_attr.getValueAsString("raid-lost-write-state"));
            na.setRaidSize(raid_attr.getValueAsInt("raid-size"));
            na.setRaidStatus(raid_attr.getValueAsString("raid-status"));
            na.setRaidType(raid_attr.getValueAsString("raid-type"));
            na.setState(raid_attr.getValueAsString("state"));
        }
        
        // The snaplock group contributes only the is-snaplock flag.
        if(snplck_attr != null) {
            na.setIsSnaplock(snplck_attr.getValueAsBoolean("is-snaplock"));
        }
        
        // The snapshot group reuses field names from the inode and space groups, such as
        // files-total and size-used, so they are routed to the snapshot-prefixed setters instead.
        if(snpsht_attr != null) {
            na.setSnapshotFilesTotal(snpsht_attr.getValueAsDouble("files-total"));
            na.setSnapshotFilesUsed(snpsht_attr.getValueAsDouble("files-used"));
            na.setIsSnapshotAutoCreateEnabled(snpsht_attr.getValueAsBoolean("is-snapshot-auto-create-enabled"));
            na.setIsSnapshotAutoDeleteEnabled(snpsht_attr.getValueAsBoolean("is-snapshot-auto-delete-enabled"));
            na.setSnapshotMaxfilesAvailable(snpsht_attr.getValueAsDouble("maxfiles-available"));
            na.setSnapshotMaxfilesPossible(snpsht_attr.getValueAsDouble("maxfiles-possible"));
            na.setSnapshotMaxfilesUsed(snpsht_attr.getValueAsDouble("maxfiles-used"));
            na.setSnapshotPercentInodeUsedCapacity(snpsht_attr.getValueAsInt("percent-inode-used-capacity"));
            na.setSnapshotPercentUsedCapacity(snpsht_attr.getValueAsInt("percent-used-capacity"));
            na.setSnapshotSizeAvailable(snpsht_attr.getValueAsDouble("size-available"));
            na.setSnapshotSizeTotal(snpsht_attr.getValueAsDouble("size-total"));
            na.setSnapshotSizeUsed(snpsht_attr.getValueAsDouble("size-used"));
            na.setSnapshotReservePercent(snpsht_attr.getValueAsInt("snapshot-reserve-percent"));
        }
        
        // Space figures are read as doubles and the used percentage as an int, matching the 7-mode
        // converter's setters.
        if(space_attr != null) {
            na.setAggregateMetadata(space_attr.getValueAsDouble("aggregate-metadata"));
            na.setHybridCacheSizeTotal(space_attr.getValueAsDouble("hybrid-cache-size-total"));
            na.setSizePercentageUsed(space_attr.getValueAsInt("percent-used-capacity"));
            na.setSizeAvailable(space_attr.getValueAsDouble("size-available"));
            na.setSizeTotal(space_attr.getValueAsDouble("size-total"));
            na.setSizeUsed(space_attr.getValueAsDouble("size-used"));
            na.setTotalReservedSpace(space_attr.getValueAsDouble("total-reserved-space"));
            na.setUsedIncludingSnapshotReserve(space_attr.getValueAsDouble("used-including-snapshot-reserve"));
            na.setVolumeFootprints(space_attr.getValueAsDouble("volume-footprints"));
        }
        
        if(volct_attr != null) {
            // flexvol-count feeds both setFlexvolCount and setVolumeCount, so the volume count is
            // set in cluster mode too; 7-mode fills it from volume-count.
            na.setFlexvolCount(volct_attr.getValueAsInt("flexvol-count"));
            na.setVolumeCount(volct_attr.getValueAsInt("flexvol-count"));
            na.setFlexvolCountCollective(volct_attr.getValueAsInt("flexvol-count-collective"));
            na.setFlexvolCountStriped(volct_attr.getValueAsInt("flexvol-count-striped"));
        }
        
        // The uuid doubles as the primary key, as in the 7-mode converter, so objects from both
        // modes are keyed by uuid.
        na.setName(resultSet.getValueAsString("aggregate-name"));
        na.setUuid(resultSet.getValueAsString("aggregate-uuid"));
        na.setPrimaryKey(resultSet.getValueAsString("aggregate-uuid"));
        
        // Node names are plain text children of nodes. NetappAggregateNodeName is a non-static
        // inner class, so each one is created through a throwaway NetappAggregate instance as its
        // enclosing object. A missing or empty nodes list leaves setNodes uncalled.
        List<NetappXMLResultSet> rs = resultSet.getChildren("nodes");
        if(rs != null && !rs.isEmpty()) {
            NetappAggregate.NetappAggregateNodeName[] ann = new NetappAggregate.NetappAggregateNodeName[rs.size()];
            int i = 0;
            for(NetappXMLResultSet r : rs) {
                NetappAggregate  aggregate = new NetappAggregate();
                NetappAggregate.NetappAggregateNodeName ni = aggregate. new NetappAggregateNodeName();
                ni.setNodeName(r.getContent());
                ann[i++] = ni;
            }
            na.setNodes(ann);
        }
        
        na.setStripingType(resultSet.getValueAsString("striping-type"));
        
        return na;
    }

    /**
     * Converts one verbose 7-mode aggr-list-info entry. Most fields are flat children of the
     * entry. File-system and snapshot space figures come from the nested aggregate-space-details
     * tree, and SnapMirror destination counts come from volume-count-mirrors; each is read only
     * when its wrapper elements are present.
     */
    private NetappAggregate getNaStorageAggregate(NetappXMLResultSet resultSet) {
        if (resultSet == null)
            return null;

        // 7-mode names these fields name and uuid, where the cluster layout uses aggregate-name
        // and aggregate-uuid.
        NetappAggregate na = new NetappAggregate(resultSet.getValueAsString("name"), session.getHostName());
        na.setAggregateType(resultSet.getValueAsString("type"));
        // state is a flat field here, whereas the cluster converter reads it from the raid group.
        na.setState(resultSet.getValueAsString("state"));
        na.setDiskCount(resultSet.getValueAsLong("disk-count"));
        na.setVolumeCount(resultSet.getValueAsInt("volume-count"));

        na.setSizeTotal(resultSet.getValueAsDouble("size-total"));
        na.setSizeUsed(resultSet.getValueAsDouble("size-used"));
        na.setSizeAvailable(resultSet.getValueAsDouble("size-available"));
        // The uuid becomes the primary key, so both converters key aggregates the same way.
        na.setPrimaryKey(resultSet.getValueAsString("uuid"));
        na.setSizePercentageUsed(resultSet.getValueAsInt("size-percentage-used"));
        na.setFilesTotal(resultSet.getValueAsDouble("files-total"));
        na.setFilesUsed(resultSet.getValueAsDouble("files-used"));
        na.setPlexCount(resultSet.getValueAsLong("plex-count"));
        // is-snaplock is a flat boolean here; the snaplock type string is read further down.
        na.setIsSnaplock(resultSet.getValueAsBoolean("is-snaplock"));

        na.setBlockType(resultSet.getValueAsString("block-type"));
        na.setRaidSize(resultSet.getValueAsInt("raid-size"));
        na.setMirrorStatus(resultSet.getValueAsString("mirror-status"));
        na.setRaidStatus(resultSet.getValueAsString("raid-status"));
        na.setHasLocalroot(resultSet.getValueAsBoolean("has-local-root"));
        na.setIsHybrid(resultSet.getValueAsBoolean("is-hybrid"));
        na.setIsHybridEnabled(resultSet.getValueAsBoolean("is-hybrid-enabled"));
        na.setStriping(resultSet.getValueAsString("striping"));
        na.setHomeName(resultSet.getValueAsString("home-name"));
        na.setHomeId(resultSet.getValueAsLong("home-id"));
        na.setOwnerName(resultSet.getValueAsString("owner-name"));
        na.setOwnerId(resultSet.getValueAsLong("owner-id"));
        na.setChecksumStatus(resultSet.getValueAsString("checksum-status"));
        na.setChecksumStyle(resultSet.getValueAsString("checksum-style"));
        na.setFilesPrivateUsed(resultSet.getValueAsDouble("files-private-used"));
        na.setFreeSpaceRealloc(resultSet.getValueAsString("free-space-realloc"));
        na.setFsid(resultSet.getValueAsLong("fsid"));
        na.setHaPolicy(resultSet.getValueAsString("ha-policy"));
        na.setHasPartnerRoot(resultSet.getValueAsBoolean("has-partner-root"));
        na.setIsChecksumEnabled(resultSet.getValueAsBoolean("is-checksum-enabled"));
        na.setIsInconsistent(resultSet.getValueAsBoolean("is-inconsistent"));
        na.setMountState(resultSet.getValueAsString("mount-state"));
        na.setRaidLostWriteState(resultSet.getValueAsString("raid-lost-write-state"));
        na.setSnapLockType(resultSet.getValueAsString("snaplock-type"));
        na.setAggregateType(resultSet.getValueAsString("type"));
        // Volume names and plexes come from child lists; getPlexes reads the 7-mode tags name and
        // raid-groups and also collects each RAID group's disk names.
        na.setVolumes(getContainedVolumes(resultSet.getChildren("volumes")));
        na.setPlexes(getPlexes(resultSet.getChildren("plexes")));
        na.setName(resultSet.getValueAsString("name"));
        na.setUuid(resultSet.getValueAsString("uuid"));
        na.setInodefilePublicCapacity(resultSet.getValueAsDouble("inodefile-public-capacity"));
        na.setInodefilePrivateCapacity(resultSet.getValueAsDouble("inodefile-private-capacity"));
        na.setVolumeCountStriped(resultSet.getValueAsInt("volume-count-striped"));
        na.setVolumeCountCollective(resultSet.getValueAsInt("volume-count-collective"));

        // The path runs aggregate-space-details, then aggregate-space-info, then either
        // aggregate-space with fs-space-info for file-system figures or snapshot-space with
        // snapshot-space-info for snapshot figures. The file-system branch is skipped if any of
        // its levels is missing.
        NetappXMLResultSet rs = resultSet.getObject("aggregate-space-details");
        if (rs != null) {
            // rs now points at aggregate-space-info, and both branches below start from it.
            rs = rs.getObject("aggregate-space-info");
            if (rs != null) {
                NetappXMLResultSet rs2 = rs.getObject("aggregate-space");
                if (rs2 != null) {
                    rs2 = rs2.getObject("fs-space-info");
                    if (rs2 != null) {
                        na.setFsHybridCacheSizeTotal(rs2.getValueAsDouble("fs-hybrid-cache-size-total"));
                        na.setFsSizeTotal(rs2.getValueAsDouble("fs-size-total"));
                        na.setFsSizeUsed(rs2.getValueAsDouble("fs-size-used"));
                        na.setFsSizeAvailable(rs2.getValueAsDouble("fs-size-available"));
                        na.setFsPercentUsedCapacity(rs2.getValueAsInt("fs-percent-used-capacity"));
                        na.setFsFilesTotal(rs2.getValueAsDouble("fs-files-total"));
                        na.setFsFilesUsed(rs2.getValueAsDouble("fs-files-used"));
                        na.setFsPercentInodeUsedCapacity(rs2.getValueAsInt("fs-percent-inode-used-capacity"));
                        na.setFsMaxfilesAvailable(rs2.getValueAsDouble("fs-maxfiles-available"));
                        na.setFsMaxfilesUsed(rs2.getValueAsDouble("fs-maxfiles-used"));
                        na.setFsMaxfilesPossible(rs2.getValueAsDouble("fs-maxfiles-possible"));
                        na.setFsFilesPrivateUsed(rs2.getValueAsDouble("fs-files-private-used"));
                        na.setFsInodefilePublicCapacity(rs2.getValueAsDouble("fs-inodefile-public-capacity"));
                        na.setFsInodefilePrivateCapacity(rs2.getValueAsDouble("fs-inodefile-private-capacity"));
                        na.setFsSisPercentSaved(rs2.getValueAsInt("fs-sis-percent-saved"));
                        na.setFsSisSharedSpace(rs2.getValueAsDouble("fs-sis-shared-space"));
                        na.setFsSisSavedSpace(rs2.getValueAsDouble("fs-sis-saved-space"));
                        na.setFsTotalReservedSpace(rs2.getValueAsDouble("fs-total-reserved-space"));
                    }
                }
                // rs2 is reused for the snapshot branch, read from the aggregate-space-info level
                // held in rs whether or not the file-system branch was found.
                rs2 = rs.getObject("snapshot-space");
                if (rs2 != null) {
                    rs2 = rs2.getObject("snapshot-space-info");
                    na.setSnapshotSizeTotal(rs2.getValueAsDouble("snapshot-size-total"));
                    na.setSnapshotSizeUsed(rs2.getValueAsDouble("snapshot-size-used"));
                    na.setSnapshotSizeAvailable(rs2.getValueAsDouble("snapshot-size-available"));
                    na.setSnapshotPercentUsedCapacity(rs2.getValueAsInt("snapshot-percent-used-capacity"));
                    na.setSnapshotFilesTotal(rs2.getValueAsDouble("snapshot-files-total"));
                    na.setSnapshotFilesUsed(rs2.getValueAsDouble("snapshot-files-used"));
                    na.setSnapshotPercentInodeUsedCapacity(rs2.getValueAsInt("snapshot-percent-inode-used-capacity"));
                    na.setSnapshotMaxfilesAvailable(rs2.getValueAsDouble("snapshot-maxfiles-available"));
                    na.setSnapshotMaxfilesUsed(rs2.getValueAsDouble("snapshot-maxfiles-used"));
                    na.setSnapshotMaxfilesPossible(rs2.getValueAsDouble("snapshot-maxfiles-possible"));
                    na.setSnapshotSisPercentSaved(rs2.getValueAsInt("snapshot-sis-percent-saved"));
                    na.setSnapshotSisSharedSpace(rs2.getValueAsDouble("snapshot-sis-shared-space"));
                    na.setSnapshotSisSavedSpace(rs2.getValueAsDouble("snapshot-sis-saved-space"));
                }
            }
        }

        // rs is reused for a separate nested read; both wrapper levels must exist before the two
        // destination counts are set.
        rs = resultSet.getObject("volume-count-mirrors");
        if (rs != null) {
            rs = rs.getObject("mirror-count-info");
            if (rs != null) {
                na.setDpSnapmirrorDestinations(rs.getValueAsInt("dp-snapmirror-destinations"));
                na.setDpQtreeSnapmirrorDestinations(rs.getValueAsInt("dp-qtree-snapmirror-destinations"));
            }
        }

        return na;
    }

    /**
     * Builds one PlexInfo per plexes child. PlexInfo is a non-static inner class of
     * NetappAggregate, hence the throwaway outer instance per plex. The name tag and RAID group
     * list tag depend on the mode: plex-name and raidgroups in cluster mode, name and raid-groups
     * in 7-mode. A null list gives null.
     */
    private NetappAggregate.PlexInfo[] getPlexes(List<NetappXMLResultSet> plexesResult) {
        if (plexesResult == null)
            return null;

        NetappAggregate.PlexInfo[] resultArray = new NetappAggregate.PlexInfo[plexesResult.size()];

        int i = 0;
        for (NetappXMLResultSet resultSet : plexesResult) {
            NetappAggregate aggregate = new NetappAggregate();
            NetappAggregate.PlexInfo pInfo = aggregate.new PlexInfo();
            // Status, pool, resync level and percentage, online and resyncing flags use the same
            // tags in both modes; only the name tag differs.
            pInfo.setName(resultSet.getValueAsString(session.isCluster() ? "plex-name" : "name"));
            pInfo.setPlexStatus(resultSet.getValueAsString("plex-status"));
            pInfo.setPool(resultSet.getValueAsInt("pool"));
            pInfo.setResyncingPercentage(resultSet.getValueAsInt("resyncing-percentage"));
            pInfo.setResyncLevel(resultSet.getValueAsInt("resync-level"));
            pInfo.setIsOnline(resultSet.getValueAsBoolean("is-online"));
            pInfo.setIsResyncing(resultSet.getValueAsBoolean("is-resyncing"));
            pInfo.setRaidGroups(getRaidGroups(resultSet.getChildren(session.isCluster() ? "raidgroups" : "raid-groups")));
            resultArray[i++] = pInfo;
        }
        return resultArray;
    }

    /**
     * Builds one RaidGroupInfo per child, reading raidgroup-name in cluster mode and name in
     * 7-mode. Disk names are collected only in 7-mode, so cluster RAID groups never have setDisks
     * called. A null list gives null.
     */
    private RaidGroupInfo[] getRaidGroups(List<NetappXMLResultSet> raidGrpsResult) {
        if (raidGrpsResult == null)
            return null;

        RaidGroupInfo[] resultArray = new RaidGroupInfo[raidGrpsResult.size()];

        int i = 0;
        for (NetappXMLResultSet resultSet : raidGrpsResult) {
            RaidGroupInfo rgInfo = new RaidGroupInfo();
            rgInfo.setName(resultSet.getValueAsString(session.isCluster() ? "raidgroup-name" : "name"));
            rgInfo.setChecksumStyle(resultSet.getValueAsString("checksum-style"));
            rgInfo.setRecomputingParityPercentage(resultSet.getValueAsInt("recomputing-parity-percentage"));
            rgInfo.setReconstructionPercentage(resultSet.getValueAsInt("reconstruction-percentage"));
            rgInfo.setIsRecomputingParity(resultSet.getValueAsBoolean("is-recomputing-parity"));
            rgInfo.setIsReconstructing(resultSet.getValueAsBoolean("is-reconstructing"));
            rgInfo.setIsCacheTier(resultSet.getValueAsBoolean("is-cache-tier"));
            // The mode is checked per RAID group, again from the session, and must agree with the
            // layout being converted.
            if(!session.isCluster()) {
                rgInfo.setDisks(getDisks(resultSet.getChildren("disks")));
            }
            resultArray[i++] = rgInfo;
        }
        return resultArray;
    }

    /**
     * Returns the name value of each disk entry in reply order, or null for a null list; this
     * list-based overload serves 7-mode RAID groups.
     */
    private String[] getDisks(List<NetappXMLResultSet> disksResult) {
        if (disksResult == null)
            return null;

        String[] resultArray = new String[disksResult.size()];
        int i = 0;
        for (NetappXMLResultSet resultSet : disksResult) {
            resultArray[i++] = resultSet.getValueAsString("name");
        }
        return resultArray;
    }

    /*
     * API Implementations
     */

    /**
     * Checks whether spares are low for the given node.
     *
     * @param nodeName Name of the node (used only in cluster mode)
     * @return boolean Value of "is-spare-low" from the response, false if there is no response.
     */
    public boolean checkSpareLowAggregate(String nodeName) {
        // Defaults to false, so a null reply reads as spares not being low.
        boolean result = false;
        Map<String, Object> opts = new HashMap<String, Object>();
        // node-name is sent only in cluster mode and only when non-empty; in 7-mode the argument
        // is ignored and the request carries no options.
        if(session.isCluster() && nodeName != null && !nodeName.isEmpty()) {
            opts.put("node-name", nodeName);
        }
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-check-spare-low", opts, true, true);
        if(resultSet != null) {
            result = resultSet.getValueAsBoolean("is-spare-low");
        } 
        return result;
    }
    
    /**
     * Destroys an aggregate. In cluster mode a non-empty plexName is sent as plex; in 7-mode a
     * non-null force is sent as "true" or "false". Each mode ignores the other mode's argument,
     * and the reply is not read.
     */
    public void destroyAggregate(String aggrName, String plexName, Boolean force) {
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", aggrName);
        if(session.isCluster()) {
            if(plexName != null && !plexName.isEmpty()) {
                opts.put("plex", plexName);
            } 
        } else {
            if(force != null) {
                opts.put("force", force.toString());
            }
        } 
        session.queryForXMLResult("aggr-destroy", opts, true, true);
    }

    /*
     * Performs a pre-mirror aggregate check and returns the codes of the pre-check results.
     * 
     * @param aggrName
     * @param allowMixedRpm
     * @param allowSameCarrier
     * @param force
     * @param ignorePoolChecks
     * @param mirrorDisks
     * @param overrideVfilerOwnership
     * @param victimAggregate used only in 7-mode
     * @return codes of the pre-check results
     */
    public int[] preCheckMirrorAggregate(String aggrName, Boolean allowMixedRpm, Boolean allowSameCarrier, Boolean force, Boolean ignorePoolChecks, String[] mirrorDisks, Boolean overrideVfilerOwnership, String victimAggregate) {
        // Runs aggr-mirror with pre-check set and returns the code value of each pre-check-results
        // entry in reply order; a null reply gives an empty array.
        List<NetappXMLResultSet> xList = getCheckResultsFromServer(aggrName, allowMixedRpm, allowSameCarrier, force, ignorePoolChecks, mirrorDisks, overrideVfilerOwnership, victimAggregate);

        int spSize = xList.size();
        // Every entry fills one slot, so the array length equals the number of pre-check entries
        // returned.
        int[] resultArray = new int[spSize];
        int i = 0;
        for (NetappXMLResultSet xmlResultObj : xList) {
            resultArray[i] = xmlResultObj.getValueAsInt("code");
            i++;
        }
        return resultArray;
    }

    /**
     * Builds the aggr-mirror request, matching getMirrorResultFromServer in every field except
     * pre-check, which is "true" here. Boolean options are sent as toString text, except
     * override-vfiler-ownership, which goes into the map as the Boolean itself. victim-aggregate
     * is sent only in 7-mode and only when non-empty.
     */
    private List<NetappXMLResultSet> getCheckResultsFromServer(String aggrName, Boolean allowMixedRpm, Boolean allowSameCarrier, Boolean force, Boolean ignorePoolChecks, String[] mirrorDisks, Boolean overrideVfilerOwnership, String victimAggregate) {
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", aggrName);
        if(allowMixedRpm != null) {
            opts.put("allow-mixed-rpm", allowMixedRpm.toString());
        }
        if(allowSameCarrier != null) {
            opts.put("allow-same-carrier", allowSameCarrier.toString());
        }
        if(force != null) {
            opts.put("force", force.toString());
        }
        if(ignorePoolChecks != null) {
            opts.put("ignore-pool-checks", ignorePoolChecks.toString());
        }
        // Each mirror disk becomes a disk-info element with a name child under mirror-disks;
        // {"d1", "d2"} gives two disk-info elements named d1 and d2, and an empty array sends no
        // mirror-disks element.
        if(mirrorDisks != null && mirrorDisks.length > 0) {
            NetappElementBuilder disks = new NetappElementBuilder("mirror-disks");
            for(String disk : mirrorDisks) {
                disks.addNestedElement(new NetappElementBuilder("disk-info").addChildElement("name", disk));
            }
            opts.put("mirror-disks", disks);
        }
        if(overrideVfilerOwnership != null) {
            opts.put("override-vfiler-ownership", overrideVfilerOwnership);
        }
        // String.valueOf(true) yields the text "true"; the state-changing variant sends "false" in
        // this field.
        opts.put("pre-check", String.valueOf(true));
        if(!session.isCluster()) {
            if(victimAggregate != null && !victimAggregate.isEmpty()) {//7mode
                opts.put("victim-aggregate", victimAggregate);
            }
        }
        
        // The reply child read is pre-check-results, whose entries each carry a code.
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-mirror", opts, true, true);
        if(resultSet == null) {
            return new ArrayList<NetappXMLResultSet>(0);
        } else {
            return resultSet.getChildren("pre-check-results");
        }
    }
    
    /**
     * Runs aggr-mirror with pre-check set to "false" and returns the name of each bad-disks entry
     * in reply order; an empty array results both when none are listed and when the session
     * returns null.
     */
    public String[] mirrorAggregate(String aggrName, Boolean allowMixedRpm, Boolean allowSameCarrier, Boolean force, Boolean ignorePoolChecks, String[] mirrorDisks, Boolean overrideVfilerOwnership, String victimAggregate) {
        List<NetappXMLResultSet> xList = getMirrorResultFromServer(aggrName, allowMixedRpm, allowSameCarrier, force, ignorePoolChecks, mirrorDisks, overrideVfilerOwnership, victimAggregate);

        int spSize = xList.size();
        String[] resultArray = new String[spSize];
        int i = 0;
        for (NetappXMLResultSet xmlResultObj : xList) {
            resultArray[i] = xmlResultObj.getValueAsString("name");
            i++;
        }
        return resultArray;
    }

    private List<NetappXMLResultSet> getMirrorResultFromServer(String aggrName, Boolean allowMixedRpm, Boolean allowSameCarrier, Boolean force, Boolean ignorePoolChecks, String[] mirrorDisks, Boolean overrideVfilerOwnership, String victimAggregate) {
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", aggrName);
        if(allowMixedRpm != null) {
            opts.put("allow-mixed-rpm", allowMixedRpm.toString());
        }
        if(allowSameCarrier != null) {
            opts.put("allow-same-carrier", allowSameCarrier.toString());
        }
        if(force != null) {
            opts.put("force", force.toString());
        }
        if(ignorePoolChecks != null) {
            opts.put("ignore-pool-checks", ignorePoolChecks.toString());
        }
        if(mirrorDisks != null && mirrorDisks.length > 0) {
            NetappElementBuilder disks = new NetappElementBuilder("mirror-disks");
            for(String disk : mirrorDisks) {
                disks.addNestedElement(new NetappElementBuilder("disk-info").addChildElement("name", disk));
            }
            opts.put("mirror-disks", disks);
        }
        if(overrideVfilerOwnership != null) {
            opts.put("override-vfiler-ownership", overrideVfilerOwnership);
        }
        // With the same other arguments, this field is the only request difference from the
        // pre-check variant.
        opts.put("pre-check", String.valueOf(false));
        if(!session.isCluster()) {
            if(victimAggregate != null && !victimAggregate.isEmpty()) {//7mode
                opts.put("victim-aggregate", victimAggregate);
            }
        }
        
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-mirror", opts, true, true);
        if(resultSet == null) {
            return new ArrayList<NetappXMLResultSet>(0);
        } else {
            // The child read here is bad-disks, not the pre-check-results used by the pre-check
            // variant.
            return resultSet.getChildren("bad-disks");
        }
    }
    
    /**
     * Switches the RAID type of the given aggregate's RAID groups.
     *
     * @param aggrName Name of the aggregate.
     * @param diskType Optional Type of disks for which the RAID type conversion is needed.
     * @param raidType RAID type to change the current type to.
     */
    public void modifyRaidTypeAggregate(String aggrName, String diskType, String raidType) {
        // disk-type is left out when null or empty, while raid-type is put into the map even when
        // null.
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", aggrName);
        if(diskType != null && !diskType.isEmpty()) {
            opts.put("disk-type", diskType);
        }
        opts.put("raid-type", raidType);
        session.queryForXMLResult("aggr-modify-raid-type", opts, true, true);
    }
    
    /**
     * Takes the specified aggregate offline.
     * 
     * @param aggrName Name of the aggregate.
     * @param plexName Optional (Applicable only in cluster mode) Name of the plex to be brought offline.
     * @param cifsDelaySeconds Optional (Applicable only in 7-mode) Delay in seconds for CIFS clients to disconnect.
     * @param unmoutVolumes Optional Whether to unmount and offline the volume(s) before the aggregate is taken offline.
     */
    public void offlineAggregate(String aggrName, String plexName, Integer cifsDelaySeconds, Boolean unmoutVolumes) {
        // plexName applies only in cluster mode and cifsDelaySeconds only in 7-mode, where it is
        // sent as decimal text.
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", aggrName);
        if(session.isCluster()) {
            if(plexName != null && !plexName.isEmpty()) {
                opts.put("plex", plexName);
            }
        } else {
            if(cifsDelaySeconds != null) {
                opts.put("cifs-delay-seconds", cifsDelaySeconds.toString());
            }
        }
        // unmount-volumes is sent in both modes whenever the flag is non-null.
        if(unmoutVolumes != null) {
            opts.put("unmount-volumes", unmoutVolumes.toString());
        }
        
        session.queryForXMLResult("aggr-offline", opts, true, true);
    }
    
    /**
     * Brings the specified aggregate online.
     * 
     * @param aggrName Name of the aggregate.
     * @param forceOnline Optional Bring the aggregate online even if there are missing disks.
     * @param plexName Optional (Applicable only in cluster mode) Name of the plex to be brought online.
     * @param keepSameUuid Optional (Applicable only in 7-mode) Keep the same UUID for the aggregate.
     */
    public void onlineAggregate(String aggrName, Boolean forceOnline, String plexName, Boolean keepSameUuid) {
        // force-online is sent in both modes when non-null; plex only in cluster mode when
        // non-empty, keep-same-uuid only in 7-mode.
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", aggrName);
        if(forceOnline != null) {
            opts.put("force-online", forceOnline.toString());
        }
        if(session.isCluster()) {
            if(plexName != null && !plexName.isEmpty()) {
                opts.put("plex", plexName);
            }
        } else {
            if(keepSameUuid != null) {
                opts.put("keep-same-uuid", keepSameUuid.toString());
            }
        }
        
        session.queryForXMLResult("aggr-online", opts, true, true);
    }
    
    /**
     * Get all aggregate options for the specified aggregate.
     * 
     * @param aggrName Name of the aggregate.
     * @return Map<String, String> Option names mapped to their values.
     */
    public Map<String, String> optionsListInfoAggregate(String aggrName) {
        // Options are keyed by name; if the reply lists one name twice, the later value replaces
        // the earlier. A null reply gives an empty map.
        Map<String, String> result = new HashMap<String, String>();
        List<NetappXMLResultSet> xList = getOptionsFromServer(aggrName);
        for (NetappXMLResultSet xmlResultObj : xList) {
            result.put(xmlResultObj.getValueAsString("name"), xmlResultObj.getValueAsString("value"));
        }
        return result;
    }

    /**
     * aggrName must be non-null because isEmpty is called on it directly; an empty string sends no
     * aggregate option.
     */
    private List<NetappXMLResultSet> getOptionsFromServer(String aggrName) {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        if(!aggrName.isEmpty()) {
            mapObject.put("aggregate", aggrName);
        }
        
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-options-list-info", mapObject, false);
        if(resultSet == null) {
            return new ArrayList<NetappXMLResultSet>(0);
        } else {
            return resultSet.getChildren("options");
        }
    }
    
    /**
     * Relocates the specified aggregates from a source node to the destination node.
     * Does nothing outside cluster mode.
     * 
     * @param aggrList List of aggregates selected for relocation.
     * @param destination Name of the destination node selected for the relocation of the aggregates.
     * @param isNdoControllerUpgrade Optional Flag used during non-disruptive controller upgrade.
     * @param isOverrideDestinationChecks Optional Whether to override destination checks.
     * @param isOverrideVetos Optional Whether to override vetoes.
     * @param isRelocateToHigherVersion Optional Whether to permit relocation to a higher version.
     * @param source Name of the source node.
     */
    public void relocationAggregate(String[] aggrList, String destination, Boolean isNdoControllerUpgrade, Boolean isOverrideDestinationChecks, 
            Boolean isOverrideVetos, Boolean isRelocateToHigherVersion, String source) {
        // Outside cluster mode nothing is sent and the call returns without error.
        if(!session.isCluster()) return;
        
        Map<String, Object> opts = new HashMap<String, Object>();
        // The names are joined into one comma-separated string: {"a1", "a2"} becomes "a1,a2" once
        // the trailing comma is deleted. A zero-length array sends an empty string, and a null
        // array sends no aggregate-list field.
        if(aggrList != null) {
            StringBuilder aggrstr = new StringBuilder();
            for(String aggr : aggrList) {
                aggrstr.append(aggr + ",");
            }
            if (aggrstr.length() > 0) {
                aggrstr.deleteCharAt(aggrstr.length() - 1);
            }
            opts.put("aggregate-list", aggrstr.toString());
        }
        
        // Both node names are put into the map even when null; the four flags below are sent only
        // when non-null, as "true" or "false".
        opts.put("destination-node-name", destination);
        
        if(isNdoControllerUpgrade != null) {
            opts.put("is-ndo-controller-upgrade", isNdoControllerUpgrade.toString());
        }
        if(isOverrideDestinationChecks != null) {
            opts.put("is-override-destination-checks", isOverrideDestinationChecks.toString());
        }
        if(isOverrideVetos != null) {
            opts.put("is-override-vetoes", isOverrideVetos.toString());
        }
        if(isRelocateToHigherVersion != null) {
            opts.put("is-relocate-to-higher-version", isRelocateToHigherVersion.toString());
        }
        
        opts.put("source-node-name", source);
        session.queryForXMLResult("aggr-relocation", opts, true, true);
    }
    
    /**
     * Returns an empty array in 7-mode without contacting the server. Otherwise converts every
     * relocation record gathered by relocationStatusFromServer, optionally filtered to one
     * aggregate.
     */
    public NetappAggregateRelocationInfo[] relocationStatusAggregate(String aggrName) {
        if(!session.isCluster()) return new NetappAggregateRelocationInfo[0];
        
        List<NetappXMLResultSet> xList = relocationStatusFromServer(aggrName);
        
        int spSize = xList.size();
        NetappAggregateRelocationInfo[] resultArray = new NetappAggregateRelocationInfo[spSize];
        int i = 0;
        for (NetappXMLResultSet xmlResultObj : xList) {
            // getNaRelocationstatus returns an object in every case, so each slot of the array is
            // filled.
            NetappAggregateRelocationInfo na = getNaRelocationstatus(xmlResultObj);
            if (na != null) {
                resultArray[i++] = na;
            }
        }
        return resultArray;
    }

    /**
     * Pages through aggr-relocation-status with the same next-tag loop as the aggregate listings,
     * up to 100 records per call. The query element is rebuilt with the same content on each pass,
     * so every page is filtered alike; a null or empty aggrName sends no query.
     */
    private List<NetappXMLResultSet> relocationStatusFromServer(String aggrName) {
        ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
        Map<String, Object> mapObject = new HashMap<String, Object>();

        String tag = null;
        int totalCount = -1;

        boolean done = false;
        while (!done) {
            String lastTag = tag;
            if (lastTag != null) {
                mapObject.put("tag", lastTag);
            }

            int count = totalCount;
            if (count == -1) {
                // return all records if total count is given as -1
                count = 100;
            }
            mapObject.put("max-records", String.valueOf(count));

            if (aggrName != null && !aggrName.isEmpty()) {
                NetappElementBuilder f_id = new NetappElementBuilder("aggr-relocation-info");
                f_id.addChildElement("aggregate", aggrName);
                NetappElementBuilder q = new NetappElementBuilder("query").addNestedElement(f_id);
                mapObject.put("query", q);
            }

            // The two-argument queryForXMLResult form is used here, as in the aggr-get-iter loops.
            NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-relocation-status", mapObject);
            if (resultSet != null) {
                tag = resultSet.getValueAsString("next-tag");
                // Entries from every page are appended in order, so the result preserves the
                // server's paging order.
                xList.addAll(resultSet.getChildren("attributes-list"));
            } else {
                tag = null;
            }

            if (totalCount == -1) {
                // return all records if total count is given as -1
                lastTag = tag;
                if (lastTag == null) {
                    done = true;
                }
            } else {
                done = true;
            }
        }

        return xList;
    }
    
    /**
     * Always returns an object; a null entry yields one with none of its four fields set, instead
     * of null.
     */
    private NetappAggregateRelocationInfo getNaRelocationstatus(NetappXMLResultSet resultSet) {
        NetappAggregateRelocationInfo na = new NetappAggregateRelocationInfo();
        if(resultSet != null) {
            na.setAggregate(resultSet.getValueAsString("aggregate"));
            na.setDestination(resultSet.getValueAsString("destination"));
            na.setRelocationStatus(resultSet.getValueAsString("relocation-status"));
            na.setSourceNode(resultSet.getValueAsString("source-node"));
        }
        
        return na;
    }
    
    /**
     * Change the name of an existing aggregate.
     * 
     * @param oldName Old name of aggregate.
     * @param newName New name of aggregate.
     */
    public void renameAggregate(String oldName, String newName) {
        // Both names are sent exactly as given; nothing here checks that the new name is non-empty
        // or differs from the old one.
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", oldName);
        opts.put("new-aggregate-name", newName);
        session.queryForXMLResult("aggr-rename", opts, true, true);
    }
    
    /**
     * Restricts an aggregate.
     * 
     * @param aggrName Name of the aggregate
     * @param cifsDelaySeconds Optional (Applicable only in 7-mode) Delay in seconds for CIFS clients to disconnect.
     * @param unmoutVolumes Optional Whether to unmount and offline the volume(s) first.
     */
    public void restrictAggregate(String aggrName, Integer cifsDelaySeconds, Boolean unmoutVolumes) {
        // cifs-delay-seconds is sent only in 7-mode, and unmount-volumes in both modes when
        // non-null; there is no cluster-only argument.
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", aggrName);
        
        if (!session.isCluster()) {
            if(cifsDelaySeconds != null) {
                opts.put("cifs-delay-seconds", cifsDelaySeconds.toString());
            }
        }
        
        if(unmoutVolumes != null) {
            opts.put("unmount-volumes", unmoutVolumes.toString());
        }
        
        session.queryForXMLResult("aggr-restrict", opts, true, true);
    }
    
    /**
     * Converts each scrub-details entry into a ScrubDetailInfo, reading last-scrub-timestamp as an
     * int and the RAID group as a string. A null reply gives an empty array.
     */
    public ScrubDetailInfo[] scrubListInfoAggregate(String aggrName, Boolean verbose) {
        List<NetappXMLResultSet> xList = getScrubInfoList(aggrName, verbose);
        
        int spSize = xList.size();
        ScrubDetailInfo[] resultArray = new ScrubDetailInfo[spSize];
        int i = 0;
        for (NetappXMLResultSet xmlResultObj : xList) {
            resultArray[i] = new ScrubDetailInfo();
            // Each slot is created before its setters run, so every element of the returned array
            // is non-null.
            resultArray[i].setIsSuspended(xmlResultObj.getValueAsBoolean("is-suspended"));
            resultArray[i].setPercentage(xmlResultObj.getValueAsInt("percentage-complete"));
            resultArray[i].setLastScrubTimestamp(xmlResultObj.getValueAsInt("last-scrub-timestamp"));
            resultArray[i].setRaidGroup(xmlResultObj.getValueAsString("raid-group"));
            i++;
        }
        
        return resultArray;
    }

    /**
     * A null or empty aggrName sends no aggregate option; verbose is sent as "true" or "false"
     * only when non-null.
     */
    private List<NetappXMLResultSet> getScrubInfoList(String aggrName, Boolean verbose) {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        
        if(aggrName != null && !aggrName.isEmpty()) {
            mapObject.put("aggregate", aggrName);
        }
        if(verbose != null) {
            mapObject.put("verbose", verbose.toString());
        }

        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-scrub-list-info", mapObject, false);
        if (resultSet == null) {
            return new ArrayList<NetappXMLResultSet>(0);
        } else {
            return resultSet.getChildren("scrub-details");
        }
    }
    
    /**
     * Resumes a suspended scrub on the specified aggregate.
     * 
     * @param aggrName Optional Name of the aggregate to resume scrub.
     * @param plexName Optional (Applicable only in cluster mode) Name of the plex.
     * @param raidGroup (Applicable only in cluster mode) Name of the RAID group.
     */
    public void scrubResumeAggregate(String aggrName, String plexName, String raidGroup) {
        // The four scrub control methods build the same request: aggregate when non-empty and, in
        // cluster mode, plex and raid-group when non-empty; only the API name differs. In 7-mode
        // plexName and raidGroup are ignored, and an entirely empty request is sent when no
        // aggregate is given.
        Map<String, Object> opts = new HashMap<String, Object>();
        if(aggrName != null && !aggrName.isEmpty()) {
            opts.put("aggregate", aggrName);
        }
        
        if(session.isCluster()) {
            if(plexName != null && !plexName.isEmpty()) {
                opts.put("plex", plexName);
            }
            if(raidGroup != null && !raidGroup.isEmpty()) {
                opts.put("raid-group", raidGroup);
            }
        }
        
        // The reply is not read; the method returns nothing.
        session.queryForXMLResult("aggr-scrub-resume", opts, true, true);
    }
    
    /**
     * Starts a scrub on the specified aggregate.
     * 
     * @param aggrName Optional Name of the aggregate to start scrub.
     * @param plexName Optional (Applicable only in cluster mode) Name of the plex.
     * @param raidGroup Optional (Applicable only in cluster mode) Name of the RAID group.
     */
    public void scrubStartAggregate(String aggrName, String plexName, String raidGroup) {
        // Same options as scrubResumeAggregate, sent to aggr-scrub-start.
        Map<String, Object> opts = new HashMap<String, Object>();
        if(aggrName != null && !aggrName.isEmpty()) {
            opts.put("aggregate", aggrName);
        }
        
        if(session.isCluster()) {
            if(plexName != null && !plexName.isEmpty()) {
                opts.put("plex", plexName);
            }
            if(raidGroup != null && !raidGroup.isEmpty()) {
                opts.put("raid-group", raidGroup);
            }
        }
        
        session.queryForXMLResult("aggr-scrub-start", opts, true, true);
    }
    
    /**
     * Stops a scrub in progress on the specified aggregate.
     * 
     * @param aggrName Optional Name of the aggregate to stop scrub.
     * @param plexName Optional (Applicable only in cluster mode) Name of the plex.
     * @param raidGroup Optional (Applicable only in cluster mode) Name of the RAID group.
     */
    public void scrubStopAggregate(String aggrName, String plexName, String raidGroup) {
        // Same options as scrubResumeAggregate, sent to aggr-scrub-stop.
        Map<String, Object> opts = new HashMap<String, Object>();
        if(aggrName != null && !aggrName.isEmpty()) {
            opts.put("aggregate", aggrName);
        }
        
        if(session.isCluster()) {
            if(plexName != null && !plexName.isEmpty()) {
                opts.put("plex", plexName);
            }
            if(raidGroup != null && !raidGroup.isEmpty()) {
                opts.put("raid-group", raidGroup);
            }
        }
        
        session.queryForXMLResult("aggr-scrub-stop", opts, true, true);
    }
    
    /**
     * Suspends a scrub in progress on the specified aggregate.
     * 
     * @param aggrName Optional Name of the aggregate to suspend scrub.
     * @param plexName Optional (Applicable only in cluster mode) Name of the plex.
     * @param raidGroup Optional (Applicable only in cluster mode) Name of the RAID group.
     */
    public void scrubSuspendAggregate(String aggrName, String plexName, String raidGroup) {
        // Same options as scrubResumeAggregate, sent to aggr-scrub-suspend.
        Map<String, Object> opts = new HashMap<String, Object>();
        if(aggrName != null && !aggrName.isEmpty()) {
            opts.put("aggregate", aggrName);
        }
        
        if(session.isCluster()) {
            if(plexName != null && !plexName.isEmpty()) {
                opts.put("plex", plexName);
            }
            if(raidGroup != null && !raidGroup.isEmpty()) {
                opts.put("raid-group", raidGroup);
            }
        }
        
        session.queryForXMLResult("aggr-scrub-suspend", opts, true, true);
    }
    
    /**
     * Sets option values for existing aggregate.
     * 
     * @param aggrName Name of the aggregate.
     * @param optionName Name of the option to set for the specified aggregate.
     * @param optionValue Value of the option to set for the specified aggregate.
     */
    public void setOptionAggregate(String aggrName, String optionName, String optionValue) {
        // All three values are put into the map without checks, so a null option value is handed
        // to the session as null.
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", aggrName);
        opts.put("option-name", optionName);
        opts.put("option-value", optionValue);
        session.queryForXMLResult("aggr-set-option", opts, true, true);
    }
    
    /**
     * Resumes verify on the specified aggregate.
     * 
     * @param aggrName Optional Name of the aggregate to resume verify.
     */
    public void verifyResumeAggregate(String aggrName) {
        // An empty or null name sends a request with no options at all.
        Map<String, Object> opts = new HashMap<String, Object>();
        if(aggrName != null && !aggrName.isEmpty()) {
            opts.put("aggregate", aggrName);
        }
        
        session.queryForXMLResult("aggr-verify-resume", opts, true, true);
    }
    
    /**
     * Starts verify on the specified aggregate.
     * 
     * @param aggrName Optional Name of the aggregate to start verify.
     * @param fixPlex Optional Plex to fix.
     * @param logOnly Optional Treat the verify as log-only.
     */
    public void verifyStartAggregate(String aggrName, Integer fixPlex, Boolean logOnly) {
        // The integer plex argument is sent as decimal text, so 1 becomes "1"; both optional
        // values are sent in either mode when non-null.
        Map<String, Object> opts = new HashMap<String, Object>();
        if(aggrName != null && !aggrName.isEmpty()) {
            opts.put("aggregate", aggrName);
        }
        
        if(fixPlex != null) {
            opts.put("fix-plex", fixPlex.toString());
        }
        if(logOnly != null) {
            opts.put("log-only", logOnly.toString());
        }
        
        session.queryForXMLResult("aggr-verify-start", opts, true, true);
    }
    
    /**
     * Stops verify on the specified aggregate.
     * 
     * @param aggrName Optional Name of the aggregate to stop verify.
     */
    public void verifyStopAggregate(String aggrName) {
        Map<String, Object> opts = new HashMap<String, Object>();
        if(aggrName != null && !aggrName.isEmpty()) {
            opts.put("aggregate", aggrName);
        }

        session.queryForXMLResult("aggr-verify-stop", opts, true, true);
    }
    
    /**
     * Suspends the verify if it is in progress on the specified aggregate.
     * 
     * @param aggrName Optional Name of the aggregate to suspend verify.
     */
    public void verifySuspendAggregate(String aggrName) {
        Map<String, Object> opts = new HashMap<String, Object>();
        if(aggrName != null && !aggrName.isEmpty()) {
            opts.put("aggregate", aggrName);
        }
        session.queryForXMLResult("aggr-verify-suspend", opts, true, true);
    }
    
    
    /**
     * Converts each verify-details entry, reading name, suspension flag and completion percentage;
     * a null reply gives an empty array.
     */
    public VerifyDetailInfo[] verifyInfoListAggregate(String aggrName) {
        List<NetappXMLResultSet> xList = getVerifyInfoList(aggrName);
        
        int spSize = xList.size();
        VerifyDetailInfo[] resultArray = new VerifyDetailInfo[spSize];
        int i = 0;
        for (NetappXMLResultSet xmlResultObj : xList) {
            resultArray[i] = new VerifyDetailInfo();
            resultArray[i].setIsSuspended(xmlResultObj.getValueAsBoolean("is-suspended"));
            resultArray[i].setName(xmlResultObj.getValueAsString("name"));
            resultArray[i].setPercentage(xmlResultObj.getValueAsInt("percentage-complete"));
            i++;
        }
        
        return resultArray;
    }

    private List<NetappXMLResultSet> getVerifyInfoList(String aggrName) {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        
        if(aggrName != null && !aggrName.isEmpty()) {
            mapObject.put("aggregate", aggrName);
        }

        // The reply child read is verify-details, one entry per verify operation reported.
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-verify-list-info", mapObject, false);
        if (resultSet == null) {
            return new ArrayList<NetappXMLResultSet>(0);
        } else {
            return resultSet.getChildren("verify-details");
        }
    }
    
    /**
     * Returns the name of the root volume; empty in cluster mode or when there is no response.
     * 
     * @return String This is the name of the root volume.
     */
    public String getRootNameAggregate() {
        // Cluster mode returns an empty string without a request, the same value returned when the
        // 7-mode call gets no reply.
        if(session.isCluster()) {
            return new String("");
        }
        
        String result;
        Map<String, Object> opts = new HashMap<String, Object>();
        
        // The request carries an empty options map; the root volume name comes from the
        // root-volume field of the reply.
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-get-root-name", opts, true, true);
        if(resultSet != null) {
            result = resultSet.getValueAsString("root-volume");
        } else {
            result = new String(""); //empty for no value return
        }
        
        return result;
    }
    
    /**
     * Splits a mirrored aggregate into two aggregates. Does nothing in cluster mode.
     * 
     * @param aggrName Name of the aggregate to be split.
     * @param newAggrName Name of the new aggregate created by the split operation.
     */
    public void splitAggregate(String aggrName, String newAggrName) {
        // Returns silently in cluster mode; in 7-mode sends both names, the new one under
        // new-aggr-name.
        if(session.isCluster()) {
            return;
        }
        
        Map<String, Object> opts = new HashMap<String, Object>();
        opts.put("aggregate", aggrName);
        opts.put("new-aggr-name", newAggrName);
        session.queryForXMLResult("aggr-split", opts, true, true);
    }
    
    /**
     * Returns an empty NetappAggregateFilerInfo, not null, when there is no reply. node-name is
     * sent only in cluster mode and is put in even when null.
     */
    public NetappAggregateFilerInfo getFilerInfoAggregate(String nodeName) {
        NetappAggregateFilerInfo filerInfo = new NetappAggregateFilerInfo();
        Map<String, Object> opts = new HashMap<String, Object>();
        if(session.isCluster()) {
            opts.put("node-name", nodeName);
        }
        
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-get-filer-info", opts, true, true);
        if(resultSet != null) {
            filerInfo.setRootVolume(resultSet.getValueAsString("root-volume"));
            filerInfo.setDiskTypes(resultSet.getValueAsString("disk-types"));
            filerInfo.setChecksumTypes(resultSet.getValueAsString("checksum-types"));
            filerInfo.setDefaultRaidType(resultSet.getValueAsString("default-raidtype"));
            filerInfo.setMaxNamedDisksPerRequest(resultSet.getValueAsInt("max-named-disks-per-request"));
            filerInfo.setSnapshotsMax(resultSet.getValueAsInt("snapshots-max"));
            
            // Each allowed-raidtypes child carries one raidtype value, copied in reply order.
            List<NetappXMLResultSet> riSet = resultSet.getChildren("allowed-raidtypes");
            String[] raidtypeInfo =  new String[riSet.size()];
            int i = 0;
            for(NetappXMLResultSet ri : riSet) {
                raidtypeInfo[i] = ri.getValueAsString("raidtype");
                i++;
            }
            filerInfo.setAllowedRaidTypes(raidtypeInfo);
            
            // riSet and i are reused for the raidgroup-size list, which gives one
            // RaidgroupSizeInfo per RAID type with its default, maximum and minimum group size
            // read as ints.
            riSet = resultSet.getChildren("raidgroup-size");
            NetappAggregateFilerInfo.RaidgroupSizeInfo[] raidgroupSize = new NetappAggregateFilerInfo.RaidgroupSizeInfo[riSet.size()];
            i = 0;
            for(NetappXMLResultSet ri : riSet) {
                raidgroupSize[i] = new NetappAggregateFilerInfo.RaidgroupSizeInfo();
                raidgroupSize[i].setRaidType(ri.getValueAsString("raidtype"));
                raidgroupSize[i].setDefaultSize(ri.getValueAsInt("default-size"));
                raidgroupSize[i].setMaximumSize(ri.getValueAsInt("maximum-size"));
                raidgroupSize[i].setMinimumSize(ri.getValueAsInt("minimum-size"));
                i++;
            }
            filerInfo.setRaidgroupSize(raidgroupSize);
        }
        
        return filerInfo;
    }
    
    /**
     * Returns the mediascrub information on the specified aggregate.
     * Returns an empty array in cluster mode.
     * 
     * @param aggrName Optional Name of the aggregate for which mediascrub information is required.
     * @return MediascrubDetailInfo
     */
    public MediascrubDetailInfo[] mediascrubInfoListAggregate(String aggrName) {
        // 7-mode only: cluster mode returns an empty array without a request.
        if(session.isCluster()) {
            return new MediascrubDetailInfo[0];
        }
        
        List<NetappXMLResultSet> xList = getMediascrubInfoList(aggrName);
        
        int spSize = xList.size();
        MediascrubDetailInfo[] resultArray = new MediascrubDetailInfo[spSize];
        int i = 0;
        // Each mediascrub-details entry yields a status string, a completion percentage and the
        // RAID group name.
        for (NetappXMLResultSet xmlResultObj : xList) {
            resultArray[i] = new MediascrubDetailInfo();
            resultArray[i].setMediascrubStatus(xmlResultObj.getValueAsString("mediascrub-status"));
            resultArray[i].setPercentage(xmlResultObj.getValueAsInt("percentage-complete"));
            resultArray[i].setRaidGroup(xmlResultObj.getValueAsString("raid-group"));
            i++;
        }
        
        return resultArray;
    }

    private List<NetappXMLResultSet> getMediascrubInfoList(String aggrName) {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        
        if(aggrName != null && !aggrName.isEmpty()) {
            mapObject.put("aggregate", aggrName);
        }
        
        // A null or empty aggrName sends no aggregate option, so the request is not narrowed to
        // one aggregate.
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-mediascrub-list-info", mapObject, false);
        if (resultSet == null) {
            return new ArrayList<NetappXMLResultSet>(0);
        } else {
            return resultSet.getChildren("mediascrub-details");
        }
    }

    /**
     * Returns the space information of the specified aggregate, or of all aggregates.
     * Returns an empty array in cluster mode.
     * 
     * @param aggrName Optional Name of the aggregate.
     * @return space information per aggregate
     */
    public NetappAggregateSpaceInfo[] getSpaceInfoListAggregate(String aggrName) {
        // 7-mode only; cluster mode gets an empty array without a request.
        if(session.isCluster()) {
            return new NetappAggregateSpaceInfo[0];
        }
        
        List<NetappXMLResultSet> xList = getSpaceInfoList(aggrName);
        
        int spSize = xList.size();
        NetappAggregateSpaceInfo[] resultArray = new NetappAggregateSpaceInfo[spSize];
        int i = 0;
        // Size figures are read as longs here, whereas the aggregate converters read sizes as
        // doubles.
        for (NetappXMLResultSet xmlResultObj : xList) {
            resultArray[i] = new NetappAggregateSpaceInfo();
            resultArray[i].setAggrName(xmlResultObj.getValueAsString("aggregate-name"));
            resultArray[i].setSizeAsisUsed(xmlResultObj.getValueAsLong("size-asis-used"));
            resultArray[i].setSizeBssmNvlogUsed(xmlResultObj.getValueAsLong("size-bssm-nvlog-used"));
            resultArray[i].setSizeFree(xmlResultObj.getValueAsLong("size-free"));
            resultArray[i].setSizeImageBackupUsed(xmlResultObj.getValueAsLong("size-image-backup-used"));
            resultArray[i].setSizeMetadata(xmlResultObj.getValueAsLong("size-metadata"));
            resultArray[i].setSizeNominal(xmlResultObj.getValueAsLong("size-nominal"));
            resultArray[i].setSizeSnapUsed(xmlResultObj.getValueAsLong("size-snap-used"));
            resultArray[i].setSizeUsed(xmlResultObj.getValueAsLong("size-used"));
            resultArray[i].setSizeVolumeAllocated(xmlResultObj.getValueAsLong("size-volume-allocated"));
            resultArray[i].setSizeVolumeUsed(xmlResultObj.getValueAsLong("size-volume-used"));
            resultArray[i].setVolumeCount(xmlResultObj.getValueAsLong("volume-count"));
            
            // Each entry's volumes children become VolumeSpaceInfo objects, so the result is
            // two-level: aggregates, then their volumes with guarantee, allocated and used space.
            List<NetappXMLResultSet> vsiSet = xmlResultObj.getChildren("volumes");
            NetappAggregateSpaceInfo.VolumeSpaceInfo[] volSpaceInfos = new NetappAggregateSpaceInfo.VolumeSpaceInfo[vsiSet.size()];
            int j = 0;
            for(NetappXMLResultSet vsi : vsiSet) {
                volSpaceInfos[j] = new NetappAggregateSpaceInfo.VolumeSpaceInfo();
                volSpaceInfos[j].setGuarantee(vsi.getValueAsString("guarantee"));
                volSpaceInfos[j].setVolumeAllocated(vsi.getValueAsLong("volume-allocated"));
                volSpaceInfos[j].setVolumeName(vsi.getValueAsString("volume-name"));
                volSpaceInfos[j].setVolumeUsed(vsi.getValueAsLong("volume-used"));
                j++;
            }
            resultArray[i].setVolSpaceInfos(volSpaceInfos);
            i++;
        }
        return resultArray;
    }
    
    private List<NetappXMLResultSet> getSpaceInfoList(String aggrName) {
        Map<String, Object> mapObject = new HashMap<String, Object>();
        
        if(aggrName != null && !aggrName.isEmpty()) {
            mapObject.put("aggregate", aggrName);
        }
        
        // The reply child read is aggregates, the same tag name aggr-list-info uses, but its
        // entries carry space fields instead.
        NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-space-list-info", mapObject, false);
        if (resultSet == null) {
            return new ArrayList<NetappXMLResultSet>(0);
        } else {
            return resultSet.getChildren("aggregates");
        }
    }
    
    /**
     * Creates an aggregate with the given settings.
     * 
     * @param aggr settings of the new aggregate
     * @return the disks and pre-check results reported by the filer
     */
    public NetappAggregateCreationResult createAggregate(NetappAggregateCreate aggr) {
        // Builds the aggr-create element tree directly and sends it through callAPI instead of the
        // option-map path. The aggregate name is always sent; other fields only when set, and some
        // only in one mode. The reply is parsed by getCreateResult.
        NaElement cmd = new NaElement("aggr-create");
        
        cmd.addNewChild("aggregate", aggr.getAggrName());
        if (aggr.getAllowMixedRpm() != null)  cmd.addNewChild("allow-mixed-rpm", aggr.getAllowMixedRpm().toString());
        if (aggr.getAllowSameCarrier() != null)  cmd.addNewChild("allow-same-carrier", aggr.getAllowSameCarrier().toString());
        if (aggr.getBlockType() != null) cmd.addNewChild("block-type", aggr.getBlockType());
        if (aggr.getChecksumStyle() != null)  cmd.addNewChild("checksum-style", aggr.getChecksumStyle());
        
        // An explicit disk list takes precedence: when getDisks is non-null, disk-count is not
        // sent even if set.
        if (aggr.getDisks() != null) {
            NaElement disks_na = new NaElement("disks");
            for(String disk : aggr.getDisks()) {
                NaElement disk_na = new NaElement("disk-info");
                disk_na.addNewChild("name", disk);
                disks_na.addChildElem(disk_na);
            }
            cmd.addChildElem(disks_na);
        } else if(aggr.getDiskCount() != null) {
            // The count is sent as decimal text only when no disk list was supplied.
            cmd.addNewChild("disk-count", aggr.getDiskCount().toString());
        }
        
        // Likewise disk-size wins, and the size-with-unit string is sent as disk-size-unit only
        // when disk-size is null.
        if (aggr.getDiskSize() != null) {
            cmd.addNewChild("disk-size", aggr.getDiskSize().toString());
        } else if(aggr.getDiskSizeWithUnit() != null) {
            cmd.addNewChild("disk-size-unit", aggr.getDiskSizeWithUnit());
        }
        
        if (aggr.getDiskType() != null) cmd.addNewChild("disk-type", aggr.getDiskType());
        
        // force-small-aggregate and the nodes list are cluster-only; ha-policy and the simulate,
        // snaplock-type, spare-pool and type fields below are 7-mode only, and are dropped without
        // notice in the other mode.
        if(session.isCluster() && aggr.getForceSmallAggregate() != null) {
            cmd.addNewChild("force-small-aggregate", aggr.getForceSmallAggregate().toString());
        }
        
        if (aggr.getForceSparePool() != null) cmd.addNewChild("force-spare-pool", aggr.getForceSparePool().toString());
        
        if (!session.isCluster() && aggr.getHaPolicy() != null) cmd.addNewChild("ha-policy", aggr.getHaPolicy());
        if (aggr.getIgnorePoolChecks() != null) cmd.addNewChild("ignore-pool-checks", aggr.getIgnorePoolChecks().toString());
        // The mirror flag is sent as is-mirrored and the snaplock flag as is-snap-lock, names that
        // differ from their getters.
        if (aggr.getIsMirror() != null) cmd.addNewChild("is-mirrored", aggr.getIsMirror().toString());
        if (aggr.getIsSnaplock() != null) cmd.addNewChild("is-snap-lock", aggr.getIsSnaplock().toString());
        if (aggr.getLanguageCode() != null) cmd.addNewChild("language-code", aggr.getLanguageCode());
        
        if (aggr.getMirrorDisks() != null) {
            NaElement mirror_disks_na = new NaElement("mirror-disks");
            for(String disk : aggr.getMirrorDisks()) {
                NaElement disk_na = new NaElement("disk-info");
                disk_na.addNewChild("name", disk);
                mirror_disks_na.addChildElem(disk_na);
            }
            cmd.addChildElem(mirror_disks_na);
        }
        
        // Each node becomes a node-name child directly under nodes, without a per-node wrapper
        // element.
        if (session.isCluster() && aggr.getNodes() != null) {
            NaElement nodes_na = new NaElement("nodes");
            for(NetappAggregate.NetappAggregateNodeName node : aggr.getNodes()) {
                nodes_na.addNewChild("node-name", node.getNodeName());
            }
            cmd.addChildElem(nodes_na);
        }
            
        // pre-check is sent only when set, so a null value leaves the choice to the server
        // default.
        if (aggr.getPreCheck() != null) cmd.addNewChild("pre-check", aggr.getPreCheck().toString());
        
        if (aggr.getRaidSize() != null) cmd.addNewChild("raid-size", aggr.getRaidSize().toString());
        if (aggr.getRaidType() != null) cmd.addNewChild("raid-type", aggr.getRaidType().toString());
        if (aggr.getRpm() != null) cmd.addNewChild("rpm", aggr.getRpm().toString());
        
        // The striping type is wrapped in its own striping element rather than sent as a flat
        // field.
        if (aggr.getStriping() != null) {
            NaElement striping = new NaElement("striping");
            striping.addNewChild("striping-type", aggr.getStriping());
            cmd.addChildElem(striping);
        }
        
        if (!session.isCluster()) {
            if (aggr.getSimulate() != null) cmd.addNewChild("simulate", aggr.getSimulate().toString());
            if (aggr.getSnapLockType() != null) cmd.addNewChild("snaplock-type", aggr.getSnapLockType());
            if (aggr.getSparePool() != null) cmd.addNewChild("spare-pool", aggr.getSparePool());
            if (aggr.getType() != null) cmd.addNewChild("type", aggr.getType());
        }
        
        // callAPI returns the reply element; getCreateResult accepts a null reply and returns an
        // empty result.
        return getCreateResult(session.callAPI(cmd));
    }
    
    /**
     * Adds disks to an existing aggregate through aggr-add, with the same precedence rules as
     * createAggregate: a disk list suppresses disk-count and disk-size suppresses disk-size-unit.
     * Only simulate is restricted by mode, to 7-mode; the cache, group-selection and raid-group
     * fields are sent in both modes when set.
     */
    public NetappAggregateCreationResult addDiskAggregate(NetappAggregateAdd aggr) {
        NaElement cmd = new NaElement("aggr-add");
        
        cmd.addNewChild("aggregate", aggr.getAggrName());
        if (aggr.getAllowMixedRpm() != null)  cmd.addNewChild("allow-mixed-rpm", aggr.getAllowMixedRpm().toString());
        if (aggr.getAllowSameCarrier() != null)  cmd.addNewChild("allow-same-carrier", aggr.getAllowSameCarrier().toString());
        if (aggr.getCacheRaidType() != null) cmd.addNewChild("cache-raid-type", aggr.getCacheRaidType());
        if (aggr.getChecksumStyle() != null)  cmd.addNewChild("checksum-style", aggr.getChecksumStyle());
        
        if (aggr.getDisks() != null) {
            NaElement disks_na = new NaElement("disks");
            for(String disk : aggr.getDisks()) {
                NaElement disk_na = new NaElement("disk-info");
                disk_na.addNewChild("name", disk);
                disks_na.addChildElem(disk_na);
            }
            cmd.addChildElem(disks_na);
        } else if(aggr.getDiskCount() != null) {
            cmd.addNewChild("disk-count", aggr.getDiskCount().toString());
        }
        
        if (aggr.getDiskSize() != null) {
            cmd.addNewChild("disk-size", aggr.getDiskSize().toString());
        } else if(aggr.getDiskSizeWithUnit() != null) {
            cmd.addNewChild("disk-size-unit", aggr.getDiskSizeWithUnit());
        }
        
        if (aggr.getDiskType() != null) cmd.addNewChild("disk-type", aggr.getDiskType());
        if (aggr.getForceCacheSize() != null) cmd.addNewChild("force-cache-size", aggr.getForceCacheSize().toString());
        if (aggr.getForceSparePool() != null) cmd.addNewChild("force-spare-pool", aggr.getForceSparePool().toString());
        if (aggr.getGroupSelectionMode()!= null) cmd.addNewChild("group-selection-mode", aggr.getGroupSelectionMode());
        if (aggr.getIgnorePoolChecks() != null) cmd.addNewChild("ignore-pool-checks", aggr.getIgnorePoolChecks().toString());
        if (aggr.getMirrorDisks() != null) {
            NaElement mirror_disks_na = new NaElement("mirror-disks");
            for(String disk : aggr.getMirrorDisks()) {
                NaElement disk_na = new NaElement("disk-info");
                disk_na.addNewChild("name", disk);
                mirror_disks_na.addChildElem(disk_na);
            }
            cmd.addChildElem(mirror_disks_na);
        }
        if (aggr.getPreCheck() != null) cmd.addNewChild("pre-check", aggr.getPreCheck().toString());
        if (aggr.getRaidGroup() != null) cmd.addNewChild("raid-group", aggr.getRaidGroup());
        
        // simulate is the only field this method restricts to 7-mode.
        if (!session.isCluster()) {
            if (aggr.getSimulate() != null) cmd.addNewChild("simulate", aggr.getSimulate().toString());
        }
        
        if (aggr.getUpgrade64bitMode() != null) cmd.addNewChild("upgrad-64bit-mode", aggr.getUpgrade64bitMode());
        
        return getCreateResult(session.callAPI(cmd));
    }
    
    /**
     * Parses a create or add reply into a NetappAggregateCreationResult. Bad disks are read in
     * both modes; selected disks and selected mirror disks only in 7-mode. The upgrade cookie and
     * each pre-check code go through Integer.parseInt, which throws NumberFormatException for text
     * that is not a decimal integer.
     */
    private NetappAggregateCreationResult getCreateResult(NaElement result) {
        NetappAggregateCreationResult createResult = new NetappAggregateCreationResult();
        if(result == null) {
            return createResult;
        }
        
        // getDisks returns null when bad-disks is absent, so the field is set to null rather than
        // to an empty array.
        createResult.setBadDisks(getDisks(result.getChildByName("bad-disks")));
        
        // Selected disks are read only in 7-mode, so cluster results keep those fields unset.
        if (!session.isCluster()) {
            createResult.setSelectedDisks(getDisks(result.getChildByName("selected-disks")));
            createResult.setSelectedMirrorDisks(getDisks(result.getChildByName("selected-mirror-disks")));
        }
        
        String upgrade64bitCookieStr = result.getChildContent("upgrade-64bit-cookie");
        if(upgrade64bitCookieStr != null) {
            // Only parsed when the child is present; a missing cookie leaves the field unset.
            createResult.setUpgrade64bitCookie(Integer.parseInt(upgrade64bitCookieStr));
        }
        
        NaElement preChecks = result.getChildByName("pre-check-results");
        if(preChecks != null) {
            List<NaElement> preCheckList = preChecks.getChildren();
            if(preCheckList != null) {
                // One WarningCode per child of pre-check-results, in order; each child needs a
                // numeric code child or parseInt throws.
                NetappAggregateCreationResult.WarningCode[] warningCodes = new NetappAggregateCreationResult.WarningCode[preCheckList.size()];
                int i = 0;
                for(NaElement warningCode : preCheckList) {
                    warningCodes[i] = new NetappAggregateCreationResult.WarningCode();
                    warningCodes[i].setCode(Integer.parseInt(warningCode.getChildContent("code")));
                    i++;
                }
                createResult.setPreCheckResult(warningCodes);
            }
        }
        
        return createResult;
    }
    
    /**
     * Reads the name child of each child of the given element into DiskInfo objects, returning
     * null when the element is absent. This overload works on NaElement replies, unlike the
     * list-based getDisks that returns plain strings.
     */
    private NetappAggregateCreationResult.DiskInfo[] getDisks(NaElement disks) {
        if(disks == null) {
            return null;
        }
        
        List<NaElement> disksList = disks.getChildren();
        if(disksList != null) {
            // The array is sized from the child count, so every child yields exactly one DiskInfo
            // in order.
            NetappAggregateCreationResult.DiskInfo[] resultDisks = new NetappAggregateCreationResult.DiskInfo[disksList.size()];
            int i = 0;
            for(NaElement disk : disksList) {
                resultDisks[i] = new NetappAggregateCreationResult.DiskInfo();
                resultDisks[i].setName(disk.getChildContent("name"));
                i++;
            }
            return resultDisks;
        } else {
            return null;
        }
    }
    
    /**
     * Resolves a uuid to its aggregate name; the empty string is returned when nothing matches, no
     * reply arrives, or the uuid is null or empty.
     */
    public String getNameByIdAggregate(String uuid) {
        if (session.isCluster()) {
            return getNameOrIdFromClusterMode(uuid, true);
        } else {
            return getNameOrIdFrom7Mode(uuid, true);
        }
    }

    /**
     * Reverse of getNameByIdAggregate: resolves a name to its uuid, with the same empty-string
     * result when nothing is found.
     */
    public String getIdByNameAggregate(String name) {
        if (session.isCluster()) {
            return getNameOrIdFromClusterMode(name, false);
        } else {
            return getNameOrIdFrom7Mode(name, false);
        }
    }

    /**
     * One aggr-get-iter call without paging that asks only for aggregate-name and aggregate-uuid
     * and queries on the field opposite to the one wanted. Only the first entry returned is used.
     * Example: getName true with uuid u queries aggregate-uuid = u and returns that entry's
     * aggregate-name.
     */
    private String getNameOrIdFromClusterMode(String nameOrId, boolean getName) {
        String result = "";
        if (nameOrId != null && !nameOrId.isEmpty()) {
            ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
            Map<String, Object> mapObject = new HashMap<String, Object>();
            NetappElementBuilder aggr_attributes = new NetappElementBuilder("aggr-attributes");
            
            aggr_attributes.addChildElem(new NetappElementBuilder("aggregate-name"));
            aggr_attributes.addChildElem(new NetappElementBuilder("aggregate-uuid"));
            
            NetappElementBuilder desired_attributes = new NetappElementBuilder("desired-attributes").
                    addNestedElement(aggr_attributes);
            
            mapObject.put("desired-attributes", desired_attributes);
            
            // aggr_attributes is reassigned to a fresh element for the query, so the
            // desired-attributes element built above keeps its two empty fields.
            aggr_attributes = new NetappElementBuilder("aggr-attributes");
            if (getName) {
                aggr_attributes.addChildElement("aggregate-uuid", nameOrId);
            } else {
                aggr_attributes.addChildElement("aggregate-name", nameOrId);
            }
            NetappElementBuilder q = new NetappElementBuilder("query").addNestedElement(aggr_attributes);
            mapObject.put("query", q);
            
            NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-get-iter", mapObject);
            if (resultSet == null) {
                return result;
            }
            
            // getChildren feeds the list directly; a reply without entries falls through to the
            // empty-string return below.
            xList.addAll(resultSet.getChildren("attributes-list"));
            if(xList.size() < 1) {
                return result;
            }
            
            if (getName) {
                // Which field is read follows getName, the reverse of the field placed in the
                // query.
                result = xList.get(0).getValueAsString("aggregate-name");
            } else {
                result = xList.get(0).getValueAsString("aggregate-uuid");
            }
            
            return result;
        } else {
            return result;
        }
    }
    
    /**
     * 7-mode counterpart: aggr-list-info takes a single aggregate option for either a name or a
     * uuid, so one request serves both directions and only the field read from the first entry
     * changes. No verbose option is sent here.
     */
    private String getNameOrIdFrom7Mode(String nameOrId, boolean getName) {
        String result = "";
        if (nameOrId != null && !nameOrId.isEmpty()) {
            Map<String, Object> opts = new HashMap<String, Object>();
            opts.put("aggregate", nameOrId);
            NetappXMLResultSet resultSet = session.queryForXMLResult("aggr-list-info", opts);
            if (resultSet == null) {
                return result;
            }

            List<NetappXMLResultSet> xList = resultSet.getChildren("aggregates");
            // An empty aggregates list returns the empty string rather than raising the not-found
            // exception the aggregate getters use.
            if(xList.size() < 1) {
                return result;
            }
            
            if (getName) {
                result = xList.get(0).getValueAsString("name");
            } else {
                result = xList.get(0).getValueAsString("uuid");
            }
            return result;
        } else {
            return result;
        }
    }
    
    /**
     * Collects the vserver's aggregate names, then fetches each with getAggregate, one request per
     * name. A name that does not resolve to exactly one aggregate throws
     * NetappAggregateNotFoundException, so no partial array is returned. Results follow the sorted
     * order of the name set.
     */
    public NetappAggregate[] getAggregatesByVserverId(String vserverId) {
        Set<String> names = getAggregateNamesByVserverId(vserverId);
        List<NetappAggregate> result = new ArrayList<NetappAggregate>(names.size());
        
        for(String name : names) {
            // Each getAggregate call runs its own aggr-get-iter or aggr-list-info request
            // depending on the session mode.
            NetappAggregate aggr = getAggregate(name);
            result.add(aggr);
        }
        
        return result.toArray(new NetappAggregate[result.size()]);
    }

    /**
     * Same as getAggregatesByVserverId, but each aggregate is fetched with the caller's attribute
     * selection through getAggregateSummary.
     */
    public NetappAggregate[] getAggregatesSummaryByVserverId(String vserverId, String[] desiredAttributes) {
        Set<String> names = getAggregateNamesByVserverId(vserverId);
        List<NetappAggregate> result = new ArrayList<NetappAggregate>(names.size());
        
        for(String name : names) {
            NetappAggregate aggr = getAggregateSummary(name, desiredAttributes);
            result.add(aggr);
        }
        
        return result.toArray(new NetappAggregate[result.size()]);
    }
    
    /**
     * Asks vserver-get-iter for the vserver whose uuid matches, requesting only its aggr-list and
     * root-volume-aggregate, and returns their union as a sorted set. A TreeSet removes
     * duplicates, so a root aggregate also listed in aggr-list counts once: root a2 with list {a1,
     * a2} gives {a1, a2}. No paging is done and one vserver-info element is read.
     */
    private Set<String> getAggregateNamesByVserverId(String vserverId) {
        NaElement cmd = new NaElement("vserver-get-iter");
        
        NaElement aggrList = new NaElement("aggr-list");
        aggrList.addChildElem(new NaElement("aggr-name"));
        
        NaElement vserverInfo = new NaElement("vserver-info");
        vserverInfo.addChildElem(aggrList);
        vserverInfo.addChildElem(new NaElement("root-volume-aggregate"));
        
        NaElement desired = new NaElement("desired-attributes");
        desired.addChildElem(vserverInfo);
        cmd.addChildElem(desired);
        
        // vserverInfo is reused for a new query element that filters on uuid only.
        vserverInfo = new NaElement("vserver-info");
        vserverInfo.addNewChild("uuid", vserverId);
        
        NaElement query = new NaElement("query");
        query.addChildElem(vserverInfo);
        cmd.addChildElem(query);

        // TreeSet orders names by natural string order, so callers receive aggregates
        // alphabetically by name rather than in reply order.
        Set<String> names = new TreeSet<String>();
        NaElement results = session.callAPI(cmd);
        // An empty set comes back when the reply has no attributes-list or no vserver-info child.
        NaElement attributes = results.getChildByName("attributes-list");
        if(attributes == null)
            return names;
        
        vserverInfo = attributes.getChildByName("vserver-info");
        if(vserverInfo == null)
            return names;
        
        // The root-volume aggregate is added first; a null or empty value is skipped.
        String name = vserverInfo.getChildContent("root-volume-aggregate");
        if(name != null && !name.isEmpty()) {
            names.add(name);
        }
        
        // Children other than aggr-name are skipped, as are empty names; the cast expects
        // getChildren to hold NaElement objects.
        aggrList = vserverInfo.getChildByName("aggr-list");
        if(aggrList != null) {
            List<?> children = aggrList.getChildren();
            for(Object child : children) {
                NaElement node = (NaElement)child;
                if(!node.getName().equals("aggr-name")) {
                    continue;
                }
                
                // The aggregate name is the element's text content, not a nested child.
                name = node.getContent();
                if(name != null && !name.isEmpty()) {
                    names.add(name);
                }
            }
        }

        return names;
    }
}
