/*
 * Builds the paged response for an LDAP browse request. toResource puts the entries into either
 * the groups list or the users list, depending on type, and records the total. It then attaches
 * up, self and first links, plus next and prev links when asked. All paging links share one
 * parameter map, and only pageStartIndex changes between them.
 */
package com.melrotra.dp.xsb.api.ldap.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.ldap.controller.LdapController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class LdapUsersResource extends BaseResourceSupport {

  private static final String GROUP = "group";

  private List<LdapUserResource> users = new ArrayList<>();
  private List<LdapUserResource> groups = new ArrayList<>();
  /**
   * Taken from the caller rather than from the list size, so it can exceed the entries on this
   * page.
   */
  private long total;

  public List<LdapUserResource> getUsers() {
    return users;
  }
  public void setUsers(List<LdapUserResource> users) {
    this.users = users;
  }

  public List<LdapUserResource> getGroups() {
    return groups;
  }
  public void setGroups(List<LdapUserResource> groups) {
    this.groups = groups;
  }

  public long getTotal() {
    return total;
  }
  public void setTotal(long total) {
    this.total = total;
  }

  /**
   * Each map entry becomes one query parameter on baseUrl, in HashMap iteration order.
   */
  private static Link createLink(String baseUrl, Map<String, String> params, String rel)
  {
    UriComponentsBuilder linkBuilder = ServletUriComponentsBuilder.fromUriString(baseUrl);
    for (Map.Entry<String, String> entry : params.entrySet()) {
      linkBuilder = linkBuilder.queryParam(entry.getKey(), entry.getValue());
    }
    return Link.of(linkBuilder.build().toUriString(), rel);
  }

  public static LdapUsersResource toResource(String type,long ldapId,List<LdapUserResource> users,int pageStartIndex,int pageSize,String browseSession,boolean createNextLink,boolean createPrevLink,long total,Boolean provisioned)
  {
    LdapUsersResource resource = new LdapUsersResource();

    // Only the exact type "group" fills groups. Any other type, null included, fills users and
    // leaves groups empty.
    if(GROUP.equals(type)){
      resource.setGroups(users);
    } else{
      resource.setUsers(users);
    }

    resource.setTotal(total);

    BaseResourceLinks links = new BaseResourceLinks();

    links.setUp(WebMvcLinkBuilder.linkTo(LdapController.class).slash(ldapId).withRel("up"));
    Link self = WebMvcLinkBuilder.linkTo(LdapController.class).slash(ldapId + "/" + type).withSelfRel();
    links.setSelf(self);

    Map<String, String> params = new HashMap<>();
    params.put("pageSize", String.valueOf(pageSize));
    params.put("pageStartIndex", "0");
    params.put("browseSession", browseSession);
    if(provisioned != null) {
      params.put("provisioned", String.valueOf(provisioned));
    }

    // Each link is built from the map's state at call time, so it must be created before the next
    // put changes pageStartIndex.
    links.setFirstPage(createLink(self.getHref(), params, "first"));

    if(createNextLink) {
      // Advances by the entries actually returned rather than by pageSize: start 20 with 10
      // entries gives 30.
      int nextPageStartIndex = pageStartIndex + users.size();
      params.put("pageStartIndex", String.valueOf(nextPageStartIndex));
      links.setNextPage(createLink(self.getHref(), params, "next"));
    }

    if(createPrevLink) {
      // Steps back a full pageSize, so start 20 with size 10 gives 10.
      int prevPageStartIndex = pageStartIndex - pageSize;
      params.put("pageStartIndex", String.valueOf(prevPageStartIndex));
      links.setPrevPage(createLink(self.getHref(), params, "prev"));
    }
    resource.setLinks(links);

    return resource;

  }
}
