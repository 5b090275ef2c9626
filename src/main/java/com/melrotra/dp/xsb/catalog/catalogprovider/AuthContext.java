/*
 * Turns the current user's RBAC selections into JSON strings of IN filters for catalog queries. A
 * caller builds an instance with a session id, calls processSelections or
 * processSelectionsForApplication, then reads getResult. Each of those calls sets the
 * authorization library's authentication context from the session id when none is set, and clears
 * it again in a finally block. processSelections resolves selection paths to RBAC path ids by
 * paging through the association store. processSelectionsForApplication instead reads primary keys
 * and app types straight from each selection's leaf node, and static helpers resolve path ids for
 * a set of keys and build the JSON arrays.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthContext
{
    private AuthorizationLib authorizationLib;

    private Association association;

    /**
     * True only when init set the authentication context itself, so reset clears a context this
     * instance created and leaves one set by a caller in place.
     */
    private Boolean isAuthResetRequired = false;

    /**
     * Session used by init to set the authentication context when none is present.
     */
    private String sessionId;

    /**
     * MessageFormat pattern that prefixes its argument with ^, so a base path root:0 becomes
     * ^root:0.
     */
    private static String PATTERY_FOR_QRY = "^{0}";

    private static String PROVIDER_ID = "providerNodeId";

    private static String PK_ID = "pk";
    private static String PARENT_PK_ID = "databaseGroupPk";

    private static String INSTANCE_PK_ID = "instancePk";

    /**
     * Filled in with String.format from a selection path to build the path whose permission is
     * checked for an app.type selection.
     */
    private static String PATTERN_ROOT_0_APP_0 = "root:0/app:0/%s";

    public static String RBAC_ID = "rbacPathId";

    public static String DATASTORE_KEY = "vds";
    public static final String APPINST = "appinst";
    public static final String APPDB = "appdb";
    public static final String APP_DATABASEGROUP = "appdbgroup";

    public static final String APP_ORACLE = "app.oracle";

    public static final String APP_SQL = "app.sql";

    public static final String APP_SITE_ID = "type";

    public static final String APP_TYPE = "app.type";

    public static final String SQL = "sql";

    public static final String ORACLE = "oracle";

    public static final String CONTAINER = "k8s";

    /**
     * Opening half of a one-element JSON filter array on pk; callers append the value and close it
     * with "}], so a path p yields [{"property":"pk","op":"REGEX","value":"p"}].
     */
    private static String FILTER_PATTERN = "[{\"property\":\"pk\",\"op\":\"REGEX\",\"value\":\"";
    /**
     * Same shape as FILTER_PATTERN but with an equality op, used to match ancestor paths exactly.
     */
    private static String EXACT_MATCH__PATTERN = "[{\"property\":\"pk\",\"op\":\"=\",\"value\":\"";

    private static final Logger logger = LoggerFactory.getLogger( AuthContext.class );

    /**
     * Page size for getRbacPathId; a page of exactly this many rows means another page may follow.
     */
    private static final int DATA_COUNT = 2000;

    /**
     * processSelections appends every selection it finds here and nothing in this class clears the
     * list, so repeated calls on one instance accumulate entries; processSelectionsForApplication
     * adds nothing.
     */
    private List<RbacPathSelection> userSelectionList = new ArrayList<>();

    /**
     * Output of the last process call, or null when that call threw or when
     * processSelectionsForApplication found only app-type permission.
     */
    private String result;

    public AuthContext( AuthorizationLib authorizationLib, String sessionId, Association association )
    {
        this.authorizationLib = authorizationLib;
        this.sessionId = sessionId;
        this.association = association;
    }

    /**
     * Must run before any authorizationLib query for the current user; it sets the context only
     * when none exists and records that it did.
     */
    private void init()
    {
        if ( !authorizationLib.isAuthenticationContextSet() )
        {
            authorizationLib.setAuthenticationContext( sessionId );
            isAuthResetRequired = true;
        }
    }

    /**
     * A second call does nothing because the flag is cleared after the first.
     */
    private void reset()
    {
        if ( isAuthResetRequired )
        {
            authorizationLib.resetAuthenticationContext();
            isAuthResetRequired = false;
        }
    }

    /**
     * Pages through RBAC path-to-id rows matching qryPattern, advancing skipCount by each page's
     * size. With 4,500 matches the calls return 2000, 2000 and 500 rows and the loop stops on the
     * short page; with exactly 4,000 a third call is needed to reach an empty or null page.
     */
    private List<PathToID> getRbacPathId( String qryPattern )
    {
        List<PathToID> results = new ArrayList<>();
        List<PathToID> resultsTemp = null;
        int skipCount = 0;
        int resultCount = 0;
        do
        {
            resultsTemp = (List<PathToID>) association.get( Association.ASSOCIATIONOBJECT.RBACPATHTOID, qryPattern, null, skipCount,
                                           DATA_COUNT );
            // A null page ends paging and returns the rows gathered so far, so the method never
            // returns null.
            if ( resultsTemp == null )
            {
                skipCount = 0;
                return results;
            }
            results.addAll( resultsTemp );
            resultCount = resultsTemp.size();
            skipCount += resultCount;

        }
        while ( resultCount == DATA_COUNT );
        return results;
    }

    /**
     * Order matters here. Ancestor paths go in first, then each selection in list order either
     * adds or removes its matches. So an exclude only removes ids added before it, and a later
     * include can add them back. Any failure is logged and an empty set is returned rather than
     * thrown.
     */
    private Set<Long> queryForRBACIdBasedOnSelection( String basePattern, List<RbacPathSelection> selectionLists,
                                                      boolean includeLimitedView )
    {
        Set<Long> rbacIds = new HashSet<>();
        String qryPattern = FILTER_PATTERN + basePattern + "\"}]";
        // The set dedupes ancestor paths shared by several selections so each is queried once.
        Set<String> includedHash = new HashSet<>();

        try
        {
            // For Limited Access.. since the limited access nodes don't have all
            // the properties..
            // if they are included always include them
            if ( includeLimitedView )
            {
                for ( RbacPathSelection pathSel : selectionLists )
                {
                    List<String> includePath = pathSel.getIncludedAncestorsPath();

                    for ( String path : includePath )
                    {
                        includedHash.add( path );
                    }

                }
                for ( String key : includedHash )
                {
                    // Ancestor paths are matched with equality, not as regexes.
                    qryPattern = EXACT_MATCH__PATTERN + key + "\"}]";
                    List<PathToID> results = getRbacPathId( qryPattern );
                    if ( results != null && !results.isEmpty() )
                    {
                        for ( PathToID result : results )
                        {
                            rbacIds.add( result.getPathID() );
                        }
                    }
                }
            }

            for ( RbacPathSelection pathSel : selectionLists )
            {
                // Each selection's own path is matched with REGEX, so one selection can match many
                // rows.
                qryPattern = FILTER_PATTERN + pathSel.getMatchingRBACPath() + "\"}]";
                List<PathToID> results = getRbacPathId( qryPattern );
                if ( results != null && !results.isEmpty() )
                {
                    if ( pathSel.isInclude() == true )
                    {
                        for ( PathToID result : results )
                        {
                            rbacIds.add( result.getPathID() );
                        }

                    }
                    else
                    {
                        // Removes ids already in the set, including ancestor ids added above.
                        for ( PathToID result : results )
                        {
                            rbacIds.remove( result.getPathID() );
                        }

                    }
                }
            }
        }
        catch ( Exception e )
        {
            logger.info( " Failed to get rbac ids ", e );
            // Clearing makes a failure yield no ids at all instead of a set with only some
            // includes and excludes applied.
            rbacIds.clear();
        }

        return rbacIds;
    }

    /**
     * Joins the patterns with commas into one REGEX value, so ["a","b"] gives the value "a,b", and
     * collects every matching path id. On failure it logs and returns the set as it stands,
     * without clearing it.
     */
    private Set<Long> queryForRBACIdBasedOnSelection( List<String> searchPattern )
    {
        Set<Long> rbacIds = new HashSet<>();
        StringBuffer stBuffer = new StringBuffer();
        for ( int i = 0; i < searchPattern.size(); i++ )
        {
            if ( i > 0 )
            {
                stBuffer.append( "," );
            }
            stBuffer.append( searchPattern.get( i ) );
        }

        String qryPattern = FILTER_PATTERN + stBuffer.toString() + "\"}]";

        try
        {
            List<PathToID> results = getRbacPathId( qryPattern );
            for ( PathToID result : results )
            {
                rbacIds.add( result.getPathID() );
            }

        }
        catch ( Exception e )
        {
            logger.info( " Failed to get rbac ids ", e );
        }

        return rbacIds;
    }

    /**
     * Asks the authorization library for the current user's selection strings under permission and
     * rbacPattern, and wraps each with basePath; this relies on the context set by init. A null or
     * empty answer gives an immutable empty list, which callers only test with isEmpty.
     */
    private List<RbacPathSelection> getSelectionsForBasePath( String basePath, String permission, String rbacPattern )
    {
        List<String> rbacSelections = authorizationLib.getRbacSelectionsForCurrentUser( permission, rbacPattern );
        if ( rbacSelections == null || rbacSelections.isEmpty() )
        {
            return Collections.emptyList();
        }
        List<RbacPathSelection> selectionLists = new ArrayList<>();

        for ( String rbacSel : rbacSelections )
        {
            selectionLists.add( new RbacPathSelection( basePath, rbacSel ) );
        }
        return selectionLists;
    }

    /**
     * Adds each resolved id to the rbacPathId list, which must already exist in selectedObjects,
     * or get returns null and add throws.
     */
    private void queryBasedOnSelectionList( String basePath, Map<String, List<Long>> selectedObjects,
                                            List<RbacPathSelection> selectionLists, boolean includeLimitedView )
    {

        String basePattern = MessageFormat.format( PATTERY_FOR_QRY, basePath );

        Set<Long> ids = queryForRBACIdBasedOnSelection( basePattern, selectionLists, includeLimitedView );
        for ( Long id : ids )
        {
            selectedObjects.get( RBAC_ID ).add( id );
        }
    }

    /**
     * Keeps only non-empty lists as IN filters. If every list is empty the user may see nothing,
     * so an authorization exception is thrown instead of returning an empty filter.
     */
    private String populateSelectionResult( Map<String, List<Long>> selections )
    {
        Map<String, List> filterCriteria = new HashMap<>();

        boolean bHasData = false;

        for ( String key : selections.keySet() )
        {
            List<Long> selectionList = selections.get( key );
            if ( selectionList == null || selectionList.isEmpty() )
            {
                continue;
            }

            filterCriteria.put( key, selectionList );
            bHasData = true;
        }

        if ( !bHasData )
        {
            throw new XSBAuthorizationException( " User does not have permisson to VMware Resources" );
        }

        return generateJsonArray( filterCriteria );

    }

    /**
     * The flag is passed on as bInst, which decides whether instance and database-group keys all
     * go to pk or to their own keys.
     */
    public void processSelectionsForApplication( Map<String, String> basePaths, String permission,
                                                 boolean bSupportLimitedView )
    {
        // Cleared first so a failed call does not leave the previous result readable.
        setResult( null );

        try
        {
            // init runs inside the try, so reset always follows, even when init or the query
            // throws.
            init();

            setResult( getMatchingSelectionForApplication( basePaths, permission, bSupportLimitedView ) );
        }
        finally
        {
            reset();
        }
    }

    /**
     * The result is a JSON IN filter on rbacPathId; the flag also counts the exact ancestor paths
     * of each selection.
     */
    public void processSelections( Map<String, String> basePaths, String permission, boolean bSupportLimitedView )
    {
        setResult( null );

        try
        {
            init();
            setResult( getMatchingSelections( basePaths, permission, bSupportLimitedView ) );
        }
        finally
        {
            reset();
        }
    }

    /**
     * Each base path key is paired with the rbac pattern stored as its value.
     */
    private String getMatchingSelections( Map<String, String> basePaths, String permission,
                                          boolean bSupportLimitedView )
    {
        Map<String, List<Long>> selections = new HashMap<>();

        selections.put( PROVIDER_ID, new ArrayList<>() );
        selections.put( RBAC_ID, new ArrayList<>() );

        if ( basePaths != null && !basePaths.isEmpty() )
        {
            for ( String basePath : basePaths.keySet() )
            {
                List<RbacPathSelection> selectionLists = getSelectionsForBasePath( basePath, permission,
                                                                                   basePaths.get( basePath ) );
                if ( !selectionLists.isEmpty() )
                {
                    // Recorded before the id query runs, so selections are kept even when no ids
                    // come back.
                    userSelectionList.addAll( selectionLists );
                    queryBasedOnSelectionList( basePath, selections, selectionLists, bSupportLimitedView );
                }
            }
        }

        return populateSelectionResult( selections );

    }

    /**
     * True for a leaf key app.type whose value is sql, oracle or k8s, all compared ignoring case;
     * a null key or value gives false. Callers must check getLeafNode for null first.
     */
    private boolean isSQLorOracle( RbacPathSelection sel )
    {
        String key = sel.getLeafNode().getKey();
        String value = sel.getLeafNode().getValue();

        if ( value == null || key == null )
        {
            return false;
        }

        if ( APP_TYPE.equalsIgnoreCase( key ) && ( SQL.equalsIgnoreCase( value ) || ORACLE.equalsIgnoreCase( value )
                || CONTAINER.equalsIgnoreCase( value ) ) )
        {
            return true;
        }

        return false;
    }

    /**
     * Builds filters from each selection's leaf key and value rather than from path ids. With
     * bInst true, instance, database-group and database selections all become pk values; with it
     * false, instances go to instancePk, groups to databaseGroupPk and databases to pk.
     */
    private String getMatchingSelectionForApplication( Map<String, String> basePaths, String permission, boolean bInst )
    {
        Map<String, List> selections = new HashMap<>();

        selections.put( PK_ID, new ArrayList<>() );
        selections.put( PARENT_PK_ID, new ArrayList<>() );

        selections.put( INSTANCE_PK_ID, new ArrayList<>() );

        selections.put( APP_SITE_ID, new ArrayList<>() );

        boolean hasData = false;
        boolean hasAppType = false;

        if ( basePaths != null && !basePaths.isEmpty() )
        {
            for ( String basePath : basePaths.keySet() )
            {
                List<RbacPathSelection> selectionLists = getSelectionsForBasePath( basePath, permission,
                                                                                   basePaths.get( basePath ) );
                if ( !selectionLists.isEmpty() )
                {
                    for ( RbacPathSelection sel : selectionLists )
                    {
                        // Selections without a leaf node are skipped entirely, including the
                        // app-type check.
                        if ( sel.getLeafNode() == null )
                        {
                            continue;
                        }
                        // check to see if we are allow to see all app types...
                        if ( APP_TYPE.equals( sel.getLeafNode().getKey() )
                                && authorizationLib.hasPermission( String.format( PATTERN_ROOT_0_APP_0,
                                                                                  sel.getSelPath() ), permission ) )
                        {
                            hasAppType = true;
                        }

                        if ( APPINST.equals( sel.getLeafNode().getKey() )
                                || APP_DATABASEGROUP.equals( sel.getLeafNode().getKey() ) )
                        {
                            if ( bInst )
                            {
                                selections.get( PK_ID ).add( sel.getLeafNode().getValue() );

                            }
                            else
                            {
                                if ( APPINST.equals( sel.getLeafNode().getKey() ) )
                                {
                                    selections.get( INSTANCE_PK_ID ).add( sel.getLeafNode().getValue() );
                                }
                                else
                                {
                                    selections.get( PARENT_PK_ID ).add( sel.getLeafNode().getValue() );
                                }
                            }
                            hasData = true;
                            continue;
                        }

                        if ( APPDB.equals( sel.getLeafNode().getKey() ) )
                        {
                            if ( bInst )
                            {
                                // The pk comes from the object just above the leaf, so the path
                                // needs at least two selection objects; for objects A, B, C it
                                // takes B's value.
                                List<RbacPathSelection.SelectionObject> selectionObjList = sel.getSelectionObjects();
                                selections.get( PK_ID )
                                          .add( selectionObjList.get( selectionObjList.size() - 2 ).getValue() );
                            }
                            else
                            {
                                selections.get( PK_ID ).add( sel.getLeafNode().getValue() );
                            }
                            hasData = true;
                            continue;
                        }

                        if ( isSQLorOracle( sel ) )
                        {
                            hasData = true;
                            selections.get( APP_SITE_ID ).add( sel.getLeafNode().getValue() );
                        }

                    }
                }
            }
        }

        if ( !hasData )
        {
            // A user with app-type permission but no narrower selection gets a null result rather
            // than an exception.
            if ( hasAppType )
            {
                return null;
            }
            throw new XSBAuthorizationException( " User does not have permisson to  Resources" );
        }

        // Empty lists are dropped so no IN filter with an empty value is emitted, and any pk or
        // databaseGroupPk value also drops the type filter; pk=[x] with type=[sql] produces only
        // the pk filter.
        if ( selections.get( INSTANCE_PK_ID ).isEmpty() )
        {
            selections.remove( INSTANCE_PK_ID );
        }

        if ( selections.get( PK_ID ).isEmpty() )
        {
            selections.remove( PK_ID );

        }
        else
        {
            // for application pk queries lets not filter for site
            selections.remove( APP_SITE_ID );
        }

        if ( selections.get( PARENT_PK_ID ).isEmpty() )
        {
            selections.remove( PARENT_PK_ID );

        }
        else
        {
            // for application pk queries lets not filter for site
            selections.remove( APP_SITE_ID );
        }

        // The null check is needed because a branch above may already have removed type.
        if ( selections.get( APP_SITE_ID ) != null && selections.get( APP_SITE_ID ).isEmpty() )
        {
            selections.remove( APP_SITE_ID );
        }

        return generateJsonArray( selections );

    }

    /**
     * Collects path ids for rows whose selKey is in selections, reading the iterator in batches of
     * 100 until a batch is null or shorter. With includeParent it also parses each row's primary
     * key for ancestor keys and adds the ids of rows whose childPk is one of them, through a
     * second call that does not go deeper.
     */
    public static Set<Long> getIDMatchingPattern( Association assoc, Set<String> selections, String selKey,
                                                  boolean includeParent )
    {
        QueryIterator iterator = null;
        Set<Long> result = new HashSet<>();
        Map<String, List> criteria = new HashMap<>();

        List<String> selList = new ArrayList<String>( selections );

        criteria.put( selKey, selList );

        String output = generateJsonArray( criteria );

        Set<String> pkToMap = new HashSet<String>();

        try
        {
            iterator = assoc.getIterator( Association.ASSOCIATIONOBJECT.RBACPATHTOID, output, null );

            List<PathToID> assocObjects;

            boolean bhasData = true;
            int dataCount = 100;

            if ( iterator != null)
            {

                while ( bhasData )
                {
                    bhasData = false;
                    assocObjects = (List<PathToID>) iterator.nextAsList( dataCount );
                    if ( assocObjects != null )
                    {

                        if ( includeParent )
                        {
                            for ( PathToID assocObject : assocObjects )
                            {
                                result.add( assocObject.getPathID() );
                                // A key that fails to parse loses only its ancestors; its own path
                                // id was already added.
                                try
                                {
                                    String[] tokens = assocObject.getPrimaryKey()
                                                                 .split( RbacPathSelection.PATH_SEPARATOR_REPLACE );
                                    String path = "";
                                    // Skips the first and last path segments, so for segments s0
                                    // to s3 only s1 and s2 contribute the part after the key-value
                                    // separator.
                                    for ( int i = 1; i < tokens.length - 1; i++ )
                                    {
                                        path = tokens[i].split( RbacPathSelection.KEYVALUE_SEPARATOR )[1];
                                        pkToMap.add( path );
                                    }

                                }
                                catch ( Exception e )
                                {
                                }

                            }
                        }
                        else
                        {
                            for ( PathToID assocObject : assocObjects )
                            {
                                result.add( assocObject.getPathID() );

                            }
                        }

                        // A full batch of 100 means more rows may follow; a shorter one ends the
                        // loop.
                        bhasData = assocObjects.size() == dataCount;
                    }

                }
            }
        }
        finally
        {
            // Closed in finally so the iterator is released even when reading throws.
            if ( iterator != null )
            {
                iterator.close();
            }
        }

        if ( !pkToMap.isEmpty() )
        {
            // includeParent is false here, which keeps the lookup to one level.
            Set<Long> parentIds = getIDMatchingPattern( assoc, pkToMap, "childPk", false );
            result.addAll( parentIds );
        }

        return result;
    }

    /**
     * Builds one object per key in the map's iteration order, so {pk=[5]} gives
     * [{"property":"pk","op":"IN","value":[5]}] and an empty map gives [].
     */
    public static String generateJsonArray( Map<String, List> criteria )
    {
        JSONArray array = new JSONArray();
        for ( String key : criteria.keySet() )
        {
            List value = criteria.get( key );
            JSONObject jObject = new JSONObject();
            jObject.put( "property", key );
            jObject.put( "op", "IN" );
            jObject.put( "value", value );

            array.add( jObject );
        }

        return array.toString();
    }

    /**
     * Returns the field itself, so changes made by the caller show up in this instance.
     */
    public List<RbacPathSelection> getUserSelectionList()
    {
        return userSelectionList;
    }

    public String getResult()
    {
        return result;
    }

    private void setResult( String result )
    {
        this.result = result;
    }
}
