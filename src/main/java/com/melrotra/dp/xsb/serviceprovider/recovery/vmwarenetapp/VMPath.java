/*
 * Builds a typed node list from a slash-separated path and a parallel slash-separated type string.
 * It then answers two queries over that list: the first datacenter name, and the folder path found
 * below the first "vm" folder.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.ArrayList;
import java.util.List;

public class VMPath {

	private static final String PATH_TOKEN = "/";
	private List<Node> nodes;
	
	/**
	 * Both strings are split on "/" and paired by index, so pathType must have at least as many
	 * segments as path. A leading "/" yields an empty first segment in each.
	 */
	public VMPath(String path, String pathType) {
		String[] pathNodes = path.split(PATH_TOKEN);
		String[] typeNodes = pathType.split(PATH_TOKEN);
		nodes = new ArrayList<Node>(pathNodes.length);
		for(int i = 0; i < pathNodes.length; i++) {
			nodes.add(new Node(pathNodes[i], typeNodes[i]));
		}
	}
	
	/**
	 * Returns the datacenter name for this path, if the path contains
	 * a datacenter node.
	 * 
	 * For example, for the vmware path "/XenApp-Demo/MyDemo-Home/vm/Mycompany/CA/vAppRoot/vAppChild"
	 * the datacenter node is "MyDemo-Home"
	 */
	public String getDatacenter() {
		for(Node node : nodes) {
			if(node.getType() == Node.Type.DATACENTER) {
				return node.getName();
			}
		}
		return null;
	}
	
	/**
	 * Returns a path for a VM folder that uses ECX UX semantics. 
	 */
	public String getVMFolderPath() {
		// A null path means no "vm" folder has been seen yet; the "vm" node itself is not added.
		// After it, each name is appended up to the first VirtualApp node. E.g. names
		// /DC/vm/A/B/App, with App typed VirtualApp, give "A/B". No vm folder gives null, and a vm
		// folder as the last node gives "".
		String path = null;
		for(Node node : nodes) {
			if(path == null) {
				if(node.isVMFolder()) {
					path = "";
				}
				continue;
			} else if(node.getType() == Node.Type.VAPP) {
				break;
			}
			if(!path.isEmpty()) {
				path += PATH_TOKEN;
			}
			path += node.getName();
		}
		return path;
	}
	
    private static class Node {
    	public static enum Type {
    		UNKNOWN,
    		FOLDER,
    		DATACENTER,
    		VAPP
    	}
    	
    	private String name;
    	private Type type;
    	
        private static final String VM_FOLDER_NAME = "vm";
    	private static final String FOLDER_TYPE = "Folder";
    	private static final String DATACENTER_TYPE = "Datacenter";
    	private static final String VAPP_TYPE = "VirtualApp";
    	
    	public Node(String name, String type) {
    		setName(name);

    		// Matching is exact and case-sensitive; any other type string becomes UNKNOWN.
    		if(type.equals(FOLDER_TYPE)) {
    			setType(Type.FOLDER);
    		} else if(type.equals(DATACENTER_TYPE)) {
    			setType(Type.DATACENTER);
    		} else if(type.equals(VAPP_TYPE)) {
    			setType(Type.VAPP);
    		} else {
    			setType(Type.UNKNOWN);
    		}
    	}
    	
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public Type getType() {
			return type;
		}
		
		public void setType(Type type) {
			this.type = type;
		}
    	
		public boolean isVMFolder() {
			// Requires both the Folder type and the exact name "vm".
			return type == Type.FOLDER && name.equals(VM_FOLDER_NAME);
		}
    }
}
