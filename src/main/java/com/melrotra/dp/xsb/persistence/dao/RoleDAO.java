package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.PermissionAssignment;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;
import com.melrotra.dp.xsb.persistence.dto.RoleSearchCriteria;

import java.util.List;

/**
 * Same layout as ResourcePoolDAO and UserDAO. Roles are fetched per user by id here, while
 * UserDAO.getRolesForUser takes a username and returns only role names.
 */
public interface RoleDAO extends GenericDAO<Long, RoleDTO> {
	public List<RoleDTO> getRolesForUser(Long id);

	/**
	 * Overload that also receives a list of PermissionAssignment values; the first overload takes
	 * only the user id.
	 */
	public List<RoleDTO> getRolesForUser(Long id, List<PermissionAssignment> assignments);

	public List<RoleDTO> listAllRoles();

	/**
	 * Primitive long return, so the count is never null.
	 */
	public long getTotalRoleCount();

	/**
	 * Execute a search for Roles based on the search criteria and restriction width
	 *
	 * @param searchCriteria
	 * @param restrictionWidth
	 */
	public List<RoleDTO> executeSearch(RoleSearchCriteria searchCriteria, long restrictionWidth);

	/**
	 * Delete representation of Role in db and forward delete to XSB<br>
	 * Search parameters are passed to the delete operation filter.
	 *
	 * @param searchCriteria search criteria
	 * @return number of rows deleted, not necessarily object count, as this is a SQL op and may affect other areas as well.
	 */
	public long delete(RoleSearchCriteria searchCriteria);

	/**
	 * Add an entry in the XSB DB for this role.
	 *
	 * @param role containing the details to initialize the new role
	 */
	public Long addRole(RoleDTO role);

	/**
	 * This method looks up role object from local database and returns it to caller.
	 *
	 * @param role object to be searched
	 * @return role object
	 */
	public Object createRole(RoleDTO role);

	/**
	 * This method looks up role object from local database and returns it to caller.
	 *
	 * @param roleId identifier for role
	 * @return role object
	 */
	public RoleDTO getRole(Long roleId);

	/**
	 * Delete the role from local database.
	 *
	 * @param roleId identifier for role
	 */
	public void deleteRole(Long roleId);

	/**
	 * Update the role. Find the role by id, update with the passed in role object, and save to database.
	 *
	 * @param existingRoleId existing role DTO id
	 * @param role DTO with updates
	 * @return entity object for updated role
	 */
	public RoleDTO updateRole(Long existingRoleId, RoleDTO role);

	/**
	 * Search for roles applying restrictions in search string
	 *
	 * @param roleSearchCriteria		search criteria
	 * @return	list of role objects
	 */
	public List<RoleDTO> searchRoles(RoleSearchCriteria roleSearchCriteria);

	/**
	 * Return a list of sort field names supported for role search
	 * @return
	 */
	public List<String> listRoleSortFields();

	/**
	 * Return a list of field names that support update for role objects
	 * @return
	 */
	public List<String> listRoleUpdateFields();

    /**
     * Do server-side aggregation of fields associated with a role.
     *
     * @param field name
     * @param function aggregation function (sum|average|max|min|count)
     * @param groupBy role field
     * @param filter filter on a role field
     * @param startDate milliseconds since epoch to restrict aggregation (start date)
     * @param endDate milliseconds since epoch to restrict aggregation (end date)
     * @return
     */
    public AggregationDTO aggregate (String field, String function, String groupBy, String filter, Long startDate, Long endDate);
}
