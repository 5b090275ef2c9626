package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.persistence.dto.UserSearchCriteria;

import java.util.List;

public interface UserDAO extends GenericDAO<Long, UserDTO> {
    /**
     * Takes a username and returns role names as strings, not RoleDTO objects.
     */
    public List<String> getRolesForUser (String username);
    /**
     * Role assignment is by user id and role id; unassignRole takes the same pair.
     */
    public void assignRole (Long id, Long roleId);
    public void unassignRole (Long id, Long roleId);

    /**
     * Primitive long return, so the count is never null.
     */
    public long getTotalUserCount ();

	/**
	 * Execute a search for Users based on the search criteria and restriction width
	 *
	 * @param searchCriteria
	 * @param restrictionWidth
	 */
	public List<UserDTO> executeSearch (UserSearchCriteria searchCriteria, long restrictionWidth);

	/**
	 * Delete representation of User in db and forward delete to XSB<br>
	 * Search parameters are passed to the delete operation filter.
	 *
	 * @param searchCriteria search criteria
	 * @return number of rows deleted, not necessarily object count, as this is a SQL op and may affect other areas as well.
	 */
	public long delete (UserSearchCriteria searchCriteria);

	/**
	 * Add an entry in the XSB DB for this user.
	 *
	 * @param user containing the details to initialize the new user
	 */
	public Long addUser (UserDTO user);

	/**
	 * This method looks up user object from local database and returns it to caller.
	 *
	 * @param user object to be searched
	 * @return user object
	 */
	public Object createUser (UserDTO user);

	/**
	 * This method looks up user object from local database and returns it to caller.
	 *
	 * @param userId identifier for user
	 * @return user object
	 */
	public UserDTO getUser (Long userId);

	/**
	 * Delete the user from local database.
	 *
	 * @param userId identifier for user
	 */
	public void deleteUser (Long userId);

	/**
	 * Update the user. Find the user by id, update with the passed in user object, and save to database.
	 *
	 * @param existingUserId existing user DTO id
	 * @param user DTO with updates
	 * @return entity object for updated user
	 */
	public UserDTO updateUser (Long existingUserId, UserDTO user);

	/**
	 * Search for users applying restrictions in search string
	 *
	 * @param userSearchCriteria		search criteria
	 * @return	list of user objects
	 */
	public List<UserDTO> searchUsers (UserSearchCriteria userSearchCriteria);

	/**
	 * Takes a list of names, the same List<String> shape that getRolesForUser returns.
	 */
	public List<UserDTO> getUsersByRole (List<String> names);

	/**
	 * Gets a list of users associated with the resource pools.
	 *
	 * @param epNames list of resource pool names
	 * @return list of users
	 */
	public List<UserDTO> getUsersByResourcePool (List<String> epNames);

	/**
	 * Return a list of sort field names supported for user search
	 * @return
	 */
	public List<String> listUserSortFields ();

	/**
	 * Return a list of field names that support update for user objects
	 * @return
	 */
	public List<String> listUserUpdateFields ();

    /**
     * Do server-side aggregation of fields associated with a user.
     *
     * @param field name
     * @param function aggregation function (sum|average|max|min|count)
     * @param groupBy user field
     * @param filter filter on a user field
     * @param startDate milliseconds since epoch to restrict aggregation (start date)
     * @param endDate milliseconds since epoch to restrict aggregation (end date)
     * @return
     */
    public AggregationDTO aggregate (String field, String function, String groupBy, String filter, Long startDate, Long endDate);
}
