/*
 * Computes the origin this service is reached at by building Spring HATEOAS's link to
 * SessionController from the current request, then parsing its href with Origin.fromUrlString.
 */
package com.melrotra.dp.xsb.api.endeavour.session.cors;

import com.melrotra.dp.xsb.api.commons.web.cors.Origin;
import com.melrotra.dp.xsb.api.commons.web.cors.UnknownOriginException;
import com.melrotra.dp.xsb.api.endeavour.session.controller.SessionController;

import java.net.MalformedURLException;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class SpringCorsService implements CorsService {

  @Override
  public Origin getCurrentOrigin() {
    try {
      Link link = WebMvcLinkBuilder.linkTo(SessionController.class).withSelfRel();

      return Origin.fromUrlString(link.getHref());
    } catch (MalformedURLException e) {
      throw new UnknownOriginException("Could not compute current origin", e);
    }
  }
}
