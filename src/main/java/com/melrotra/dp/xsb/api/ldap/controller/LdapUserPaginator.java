/*
 * Serves pages of LDAP users by slicing a growing in-memory list that is filled from an
 * LdapUserIterator. Entries are read only up to the end of the requested page, and entries the
 * optional filter rejects are skipped. Pages already read are served again from memory. Once the
 * iterator runs out, it is closed and later calls read only the buffer.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LdapUserPaginator {
	
	private List<LDAPObjectInfo> users = new ArrayList<LDAPObjectInfo>();
	private LdapUserIterator userIterator;
	boolean done = false;
	
	private UserFilter userFilter = null;
	
	public interface UserFilter {
		public boolean include(LDAPObjectInfo user);
	}
	

	public LdapUserPaginator(LDAPConfigDTO ldap, IdentityUserMisc identityUserMisc, UserFilter userFilter, Sorters sorters){
		this.userIterator = new LdapUserIterator(ldap,identityUserMisc,sorters);
		this.userFilter = userFilter;
	}
	
	public String getID(){
		return String.valueOf(hashCode());
	}
	
	public long getTotal(){
		return this.userIterator.getTotalNumberOfUsers();
	}
	
	/**
	 * With 30 buffered users, size 25 and start 25, this returns entries 25 to 29; a start at or
	 * past 30 returns an empty list. The result is a view backed by the buffer.
	 */
	private List<LDAPObjectInfo> getUsersInBuffer(int pageSize, int pageStartIndex){
		if(this.users.size() <= pageStartIndex)
			return Collections.emptyList();
		else if(this.users.size() >= pageStartIndex + pageSize)
			return users.subList(pageStartIndex, pageStartIndex + pageSize);
		else
			return users.subList(pageStartIndex, users.size());
	}
	
	public List<LDAPObjectInfo> getUsers(int pageSize, int pageStartIndex){
		if(done){
			return getUsersInBuffer(pageSize, pageStartIndex);			
		}else if(users.size() >= pageStartIndex + pageSize){
			return getUsersInBuffer(pageSize, pageStartIndex);
		}else{
			// Rejected users do not lower count, so the loop reads until enough users pass the
			// filter or the directory runs out.
			int count = pageStartIndex + pageSize - users.size();
			while(count > 0){
				if(!(userIterator.hasNext())){
					done = true;
					close();
					break;
				}
				LDAPObjectInfo user = userIterator.next();
				if(this.userFilter != null && !this.userFilter.include(user))
					continue;
				users.add(user);
				count--;
			}
			return getUsersInBuffer(pageSize, pageStartIndex);
		}
	}
	
	
	public void close(){
		userIterator.close();
	}

}
