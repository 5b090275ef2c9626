/*
 * Keeps a vSphere object's name, its DTO and its selection and protection flags. Equality and
 * hashing use only the name, so a set or map holds one entry per name whatever the flags or DTO.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Holds a named vSphere object with its selection and protection state.
 */
public class VsphereData  {
	
	private String name;
	private boolean selected;
	private DTOProviderBase obj;
	/**
	 * Accessed through isProtected and setProtected.
	 */
	private boolean prottected;

    public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Two instances are equal when their names match, even if their flags or obj differ; hashCode
	 * below agrees by hashing the name alone.
	 */
	@Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if  ((other instanceof VsphereData) == false) return false;
        VsphereData data = (VsphereData) other;
        if (data.getName().equals(getName())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    public DTOProviderBase getObj() {
		return obj;
	}

	public void setObj(DTOProviderBase obj) {
		this.obj = obj;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isProtected() {
		return prottected;
	}

	public void setProtected(boolean prottected) {
		this.prottected = prottected;
	}
	
	@Override
	public String toString(){
		StringBuilder op =new StringBuilder();
		op.append("name: ");
		op.append(name);
		op.append(" ,selected: ");
		op.append(selected);
		// obj is optional, so its type and name are added only when it is set; the protected flag
		// is never printed.
		if ( obj!=null ){
			op.append(", obj type: ");
			op.append(obj.getType());
			
			op.append(", obj name: ");
			op.append(obj.getName());
			
		}
		
		return op.toString();
	}
}
