package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

/**
 * Filters form a doubly linked chain; evaluation and toString always start at the root, whose
 * evaluateFilter must call on into its child.
 */
public abstract class FileFilter {

	// Logical operator used to combine the result of the current #evaluateFilter with its
	// child filter instance; typically a FileFilter has only 1 child or parent filter assigned
	//
	public static enum LOGICAL_OP {AND, OR};
	protected LOGICAL_OP op;

	// A chain of File filters that allow specifying multiple test conditions for a file
	//
	protected FileFilter parentFilter;
	protected FileFilter childFilter;

	protected FileFilter() {
		op = LOGICAL_OP.AND;
	}

	protected void setParentFilter(FileFilter f) {
		this.parentFilter = f;
	}

	protected void setChildFilter(FileFilter f) {
		this.childFilter = f;
	}

	public void setOp(LOGICAL_OP op) {
		this.op = op;
	}
	
	// Add a child to this Filter, returning the argument as a useful convenience;
	// this result is used for convenience in combining Filter chains
	//
	public FileFilter addChild(FileFilter child) {
		// Inserts child directly below this, e.g. A.addChild(B) then A.addChild(C) gives A->C->B;
		// the child's own former child link is replaced.
		FileFilter myChild = this.childFilter;
		child.setParentFilter(this);
		child.setChildFilter(myChild);
		if (myChild != null) {
			myChild.setParentFilter(child);
		}
		this.childFilter = child;
		return child;
	}

	// Add self to the supplied parent; this is done to allow
	// constructing a hierarchy of Filters in order to construct
	// more extensive logical expressions
	// Note: child filter is not affected
	//
	public FileFilter addParent(FileFilter parent) {
		// Inserts parent directly above this, e.g. for A->B, B.addParent(C) gives A->C->B; the
		// parent's former links are replaced.
		FileFilter myParent = this.parentFilter;

		parent.setChildFilter(this);
		parent.setParentFilter(myParent);
		if (myParent != null) {
			myParent.setChildFilter(parent);
		}
		this.parentFilter = parent;
		return parent;
	}

	// Obtain the root of the current directory filter
	//
	public FileFilter getRootFilter() {
		FileFilter root = this;
		// Links must not form a cycle, or this loop never ends.
		while (root.parentFilter != null) {
			root = root.parentFilter;
		}
		return root;
	}

	// Implemented to perform the actual filter test on the supplied object
	// combining the result with its child Filter. Note that the
	// override must properly handle the presence or absence of a childFilter.
	//
	protected abstract boolean evaluateFilter(NetappFile x);

	public boolean evaluate(NetappFile x) {
		// Enforce that the evaluation is always performed starting from the root of the
		// filter chain
		//
		FileFilter root = getRootFilter();
		if (this != root) {
			return root.evaluate(x);
		}

		return evaluateFilter(x);
	}

	public abstract String getFilterString();

	@Override
	public String toString() {

		// Enforce that the filter is always unwrapped from its root
		//
		FileFilter root = getRootFilter();
		if (this != root) {
			return root.toString();
		}

		StringBuffer sb = new StringBuffer();
		sb.append("FileFilter chain:\n");
		sb.append(getFilterString());
		return sb.toString();
	}
}
