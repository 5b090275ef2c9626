package com.melrotra.dp.xsb.commons.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a Tree: its data and its children in the order they were added.
 */
public class TreeNode<T> {
    private T data;
    private List<TreeNode<T>> children = new ArrayList<TreeNode<T>>();

    public TreeNode() {
    }

    public TreeNode(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public void addChild(TreeNode<T> child) {
        children.add(child);
    }

    /** The first child whose data equals the given data, or null. */
    public TreeNode<T> getChild(T data) {
        for (TreeNode<T> child : children) {
            if (child.data == null ? data == null : child.data.equals(data)) {
                return child;
            }
        }
        return null;
    }
}
