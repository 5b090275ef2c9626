/*
 * Builds ONTAP file requests (stat, read, directory listing, create and delete directory) and
 * sends each through the shared session, turning replies into NetappFile objects. Each public
 * method first joins volume, snapshot and path into one path with genPath, which also records the
 * caller's raw path in inPath. On a cluster session it then selects the vserver on the session
 * before the call. Listing takes two routes: cluster sessions make one paged iter call that
 * returns a next-tag, while the others open an iteration, fetch records and close the iteration
 * once a fetch returns zero records. The fields sessionToken, lastCount and inPath carry state
 * from one call to the next.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidOutputException;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;
import com.melrotra.dp.xsb.netappprovider.type.NetappFiles;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import netapp.manage.NaElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetappFileImpl {
    private static final Logger logger = LoggerFactory.getLogger(NetappProviderImpl.class);
    private NetappSessionImpl session = null;
    /**
     * Iteration tag. In 7-mode it holds the tag from iter-start or the caller's tag, and it
     * becomes null after iter-end. In C-mode it holds the reply's next-tag, or null when there is
     * none.
     */
    private String sessionToken;
    /**
     * Record count from the most recent iter-next reply. It is -1 until the first fetch.
     */
    private int    lastCount;
    /**
     * Caller's path argument as passed, with null stored as an empty string. It is set by genPath
     * and becomes the parent path of stat and list results, so genPath must run before those
     * calls.
     */
    private String inPath;


    public NetappFileImpl(NetappSession session) {
        // The cast requires a NetappSessionImpl. Any other NetappSession implementation fails here
        // with a ClassCastException.
        this.session = (NetappSessionImpl) session;
        this.lastCount = -1;
    }

    /**
     * Stamps the session's host name onto a result. Only listing results get it, because
     * statFileImpl does not call this.
     */
    private void setDTOBase( NetappFile dto){
        dto.setHost(this.session.getHostName());
    }
 
    /**
     * True only when the last iter-next returned at least one record. The initial value of -1
     * gives false.
     */
    private boolean hasNext() {
        return lastCount > 0;
    }

    /**
     * Example: volume "vol1", snapshot "s1" and path "dir/a" give "/vol/vol1/.snapshot/s1/dir/a".
     * With an empty volume and snapshot, path "x" gives just "x", and all three null give "". The
     * method also overwrites inPath.
     */
    private String genPath(String volumeName, String snapshotName, String path ) {
        String filePath="";
        inPath = path==null?"":path;
        if (volumeName != null && !volumeName.isEmpty())
            filePath = "/vol/" + volumeName + "/";
        if (snapshotName != null && !snapshotName.isEmpty())
            filePath = filePath + ".snapshot/" + snapshotName + "/";
        if (path != null && !path.isEmpty())
            filePath = filePath + path;
        return filePath;
    }

    /**
     * Sends file-get-file-info and unmarshals the XML text of the file-info child. The file's
     * parent path and name both come from inPath rather than from the reply.
     */
    private NetappFile statFileImpl(String fullPath ) {
        NaElement cmd = new NaElement("file-get-file-info");
        cmd.addNewChild("path", fullPath);
        
        NaElement results = this.session.callAPI(cmd);
        if (results == null)
            throw new NetappInvalidOutputException();
        NaElement fileInfo = results.getChildByName("file-info");
        if( fileInfo == null)
            throw new NetappInvalidOutputException();
        
        NetappFile file = XmlUtility.unmarshal(NetappFile.class, fileInfo.toString());
        file.setParentPath(this.inPath);
        file.setNameFromPath( this.inPath );
        return file;
    }
    
    /* Stat a file
     *   vserver: vserver, 
     *   volume: volume name
     *   snapshot: snapshot name
     *   path: path in this volume or snapshot
     */
    public NetappFile  statFile(String vserverName, String volumeName, String snapshotName, String path ) {
        String filePath =  this.genPath(volumeName, snapshotName, path );

        // The vserver is switched only on cluster sessions, so vserverName is ignored on 7-mode.
        if(this.session.isCluster()) {
            this.session.setVserver(vserverName);
        }
        return this.statFileImpl(filePath);
    }

    /**
     * Offset and length are sent as decimal strings. The length element in the reply must be
     * present, but the returned bytes come only from decoding the data element.
     */
    private byte[] readFileImpl(String fullPath, long offset, long length ) {
        NaElement cmd = new NaElement("file-read-file");
        cmd.addNewChild("path", fullPath);
        cmd.addNewChild("length", Long.toString(length));
        cmd.addNewChild("offset", Long.toString( offset));

        NaElement results = this.session.callAPI(cmd);
        if (results == null)
            throw new NetappInvalidOutputException();
        NaElement lengthElement = results.getChildByName("length");
        if( lengthElement == null)
            throw new NetappInvalidOutputException();
        NaElement dataElement = results.getChildByName("data");
        if( dataElement == null)
            throw new NetappInvalidOutputException();
        // The data element carries hex text with two digits per byte, so 6 hex characters decode
        // to 3 bytes.
        return DatatypeConverter.parseHexBinary(dataElement.getContent());
    }


    /* Read file return bytes, if the path is a directory, return null
     *   vserver: vserver, 
     *   volume: volume name
     *   snapshot: snapshot name
     *   path: path in this volume or snapshot
     */
    public byte[] readFile(String vserverName, String volumeName, String snapshotName, String path,  long offset, long length ) {
        String filePath =  this.genPath(volumeName, snapshotName, path );

        if(this.session.isCluster())
            this.session.setVserver(vserverName);
        // Stats the path first so that a directory returns null without sending a read request, at
        // the cost of one extra API call.
        NetappFile fileStat = this.statFileImpl(filePath);
        if( fileStat.isDirectory()) return null;

        return this.readFileImpl(filePath, offset,  length);
    }

    /* List file dirs for 7 mode
     *   fullPath: full path of the directory
     *   tag: iteration tag from a previous call, or empty to start a new iteration
     *   count: max number of files to return
     */

    NetappFiles listFiles7ModeImpl(String fullPath, String tag, int count  ) {

        // MessageFormat formats the count with locale grouping, so 1000 appears as "1,000" in the
        // log.
        logger.debug( MessageFormat.format( "Enumerating contents of dir({0}) ,maxCount ({1})", fullPath, count ));

        // A non-empty tag resumes an iteration already open on the filer. Otherwise a new
        // iteration is started and its tag replaces sessionToken.
        if( tag != null && !tag.isEmpty() ) {
            this.sessionToken = tag;
        }
        else{
            startIteration(fullPath);
        }

        List<NetappFile> fileList = next7mode(fullPath, count);
        NetappFiles tmpNetappFiles = new NetappFiles();
        // After the final page next7mode has closed the iteration and cleared sessionToken, so the
        // returned tag is null. A non-null tag means the caller should call again with it.
        tmpNetappFiles.setTag( this.sessionToken);
        tmpNetappFiles.setFiles(fileList);

        return tmpNetappFiles;
    }

    /* startIteration
     *     fullPath: path to list
     */
    private void startIteration(String fullPath) {
        // Opens a directory iteration for fullPath and stores the tag from the reply, which every
        // later iter-next and iter-end call must send.
        NaElement cmd = new NaElement("file-list-directory-iter-start");
        cmd.addNewChild("path", fullPath);

        NaElement results = this.session.callAPI(cmd);
        if (results == null)
            throw new NetappInvalidOutputException();
        NaElement tag = results.getChildByName("tag");
        if( tag == null)
            throw new NetappInvalidOutputException();
        this.sessionToken = tag.getContent(); 

        logger.debug( MessageFormat.format( "File iteration session({0}) initalized" , this.sessionToken ));
    }

    /* endIteration
     *     sessionToken: token assigned from ontap 
     */
    private void endIteration() {
        // Closes the iteration named by sessionToken and then clears it.
        NaElement cmd = new NaElement("file-list-directory-iter-end");
        cmd.addNewChild("tag", this.sessionToken);

        NaElement results = this.session.callAPI(cmd);
        if (results == null)
            throw new NetappInvalidOutputException();

        logger.debug( MessageFormat.format( "File iteration session({0}) terminated" , this.sessionToken ));
        this.sessionToken = null;
    }

    /* Next
     *     sessionToken: token assigned from ontap 
     *     maxCount: max number of files to return
     */
    private List<NetappFile> next7mode(String fullPath, int maxCount ) {
        // Fetches up to maxCount entries for the current tag and records the returned count in
        // lastCount.
        List<NetappFile> fileList = new ArrayList<NetappFile>();

        NaElement cmd = new NaElement("file-list-directory-iter-next");
        cmd.addNewChild("tag", this.sessionToken);
        cmd.addNewChild("maximum", Integer.toString(maxCount) );

        NaElement results = this.session.callAPI(cmd);
        if (results == null)
            throw new NetappInvalidOutputException();
        logger.debug( MessageFormat.format( "File iteration session({0}) next" , this.sessionToken ));

        NaElement records = results.getChildByName("records");
        if( records == null)
            throw new NetappInvalidOutputException();
        // A records value that is not an integer throws NumberFormatException.
        lastCount = Integer.parseInt(records.getContent());
        logger.trace( MessageFormat.format( "File iteration session({0}) next count({1})" , this.sessionToken,  String.valueOf(lastCount) ));

        // With records above zero the iteration stays open for the next call. Only a count of zero
        // reaches endIteration.
        if( lastCount > 0 ) {
            NaElement files  = results.getChildByName("files");
            if( files == null)
                throw new NetappInvalidOutputException();

            for(Object obj: files.getChildren() ) {
                NaElement node = (NaElement)obj;
                // Children other than file-info are skipped, so fileList can hold fewer entries
                // than records.
                if( !node.getName().equals("file-info")) continue;
                NetappFile file = XmlUtility.unmarshal(NetappFile.class, node.toString());
                file.setParentPathWithDir(this.inPath);
                this.setDTOBase(file);
                fileList.add(file);
            }
            return fileList;
        }

        // no more records: close the iteration session
        endIteration();
        return fileList;
    }

    //Cmode
    private NetappFiles listFilesCModeImpl(String fullPath, String tag, int maxCount ) {
        // C-mode lists one page per call with no open and close steps. The tag, when given,
        // continues a previous listing, and the reply's next-tag becomes the tag for the following
        // page.
        List<NetappFile> fileList = new ArrayList<NetappFile>();

        NaElement cmd = new NaElement("file-list-directory-iter");
        cmd.addNewChild("path", fullPath);
        cmd.addNewChild("max-records", Integer.toString(maxCount) );
        if( tag != null && !tag.isEmpty()){
            cmd.addNewChild("tag", tag);
        }

        NaElement results = this.session.callAPI(cmd);
        if (results == null)
            throw new NetappInvalidOutputException();
        NaElement files  = results.getChildByName("attributes-list");
        if( files == null)
            throw new NetappInvalidOutputException();

        //store the next-tag
        this.sessionToken = null;
        NaElement nextTag = results.getChildByName("next-tag");
        if( nextTag != null && nextTag.getName().equals("next-tag")) {
            this.sessionToken = nextTag.getContent();
        }

        for(Object obj: files.getChildren() ) {
            NaElement node = (NaElement)obj;
            if( !node.getName().equals("file-info")) continue;
            NetappFile file = XmlUtility.unmarshal(NetappFile.class, node.toString());
            file.setParentPathWithDir(this.inPath);
            this.setDTOBase(file);
            fileList.add(file);
        }

        NetappFiles tmpNetappFiles = new NetappFiles();
        tmpNetappFiles.setTag( this.sessionToken);
        tmpNetappFiles.setFiles(fileList);

        return tmpNetappFiles;
    }


    /* List file dirs
     *   vserver: vserver, 
     *   volume: volume name
     *   snapshot: snapshot name to list
     *   path: path in this volume or snapshot
     *   tag: tag returned by a previous call, to continue the listing
     *   fileCount: max number of files to return
     */
    public NetappFiles  listFiles(String vserverName, String volumeName, String snapshotName, String path, String tag, int fileCount ) {
        String filePath =  this.genPath(volumeName, snapshotName, path );

        // Cluster sessions use the tag-per-page C-mode call. Other sessions use the open, fetch
        // and close 7-mode sequence.
        if(this.session.isCluster()) {
            this.session.setVserver(vserverName);
            return this.listFilesCModeImpl(filePath, tag, fileCount);
        }
        else {
            return this.listFiles7ModeImpl(filePath, tag, fileCount);
        }
    }

    /* create directory  
     *   vserver: vserver, 
     *   volume: volume name
     *   snapshot: not used
     *   path: path in this volume
     *   perm: permission mode
     */
    public void createDirectory(String vserverName, String volumeName, String snapshotName, String path, String perm ) {
        // The snapshot argument is replaced with null, so the path always falls under the live
        // volume and never under .snapshot. The perm string is sent as given.
        String filePath =  this.genPath(volumeName, null, path );

        if(this.session.isCluster())
            this.session.setVserver(vserverName);

        NaElement cmd = new NaElement("file-create-directory");
        cmd.addNewChild("path", filePath);
        cmd.addNewChild("perm", perm);

        NaElement results= this.session.callAPI(cmd);

        if(results == null) throw new NetappInvalidOutputException();
    }

    /**
     * Deletes the directory at the volume path built from volumeName and path. As with
     * createDirectory, snapshotName is not used, and a null reply throws
     * NetappInvalidOutputException.
     */
    public void deleteDirectory(String vserverName, String volumeName, String snapshotName, String path ) {
        String filePath =  this.genPath(volumeName, null, path );

        if(this.session.isCluster())
            this.session.setVserver(vserverName);

        NaElement cmd = new NaElement("file-delete-directory");
        cmd.addNewChild("path", filePath);

        NaElement results= this.session.callAPI(cmd);

        if(results == null) throw new NetappInvalidOutputException();
    }
}
