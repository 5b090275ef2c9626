/*
 * Splits an inventory path and a parallel type path on "/" and pairs the element at each index
 * into a Node, so each name carries the kind of object it names. Two queries walk this list in
 * order: the first Datacenter name, and the chain of names that follow the folder called "vm".
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a VM path together with the matching path of node types.
 * Eg: /ProdDC/vm/Prod1 with /Datacenter/Folder/VirtualMachine
 *
 */
public class VMPath {
    private static final String PATH_TOKEN = "/";

    /**
     * Turns the type string into an enum; any type other than Folder, Datacenter or VirtualApp,
     * including VirtualMachine or an empty string, becomes UNKNOWN.
     */
    private static class Node {
        private static final String VM_FOLDER_NAME = "vm";

        // Types
        private static final String FOLDER_TYPE = "Folder";
        private static final String DATACENTER_TYPE = "Datacenter";
        private static final String VAPP_TYPE = "VirtualApp";

        public enum Type {
            UNKNOWN, FOLDER, DATACENTER, VAPP
        }

        private String name;
        private Type type;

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

        /**
         * The type must not be null, because equals is called on it.
         */
        public Node(String name, String type) {
            setName(name);
            if (type.equals(FOLDER_TYPE)) {
                setType(Type.FOLDER);
            } else if (type.equals(DATACENTER_TYPE)) {
                setType(Type.DATACENTER);
            } else if (type.equals(VAPP_TYPE)) {
                setType(Type.VAPP);
            } else {
                setType(Type.UNKNOWN);
            }
        }

        /**
         * True only for a Folder named exactly "vm" in lowercase.
         */
        public boolean isVMFolder() {
            return (type == Type.FOLDER && name.equals(VM_FOLDER_NAME));
        }
    }

    private List<Node> nodes;

    public VMPath(String path, String pathType) {
        // A leading "/" yields an empty first element on both sides: "/ProdDC/vm/Prod1" gives ["",
        // "ProdDC", "vm", "Prod1"]. The path length drives the loop, so a type path with fewer
        // elements throws ArrayIndexOutOfBoundsException, while extra type elements are ignored.
        String[] pathNodes = path.split(PATH_TOKEN);
        String[] typeNodes = pathType.split(PATH_TOKEN);
        nodes = new ArrayList<>(pathNodes.length);
        for (int i = 0; i < pathNodes.length; i++) {
            nodes.add(new Node(pathNodes[i], typeNodes[i]));
        }
    }

    /**
     * Returns the name of the first Datacenter node, or null if there is none.
     */
    public String getDatacenter() {
        for (Node node : nodes) {
            if (node.getType() == Node.Type.DATACENTER) {
                return node.getName();
            }
        }

        return null;
    }

    /**
     * Gets the participating folder names.
     * @return String containing folder names in format of f1/f2/.../fLast
     */
    public String getVMFolderPath() {
        // The result stays null until the "vm" folder is seen, so a path without one returns null,
        // and a path ending at "vm" returns "". After that, names are joined up to the first
        // VirtualApp. For example, /DC/vm/F1/App1/VM1 with types
        // /Datacenter/Folder/Folder/VirtualApp/VirtualMachine gives "F1".
        String path = null;
        for (Node node : nodes) {
            if (path == null) {
                if (node.isVMFolder()) {
                    path = "";
                }
            } else {
                if (node.getType() == Node.Type.VAPP) {
                    break;
                }
                if (!path.isEmpty()) {
                    path += PATH_TOKEN;
                }
                path += node.getName();
            }
        }
        return path;
    }

}
