/*
 * Reads, lists, creates and deletes directories on a remote Windows host over WS-Management, using
 * the connection held by the given HypervClient. Lookups and deletes address a WMI Win32_Directory
 * instance by its Name key, which is the full path. Listing enumerates the Win32_Subdirectory
 * association from that directory, and creating runs md through Win32_Process.Create. Every
 * fetched instance is converted by buildWindirectory into a WmiWin32Directory. A failed get or a
 * non-zero WMI return value becomes the matching Win32 exception built by HypervProviderUtils.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.hypervprovider.exception.Win32CreateFolderException;
import com.melrotra.dp.xsb.hypervprovider.exception.Win32DeleteFolderException;
import com.melrotra.dp.xsb.hypervprovider.exception.Win32DirectoryNotFoundException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.WmiWin32Directory;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;
import intel.management.wsman.WsmanException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderProvider {
	
    /**
     * Base resource URI for classes in the WMI root/cimv2 namespace; each call appends either a
     * class name or the wildcard used for association enumeration.
     */
    private static String schema = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/CIMV2/";

    private static final Logger logger = LoggerFactory.getLogger(FolderProvider.class);	
    
    
    /**
     * Returns the immediate child directories of path, one WmiWin32Directory per enumerated
     * instance, in the order the service returns them; a directory with no children yields an
     * empty list.
     */
    public List<WmiWin32Directory> getSubFolders(HypervClient vClient,String path)
    {
    	List<WmiWin32Directory> dirList = new ArrayList<WmiWin32Directory>();
    	
    	WsmanConnection connection = (WsmanConnection) vClient.getConnection();
    	// get Win32_Directory objects
        ManagedReference dirRef = connection.newReference(schema + "Win32_Directory");
        
        // get associated Win32_Subdirectory objects
        ManagedReference ref = connection.newReference(schema + "*");
        
        // The AssociatedInstances filter asks for instances linked to dirRef through
        // Win32_Subdirectory in which they play the PartComponent (child) role, so the directory's
        // own parent, which sits in the GroupComponent role, is not returned; the enumeration
        // targets the wildcard URI because the filter, not the resource class, selects the
        // results.
        ManagedInstance assocInst = connection.newInstance("AssociatedInstances");
        
        // Name is the key of Win32_Directory and holds the full path, for example C:\VMs, so this
        // selector pins the source directory of the association.
        dirRef.addSelector("Name", path);
        
        assocInst.setProperty("Object", dirRef);
        assocInst.setProperty("AssociationClassName", "Win32_Subdirectory");
        assocInst.setProperty("ResultRole", "PartComponent");
        
		// Each pulled instance is converted before the next one is requested, so the list fills in
		// enumeration order until hasNext reports nothing left.
		WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate(ref, assocInst, null);
		while(wsEnum.hasNext())
		{
			ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(wsEnum);
			
			WmiWin32Directory dir = buildWindirectory(inst);
			
			dirList.add(dir);
		}            
    	return dirList;
    }
    
    
    /**
     * Fetches the single Win32_Directory whose Name equals path with a WS-Management Get and
     * converts it; any WsmanException from the Get, whatever its cause, is reported as
     * Win32DirectoryNotFoundException carrying path.
     */
    public WmiWin32Directory getFolder(HypervClient vClient,String path)
    {    	
    	WsmanConnection connection = (WsmanConnection) vClient.getConnection();
    	// get Win32_Directory object
        ManagedReference dirRef = connection.newReference(schema + "Win32_Directory");
        
        dirRef.addSelector("Name", path);
        
        try{
	        ManagedInstance inst = dirRef.get();	        
			return buildWindirectory(inst);
        }
        catch(WsmanException e)
        {
        	e.printStackTrace();  
        	throw HypervProviderUtils.createHypervException(Win32DirectoryNotFoundException.class, path);
        }
    }
    
    
    
    /**
     * Creates the directory at path by starting cmd.exe on the remote host through the Create
     * method of Win32_Process.
     */
    public void createFolder(HypervClient vClient, String path)
	{
    	// call create folder with cmd.exe /c md 

    	WsmanConnection connection = (WsmanConnection) vClient.getConnection();        
        ManagedReference ref = connection.newReference(schema + "Win32_Process");
        
        // quote the path so spaces and shell metacharacters stay part of the folder name;
        // each percent sign is placed between quotes so cmd.exe never reads it as a variable reference
        String quotedPath = "\"" + String.valueOf(path).replace("\"", "").replace("%", "\"%\"") + "\"";
        // Embedded double quotes are dropped so the wrapping pair stays balanced; for a path C:\a
        // "b"%x the argument becomes "C:\a b"%"x".
        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(ref, "Create");
        // /v:off turns off delayed expansion so exclamation marks in the path are taken literally,
        // and /c makes cmd.exe exit once md has run.
        HypervProviderUtils.wsmanAddProperty(input, "CommandLine", "cmd.exe /v:off /c md " + quotedPath);
        ManagedInstance output = HypervProviderUtils.wsmanInvoke(ref, input);
        // ReturnValue is the Win32_Process.Create status, where 0 means the process was started;
        // any other value raises Win32CreateFolderException carrying the original, unquoted path.
        int retVal = HypervProviderUtils.getHypervIntProperty(output, "ReturnValue");
        
        if (retVal != 0)
        {
        	throw HypervProviderUtils.createHypervException(Win32CreateFolderException.class, path);
        }
	}
    
    /**
     * Deletes the directory named by path by invoking Delete on its Win32_Directory instance; a
     * non-zero ReturnValue raises Win32DeleteFolderException carrying path.
     */
    public void deleteFolder(HypervClient vClient, String path) {
        WsmanConnection connection = (WsmanConnection) vClient.getConnection();

        ManagedReference ref = connection.newReference(schema + "Win32_Directory");
        ref.addSelector("Name", path);

        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(ref, "Delete");
        ManagedInstance output = HypervProviderUtils.wsmanInvoke(ref, input);
        
        int ret = HypervProviderUtils.getHypervIntProperty(output, "ReturnValue");
        
        if (ret != 0) {

            throw HypervProviderUtils.createHypervException(Win32DeleteFolderException.class, path);
        }

    }
    
    
    
    /**
     * Copies the WMI properties of one Win32_Directory instance into a new WmiWin32Directory,
     * using the typed helpers for int, long, boolean and string values.
     */
    private WmiWin32Directory buildWindirectory(ManagedInstance inst) {    
    	WmiWin32Directory dir = new WmiWin32Directory();
		
    	dir.setAccessMask(HypervProviderUtils.getHypervIntProperty(inst, "AccessMask"));
    	dir.setArchive(HypervProviderUtils.getHypervBooleanProperty(inst, "Archive"));
    	dir.setCaption(HypervProviderUtils.getHypervStringProperty(inst, "Caption"));
    	dir.setCompressed(HypervProviderUtils.getHypervBooleanProperty(inst, "Compressed"));
    	dir.setCompressionMethod(HypervProviderUtils.getHypervStringProperty(inst, "CompressionMethod"));
    	dir.setCreationClassName(HypervProviderUtils.getHypervStringProperty(inst, "CreationClassName"));
    	// CreationDate, LastAccessed and LastModified are read as nested instances, and their
    	// element text, the CIM datetime string, is stored as is; InstallDate is instead read with
    	// the plain string helper.
    	Object prop = HypervProviderUtils.getHypervProperty(inst, "CreationDate");
    	ManagedInstance dataInst = (ManagedInstance) prop;
    	dir.setCreationDate(dataInst.getText());
    	dir.setCsCreationClassName(HypervProviderUtils.getHypervStringProperty(inst, "CSCreationClassName"));
    	dir.setCsName(HypervProviderUtils.getHypervStringProperty(inst, "CSName"));
    	dir.setDescription(HypervProviderUtils.getHypervStringProperty(inst, "Description"));
    	dir.setDrive(HypervProviderUtils.getHypervStringProperty(inst, "Drive"));
    	dir.setEightDotThreeFileName(HypervProviderUtils.getHypervStringProperty(inst, "EightDotThreeFileName"));
    	dir.setEncrypted(HypervProviderUtils.getHypervBooleanProperty(inst, "Encrypted"));
    	dir.setEncryptionMethod(HypervProviderUtils.getHypervStringProperty(inst, "EncryptionMethod"));
    	dir.setExtension(HypervProviderUtils.getHypervStringProperty(inst, "Extension"));
    	dir.setFileName(HypervProviderUtils.getHypervStringProperty(inst, "FileName"));
    	dir.setFileSize(HypervProviderUtils.getHypervLongProperty(inst, "FileSize"));
    	dir.setFileType(HypervProviderUtils.getHypervStringProperty(inst, "FileType"));
    	dir.setFsCreationClassName(HypervProviderUtils.getHypervStringProperty(inst, "FSCreationClassName"));
    	dir.setFsName(HypervProviderUtils.getHypervStringProperty(inst, "FSName"));
    	dir.setHidden(HypervProviderUtils.getHypervBooleanProperty(inst, "Hidden"));
    	dir.setInstallDate(HypervProviderUtils.getHypervStringProperty(inst, "InstallDate"));
    	dir.setInUseCount(HypervProviderUtils.getHypervLongProperty(inst, "InUseCount"));
    	
    	prop = HypervProviderUtils.getHypervProperty(inst, "LastAccessed");
    	dataInst = (ManagedInstance) prop;
    	dir.setLastAccessed(dataInst.getText());
    	prop = HypervProviderUtils.getHypervProperty(inst, "LastModified");
    	dataInst = (ManagedInstance) prop;
    	dir.setLastModified(dataInst.getText());
    	dir.setName(HypervProviderUtils.getHypervStringProperty(inst, "Name"));
    	dir.setPath(HypervProviderUtils.getHypervStringProperty(inst, "Path"));
    	dir.setReadable(HypervProviderUtils.getHypervBooleanProperty(inst, "Readable"));
    	dir.setStatus(HypervProviderUtils.getHypervStringProperty(inst, "Status"));
    	dir.setSystem(HypervProviderUtils.getHypervBooleanProperty(inst, "System"));
    	dir.setWriteable(HypervProviderUtils.getHypervBooleanProperty(inst, "Writeable"));
    	
		return dir;
    }
}
