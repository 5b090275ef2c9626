/*
 * Turns a list of alert records into an alerts resource with paging, download and clear-all links.
 * Both toResource overloads get records from the notification service, one by searching and one by
 * updating, and hand them with the criteria to toResourceX. toResourceX converts each record
 * through the detail assembler and reads total, unacknowledged count and page from the records.
 * Links start from the current request's query string placed on the controller's "message" path,
 * which then passes through inherited helpers. The firstFilter flag stored on the base class
 * records whether that path already has a query, and it is passed to every page-link helper.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.resource;

import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.api.commons.resource.TranslationKeys;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.alert.controller.AlertController;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.service.notification.NotificationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class AlertsResourceAssembler extends BasePageResourceAssembler
{

    private static final String    SIGN_QUESTION    = "?";

    private static final String    DOWNLOAD_CSV     = "/download/csv";

    /**
     * The first %s takes the clear-all href and the second takes the id, so "/alerts/message" with
     * "0" becomes "/alerts/message/0?action=clear".
     */
    private static final String    ACTION_CLEAR_URI = "%s/%s?action=clear";

    /**
     * Injected by Spring, and the setter below can replace it, for example in tests.
     */
    @Autowired
    private AlertDetailResourceAssembler alertDetailResourceAssembler;

    /**
     * @param alertDetailResourceAssembler the alertDetailResourceAssembler to set
     */
    public void setAlertResourceAssembler( AlertDetailResourceAssembler alertDetailResourceAssembler )
    {
        this.alertDetailResourceAssembler = alertDetailResourceAssembler;
    }

    /**
     * @return WebMvcLinkBuilder
     */
    private static WebMvcLinkBuilder getMessageAlertLinkBuilder()
    {
        // The link is built from AlertController's request mapping with "/message" appended.
        return WebMvcLinkBuilder.linkTo( AlertController.class ).slash( "message" );
    }

    /**
     * @return String
     */
    private static String getMessageAlertBasePath()
    {
        final UriComponentsBuilder builder = getMessageAlertLinkBuilder().toUriComponentsBuilder();

        // fromCurrentRequest needs a request bound to the current thread, so this only works while
        // a web request is being handled.
        final UriComponents originalComponents = ServletUriComponentsBuilder.fromCurrentRequest().build();

        // Copies the caller's query onto the message path so that its filters carry over into
        // every generated link.
        builder.query( originalComponents.getQuery() );

        return builder.build().toUriString();

    }

    /**
     * @param sC
     * @param alertDTOs
     * @param translator
     * @return AlertsResource
     */
    public AlertsResource toResourceX( final AlertSearchCriteria sC, final List<AlertDTO> alertDTOs,
                                       Translator translator )
    {
        AlertsResource alertResource = new AlertsResource();
        AlertResourceLinks links = new AlertResourceLinks();

        // A null or empty list skips all link building and falls through to the bare-links branch
        // below.
        if( alertDTOs != null && alertDTOs.size() >= 1 )
        {
            long total = 0l;
            long unacknowledged = 0l;
            // Page defaults to 1 and is replaced only by a non-null page on a record.
            int page = 1;

            final List<AlertDetailResource> alertSet = new ArrayList<>();
            for( AlertDTO dto : alertDTOs )
            {
                // Each record overwrites total and unacknowledged, so the values from the last
                // record in the list win.
                total = dto.getTotal();
                unacknowledged = dto.getUnacknowledged();
                if( dto.getPage() != null )
                    page = dto.getPage();
                alertSet.add( alertDetailResourceAssembler.toResource( dto ) );
            }
            alertResource.setAlerts( alertSet );

            String originalPath = getMessageAlertBasePath();
            String newPath = removePageSizeAndStartPageIndex( originalPath );
            newPath = removeAction( newPath );

            int curPageIndex = sC.getStartIndex();
            int pageSize = sC.getRequestCount();
            String downloadPath = newPath;
            String clearAllPath = newPath;

            // A '?' at index 0 is treated as no query. With "/a/message?sev=x", download becomes
            // "/a/message/download/csv?sev=x" and clear-all becomes "/a/message".
            if( newPath != null && newPath.indexOf( SIGN_QUESTION ) > 0 )
            {
                setFirstFilter( false );
                String parent = newPath.substring( 0, newPath.indexOf( SIGN_QUESTION ) );
                String filter = newPath.substring( newPath.indexOf( SIGN_QUESTION ) );
                downloadPath = parent + DOWNLOAD_CSV + filter;
                clearAllPath = parent;
            }
            else
            {
                // With no query, the CSV suffix is appended to the whole path and clear-all keeps
                // the path unchanged.
                setFirstFilter( true );
                downloadPath = newPath + DOWNLOAD_CSV;
            }

            // self
            if( pageSize > 0 )
                links.setSelf( Link.of( getPagePath( newPath, pageSize, curPageIndex, isFirstFilter() ), "self" ) );
            else
                links.setSelf( Link.of( newPath, "self" ) );
            links.setDownload( Link.of( downloadPath, "related" ) );

            // clear all
            Link clearAll = Link.of( clearAllPath, "up" );

            // The clear-all href gets the "0?action=clear" suffix through ACTION_CLEAR_URI and is
            // titled with the translated clear-all label.
            Link clearAllLink = this.createClearLink( ACTION_CLEAR_URI, clearAll, "0", "action" )
                    .withTitle( translator.translate( TranslationKeys.Common.Api.Actions.CLEARALL ) );

            links.setClearAll( clearAllLink );

            // Both indices come from inherited helpers working on the criteria's start index and
            // page size. A first-page link is set only when the previous index is non-negative and
            // below the current one. A last-page link is set only when the next index is positive.
            int prevPageIndex = this.getPrevPageIndex( curPageIndex, pageSize );
            int nextPageIndex = this.getNextPageIndex( curPageIndex, pageSize, total );
            // first page
            if( prevPageIndex >= 0 && curPageIndex > prevPageIndex )
            {
                links.setFirstPage( getFirstPageLink( newPath, pageSize, 0, isFirstFilter() ) );
            }
            else
            {
                links.setFirstPage( null );
            }
            // next page
            links.setNextPage( getNextPageLink( newPath, pageSize, nextPageIndex, isFirstFilter() ) );
            // prev page
            links.setPrevPage( getPrevPageLink( newPath, pageSize, curPageIndex, prevPageIndex, isFirstFilter() ) );
            // last page
            if( nextPageIndex > 0 )
            {
                links.setLastPage( getLastPageLink( newPath, pageSize, (int) total, isFirstFilter() ) );
            }
            else
            {
                links.setLastPage( null );
            }

            alertResource.setLinks( links );
            alertResource.setPage( page );
            alertResource.setTotal( total );
            alertResource.setUnacknowledged( unacknowledged );
        }
        else
        {
            // Page, total and unacknowledged stay unset, and the links object carries no links.
            alertResource.setLinks( links );
        }

        return alertResource;
    }

    /**
     * @param format
     * @param thisLink
     * @param id
     * @param rel
     * @return Link
     */
    private Link createClearLink( String format, Link thisLink, String id, String rel )
    {
        // append the id and the clear action to the link's href
        String href = thisLink.getHref();
        // Builds the href through String.format, so the format must contain two %s placeholders,
        // in href-then-id order.
        String newhref = String.format( format, href, id );
        return LinkUtility.createLink( newhref, rel );
    }

    /*
     * Searches the alerts matching the criteria and assembles them into a resource.
     */
    public AlertsResource toResource( NotificationService notificationService, AlertSearchCriteria sC,
                                      Map<String, Object> params, Boolean pagination, final Translator translator )
    {
        // The criteria are used twice, first to select records and then to give the start index
        // and page size for the links.
        List<AlertDTO> alertDTO = notificationService.searchAlerts( sC );

        return toResourceX( sC, alertDTO, translator );
    }

    /*
     * Updates the alerts matching the criteria and assembles the result into a resource.
     */
    public AlertsResource toResource( NotificationService notificationService, AlertSearchCriteria sC, AlertDTO	update,
    		  Map<String, Object> params, Boolean pagination, Translator translator )
	{
		// Paging links are still derived from the criteria rather than from the records that the
		// update returns.
		List<AlertDTO> alertDTO = notificationService.updateAlerts( sC, update);
	    return toResourceX( sC, alertDTO, translator );
    }
}
