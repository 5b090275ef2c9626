/*
 * Builds HATEOAS pagination links (self, first, next, prev and last) by appending query parameters
 * to the URI of a WebMvcLinkBuilder. Each page helper works out a pageStartIndex from the string
 * pageStart and pageSize. It then passes that index to createLink, or it returns null when that
 * relation does not apply to the current page. All methods are static, so callers use them without
 * an instance.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.helper;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public final class ReportCommonLink {
	
	private ReportCommonLink() {}
	
	/**
	 * A first link is made only when pageStart is present and not "0"; pageStart "20" gives a link
	 * with pageStartIndex 0 and the same page size.
	 */
	public static Link createFirstPageLink(final WebMvcLinkBuilder parentBuilder,
			final String filterType, final XSBFilterWithOp[] xsbFilterWithOpss,final Sorters sorters,
			final String pageStart,final String pageSize, final Embed embed) {
		if( pageStart != null) {
			if(!pageStart.equalsIgnoreCase("0")) {
				return createLink(parentBuilder, filterType, xsbFilterWithOpss, sorters, "0", pageSize, embed, "first");
			}
		}
		return null;
	}
	
	/**
	 * Java picks this overload when the last argument is a long. It gives a next link while start
	 * plus size is below the total: start 20, size 10, total 30 gives null, and total 31 gives
	 * next at 30. A non-numeric pageStart or pageSize throws NumberFormatException.
	 */
	public static Link createNextPageLink(final WebMvcLinkBuilder parentBuilder,
			final String filterType, final XSBFilterWithOp[] xsbFilterWithOpss,final Sorters sorters,
			final String pageStart,final String pageSize, final Embed embed, long totalEntries) {
		if( pageStart == null || pageSize == null) return null;
		long pageSizeValue = Long.parseLong(pageSize) ;
		long pageStartIndex = Long.parseLong(pageStart) + pageSizeValue ; // Because pageStart is beginning with 0	
		if(pageStartIndex < totalEntries)
			return createLink(parentBuilder, filterType, xsbFilterWithOpss, sorters, String.valueOf(pageStartIndex), pageSize, embed, "next");
		else
			return null; // no next link
	}
	
	/**
	 * Java picks this overload when the last argument is an int; it needs no total count. A next
	 * link is made only when the page came back full: with size 10, ten items give next at
	 * start+10 and seven items give null.
	 */
	public static Link createNextPageLink(final WebMvcLinkBuilder parentBuilder,
			final String filterType, final XSBFilterWithOp[] xsbFilterWithOpss,final Sorters sorters,
			final String pageStart,final String pageSize, final Embed embed, int totalOnPage) {
		if( pageStart == null || pageSize == null) return null;
		int pageSizeValue = Integer.parseInt(pageSize) ;
		int pageStartIndex = Integer.parseInt(pageStart) + pageSizeValue ;	
		if(pageSizeValue == totalOnPage)
			return createLink(parentBuilder, filterType, xsbFilterWithOpss, sorters, String.valueOf(pageStartIndex), pageSize, embed, "next");
		else
			return null; // no next link
	}
	
	/**
	 * Moves back one page size only when the result stays at or above 0: start 20 with size 10
	 * gives 10, and start 5 with size 10 gives null.
	 */
	public static Link createPrevPageLink(final WebMvcLinkBuilder parentBuilder,
			final String filterType, final XSBFilterWithOp[] xsbFilterWithOpss,final Sorters sorters,
			final String pageStart,final String pageSize, final Embed embed) {
		if (pageStart == null || pageSize == null) return null;
		int pageStartIndex = Integer.parseInt(pageStart) ;
		int pageSizeValue = Integer.parseInt(pageSize) ;
		if(pageStartIndex - pageSizeValue >= 0 ) pageStartIndex -= pageSizeValue;
		else return null ;
		return createLink(parentBuilder, filterType, xsbFilterWithOpss, sorters, String.valueOf(pageStartIndex), pageSize, embed, "prev");
	}
	
	public static Link createSelfLink(final WebMvcLinkBuilder parentBuilder,
			final String filterType, final XSBFilterWithOp[] xsbFilterWithOpss, final Sorters sorters,
			final String pageStart,final String pageSize, final Embed embed) {
		return createLink(parentBuilder, filterType, xsbFilterWithOpss, sorters, pageStart, pageSize, embed, "self");
	}
	/**
	 * Each part that is present is added in turn: filterType, filter, then pageSize with
	 * pageStartIndex, then sort and embed. Paging parameters are added only when both values are
	 * non-null, and the rel string becomes the link relation.
	 */
	public static Link createLink(final WebMvcLinkBuilder parentBuilder,
			final String filterType, final XSBFilterWithOp[] xsbFilterWithOpss,final Sorters sorters,
			final String pageStart,final String pageSize, final Embed embed, final String rel) {
		Link link = null;
		String url = parentBuilder.toUri().toString();		
		if(filterType != null)
			url = UriComponentsBuilder.fromUriString(url)
			.queryParam("filterType", filterType).build().toUriString();
		if(xsbFilterWithOpss!= null && xsbFilterWithOpss.length > 0)
			url = UriComponentsBuilder.fromUriString(url)
			.queryParam("filter", XSBFilterWithOp.toString(xsbFilterWithOpss)).build().toUriString();
		if(pageStart != null && pageSize != null) {
			url = UriComponentsBuilder.fromUriString(url)
			.queryParam("pageSize", pageSize)
			.queryParam("pageStartIndex", pageStart).build().toUriString();
		}	
		if(sorters != null)
			url = UriComponentsBuilder.fromUriString(url)
			.queryParam("sort", Sorter.toString(sorters.getSorters())).build().toUriString();
		if(embed != null)
			url = UriComponentsBuilder.fromUriString(url)
			.queryParam("embed", embed.toString()).build().toUriString();	
		link = Link.of(url, rel);
		return link;
	}
	
	/**
	 * The last page starts at the total minus the remainder, or one full page back when the total
	 * divides evenly. With size 10, a total of 25 gives 20 and a total of 30 gives 20; a total of
	 * 0 gives -10. A pageSize of "0" throws ArithmeticException at the modulo.
	 */
	public static Link createLastPageLink(final WebMvcLinkBuilder parentBuilder,
			final String filterType, final XSBFilterWithOp[] xsbFilterWithOps,final Sorters sorters,
			final String pageSize, final Embed embed, int totalEntries) {
		if(pageSize == null) return null;
		int pageSizeValue = Integer.parseInt(pageSize);
		int residual = totalEntries % pageSizeValue;
		int pageStartIndex ;
		if( residual == 0 ) pageStartIndex = totalEntries - pageSizeValue;
		else pageStartIndex =  totalEntries - residual;
		return createLink(parentBuilder, filterType, xsbFilterWithOps, sorters, String.valueOf(pageStartIndex), pageSize, embed, "last");
	}

}
