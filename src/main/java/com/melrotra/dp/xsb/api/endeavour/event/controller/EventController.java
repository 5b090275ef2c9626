/*
 * Serves the event REST endpoints: listing with search criteria, adding, aggregating, reading,
 * updating and deleting an event, listing an event's future trigger times, and answering OPTIONS
 * requests. Every handler that calls the service first gets an EventService from the factory and
 * sets the current security session id on it, and only then uses it. The assemblers work in both
 * directions: they turn request bodies into DTOs and run the service to build response resources.
 * Most of the logic is in the listing endpoint, which merges plain query parameters and a
 * serialized filter string into one EventSearchCriteria. Filter entries are applied after the
 * parameters, so both can add to the same value lists, and a later entry can replace a bound or
 * key that was set earlier.
 */
package com.melrotra.dp.xsb.api.endeavour.event.controller;

import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.filter.FilterType;
import com.melrotra.dp.xsb.api.endeavour.event.domain.Event;
import com.melrotra.dp.xsb.api.endeavour.event.domain.EventMissingNameOrTypeOrCategoryException;
import com.melrotra.dp.xsb.api.endeavour.event.domain.EventRecordDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.event.domain.EventWatch;
import com.melrotra.dp.xsb.api.endeavour.event.resource.EventDetailResource;
import com.melrotra.dp.xsb.api.endeavour.event.resource.EventDetailResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.event.resource.EventTriggerTimes;
import com.melrotra.dp.xsb.api.endeavour.event.resource.EventTriggerTimesAssembler;
import com.melrotra.dp.xsb.api.endeavour.event.resource.EventsAggregateResource;
import com.melrotra.dp.xsb.api.endeavour.event.resource.EventsAggregateResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.event.resource.EventsResource;
import com.melrotra.dp.xsb.api.endeavour.event.resource.EventsResourceAssembler;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.EventDTO;
import com.melrotra.dp.xsb.persistence.dto.EventSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EventSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.event.EventService;
import com.melrotra.dp.xsb.service.event.EventServiceFactory;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Holds no per-request state in fields; each request asks the factory for a service and binds the
 * caller's session id to it before any call.
 */
@Controller
public class EventController extends BaseController {

    /**
     * parameters
     */
    public static final String ACTION_LIST = "list";
    /**
     * Used when a from, to or eventTime value is not all digits and is at most 10 characters long,
     * so only a value shaped like MM-dd-yyyy parses.
     */
    public static final String FORMAT_DATE = "MM-dd-yyyy";
    /**
     * Chosen when the value is longer than 10 characters, so the date part must be followed by a
     * colon and hours, minutes and seconds.
     */
    public static final String FORMAT_TIME = "MM-dd-yyyy:HH:mm:ss";
    public static final String EVENT_FILTERTYPE = "filterType";
    public static final String EVENT_FILTER = "filter";
    public static final String EVENT_SORT = "sort";
    /**
     * Recognized only as a filter property inside the filter string, never as a query parameter of
     * its own.
     */
    public static final String EVENT_TIME = "eventTime";
    /**
     * Matched with contains on the upper-cased order, so "des", "desc" and "Descending" all give
     * descending order, and any other text, "asc" included, gives ascending.
     */
    public static final String SORT_DESCENDING = "DES";
    public static final String EVENT_CATEGORY = "category";
    public static final String EVENT_TYPE = "type";
    public static final String EVENT_NAME = "name";
    public static final String EVENT_SESSIONID = "sessionId";
    public static final String EVENT_JOBID = "jobId";
    public static final String EVENT_TASKID = "jobsessionTaskId";
    public static final String EVENT_JOBSESSIONID = "jobsessionId";
    public static final String EVENT_MODULE = "module";
    public static final String EVENT_OPERATION = "operation";
    public static final String EVENT_STATUS  = "status";
    public static final String EVENT_FROM = "from";
    public static final String EVENT_TO = "to";
    public static final String EVENT_START = "start";
    public static final String EVENT_END = "end";
    public static final String EVENT_PAGESTARTINDEX = "pageStartIndex";
    /**
     * Lower-case alias of pageStartIndex; when both are given, the camel-case form wins because it
     * is checked first.
     */
    public static final String EVENT_PAGESTARTINDEX_LC = "pagestartindex";
    public static final String EVENT_PAGESIZE = "pageSize";
    /**
     * Lower-case alias of pageSize, with the same rule: the camel-case form is used if both are
     * present.
     */
    public static final String EVENT_PAGESIZE_LC = "pagesize";
    /**
     * Sets the request count but not the pagination flag; a page size given in the same request
     * overwrites it, because the page size is applied later.
     */
    public static final String EVENT_COUNT = "count";
    public static final String EVENT_DEBUG = "debug";
    public static final String EVENT_SORTBY = "sortby";
    public static final String EVENT_SORTORDER = "sortorder";

    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(EventController.class);

    /**
     * the spring security helper
     */
    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private EventDetailResourceAssembler eventDetailResourceAssembler;

    @Autowired
    private EventsResourceAssembler eventsResourceAssembler;

    /**
     * Builds the list of future trigger times for one event over a time window.
     */
    @Autowired
    private EventTriggerTimesAssembler eventFutureTriggerTimesAssembler;

    @Autowired
    private EventsAggregateResourceAssembler eventsAggregateResourceAssembler;

    @Autowired
    private EventServiceFactory eventSvcFactory;

    /**
     * @param eventSvcFactory the factory for the event service
     */
    public void setEventServiceFactory(EventServiceFactory eventSvcFactory){
        // Replaces the autowired factory; handlers read this field on each request, so the new
        // factory is used from the next call on.
        this.eventSvcFactory = eventSvcFactory;
    }

    /**
     * @description Returns true if the string is not null and contains only the digits 0-9
     */
    public boolean isNumber(String str){
        // A null value is not a number, so callers can pass optional request parameters straight
        // in.
        if (str == null){
            return false;
        }
        // Checks each character against the ASCII digit range, so a sign, a space or a decimal
        // point fails. An empty string passes because the loop never runs. Length is not checked.
        for (int i = 0; i < str.length(); i++){
            if (str.charAt(i) > '9' ||
                    str.charAt(i) < '0'){
                return false;
            }
        }

        return true;
    }


    /**
     * @description Retrieve all events present in XSB
     */
    @RequestMapping(method = RequestMethod.GET, value = "/")
    public HttpEntity<EventsResource> getEvents(
            @RequestParam(value=EVENT_CATEGORY, required=false) String category,
            @RequestParam(value=EVENT_TYPE, required=false) String type,
            @RequestParam(value=EVENT_NAME, required=false) String name,
            @RequestParam(value=EVENT_MODULE, required=false) String module,
            @RequestParam(value=EVENT_OPERATION, required=false) String operation,
            @RequestParam(value=EVENT_JOBSESSIONID, required=false) String jobsessionId,
            @RequestParam(value=EVENT_JOBID, required=false) String jobId,
            @RequestParam(value=EVENT_TASKID, required=false) String jobsessionTaskId,
            @RequestParam(value=EVENT_STATUS, required=false) String status,
            @RequestParam(value=EVENT_FROM, required=false) String from,
            @RequestParam(value=EVENT_TO, required=false) String to,
            @RequestParam(value=EVENT_START, required=false) String start,
            @RequestParam(value=EVENT_END, required=false) String end,
            @RequestParam(value=EVENT_COUNT, required=false) String count,
            @RequestParam(value=EVENT_DEBUG, required=false) String debug,
            @RequestParam(value=EVENT_PAGESTARTINDEX, required=false) String pageStartIndex,
            @RequestParam(value=EVENT_PAGESIZE, required=false) String pageSize,
            @RequestParam(value=EVENT_PAGESTARTINDEX_LC, required=false) String pagestartindex,
            @RequestParam(value=EVENT_PAGESIZE_LC, required=false) String pagesize,
            @RequestParam(value=EVENT_FILTERTYPE, required=false) String filterType,
            @RequestParam(value=EVENT_FILTER, required=false) String filter,
            @RequestParam(value=EVENT_SORT, required=false) String sort,
            @RequestParam(value=EVENT_SORTBY, required=false) String sortby,
            @RequestParam(value=EVENT_SORTORDER, required=false) String sortorder
    ){
        // The session id must be set before the assembler uses the service at the end of this
        // method.
        EventService eventService = eventSvcFactory.getService();
        eventService.setSessionIdentifier(securityHelper.getSessionId());

        // Becomes true only when a page start index or page size is given, in either spelling, and
        // is passed on to the assembler.
        Boolean pagination = false;

        FilterWithOp[] filterWithOps = null;
        // The filter is only read when a filter string is present; a filterType without a filter
        // has no effect. Validation runs before deserializing, so a filter that does not match its
        // declared type is rejected before any entry is used.
        if (filter != null){
            //validate and deserialize the filter
            FilterType.validate(filterType, filter);
            filterWithOps = FilterWithOp.deSerialize(filter);
        }

        // construct the parameters
        EventSearchCriteria searchCriteria = new EventSearchCriteria();

        // The value lists are created up front so that the filter loop below can add to a list
        // that a query parameter has already started. Each time a list grows, its setter is called
        // again.
        List<String> cList = new ArrayList<String>();
        List<String> tList = new ArrayList<String>();
        List<String> nList = new ArrayList<String>();
        List<String> mList = new ArrayList<String>();
        List<String> oList = new ArrayList<String>();
        List<String> sList = new ArrayList<String>();
        List<Long> jList = new ArrayList<Long>();

        Date convertedFrom = null;
        Date convertedTo = null;
        // Holds the most recently parsed eventTime filter value; each eventTime entry overwrites
        // it.
        Date convertedDate = null; //for "eventTime"

        // get all properties
        if (category != null) {
            // Values are upper-cased before matching, so category=abc searches for ABC. The same
            // holds for type, name, module, operation and status.
            cList.add(category.toUpperCase());
            searchCriteria.setCategories(cList);
        }
        if (type != null) {
            tList.add(type.toUpperCase());
            searchCriteria.setTypes(tList);
        }
        if (name != null) {
            nList.add(name.toUpperCase());
            searchCriteria.setNames(nList);
        }
        if (module != null) {
            mList.add(module.toUpperCase());
            searchCriteria.setModules(mList);
        }
        if (operation != null) {
            oList.add(operation.toUpperCase());
            searchCriteria.setOperations(oList);
        }
        if (status != null) {
            sList.add(status.toUpperCase());
            searchCriteria.setStatus(sList);
        }
        // A jobId that is not all digits is ignored rather than rejected.
        if (jobId != null && isNumber(jobId)) {
            jList.add(Long.valueOf(jobId));
            searchCriteria.setJobs(jList);
        }
        // The key pairs a job session with a task, and task 0 stands in when the task id is absent
        // or not numeric. For example, jobsessionId=42 alone gives (42, 0), and adding
        // jobsessionTaskId=7 gives (42, 7). A task id without a numeric jobsessionId is ignored
        // here.
        if (jobsessionId != null && isNumber(jobsessionId)){
            JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = null;

            if (jobsessionTaskId != null && isNumber(jobsessionTaskId)){
                jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(jobsessionId), Long.valueOf(jobsessionTaskId));
            } else {
                jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(jobsessionId), Long.valueOf(0));
            }

            searchCriteria.setJobsessionTask(jobsessionTask);
        }

        if (from != null){
            // An all-digit value is taken as epoch milliseconds, so from=1000 gives one second
            // after the epoch. Other values go to a date pattern chosen by length.
            if (isNumber(from)){
                convertedFrom = new Date(Long.valueOf(from));
            } else {
                SimpleDateFormat formatter = null;
                if (from.length() > 10){ //time is included
                    formatter = new SimpleDateFormat(FORMAT_TIME);
                } else {
                    formatter = new SimpleDateFormat(FORMAT_DATE);
                }
                try{
                    convertedFrom = formatter.parse(from);
                } catch (Exception e){ //throw a custom exception, when the date format is not as defined at above
                    // Any parse failure is rethrown as XSBDAOException, with the parser's message
                    // as the text and the parser's exception as the cause.
                    XSBDAOException x = new XSBDAOException(e.toString(), e);
                    throw x;
                }
            }
            // Sets the lower time bound; an eventTime filter further down can overwrite it.
            searchCriteria.setEventLaterThan(convertedFrom);
        }

        // Same conversion rules as from, but the result sets the upper time bound.
        if (to != null){
            if (isNumber(to)){
                convertedTo = new Date(Long.valueOf(to));
            } else {
                SimpleDateFormat formatter = null;
                if (to.length() > 10){ //time is included
                    formatter = new SimpleDateFormat(FORMAT_TIME);
                } else {
                    formatter = new SimpleDateFormat(FORMAT_DATE);
                }
                try{
                    convertedTo = formatter.parse(to);
                } catch (Exception e){ //throw a custom exception, when the date format is not as defined at above
                    XSBDAOException x = new XSBDAOException(e.toString(), e);
                    throw x;
                }
            }
            searchCriteria.setEventEarlierThan(convertedTo);
        }

        if (start != null){
            // start and end bound the event id range. They are parsed without the isNumber check,
            // so a value that is not numeric throws NumberFormatException.
            searchCriteria.setEventIdGreaterThan(Long.valueOf(start));
        }

        if (end != null) {
            searchCriteria.setEventIdLessThan(Long.valueOf(end));
        }

        if (count != null) {
            searchCriteria.setRequestCount(Integer.valueOf(count));
        }

        // Page index and page size both switch pagination on, each one independently of the other.
        if (pageStartIndex != null) {
            pagination = true;
            searchCriteria.setStartIndex(Integer.valueOf(pageStartIndex));
        } else if (pagestartindex != null){
            pagination = true;
            searchCriteria.setStartIndex(Integer.valueOf(pagestartindex));
        }

        if (pageSize != null) {
            pagination = true;
            // Overwrites any value set from count above.
            searchCriteria.setRequestCount(Integer.valueOf(pageSize));
        } else if (pagesize != null){
            pagination = true;
            searchCriteria.setRequestCount(Integer.valueOf(pagesize));
        }


        // A single sort list is built in order: the sortby entry comes first and the entries of
        // the sort string are added after it. The list is set on the criteria even when empty.
        List<SortCriteria> scList = new ArrayList<SortCriteria>();

        if (sortby != null){
            SortCriteria.SortOrderType orderType = SortCriteria.SortOrderType.ASCENDING;
            // With sortby but no sortorder, the order is ascending.
            if (sortorder != null){
                String sortOrderValue = sortorder.toUpperCase();
                if (sortOrderValue.contains(SORT_DESCENDING)){
                    orderType = SortCriteria.SortOrderType.DESCENDING;
                }
            }

            SortCriteria sortC = new SortCriteria(sortby, orderType);
            scList.add(sortC);
        }
        searchCriteria.setSortCriteria(scList);


        // Filter properties are matched without regard to case, and unknown properties are skipped
        // without error. The operator is only read for eventTime; other properties always add to
        // their list or set a key.
        if (filterWithOps != null){
            for (FilterWithOp filterWithOp : filterWithOps){
                String property = filterWithOp.getProperty();
                String op = filterWithOp.getOp();
                String value = filterWithOp.getValue();

                // two filters can refer to the same property
                if (property.compareToIgnoreCase(EVENT_CATEGORY) == 0){
                    // For example, category=abc together with a filter entry for category with
                    // value xyz gives the list [ABC, XYZ].
                    cList.add(value.toUpperCase());
                    searchCriteria.setCategories(cList);
                }
                else if (property.compareToIgnoreCase(EVENT_TYPE) == 0){
                    tList.add(value.toUpperCase());
                    searchCriteria.setTypes(tList);
                }
                else if (property.compareToIgnoreCase(EVENT_NAME) == 0){
                    nList.add(value.toUpperCase());
                    searchCriteria.setNames(nList);
                }
                else if (property.compareToIgnoreCase(EVENT_MODULE) == 0){
                    mList.add(value.toUpperCase());
                    searchCriteria.setModules(mList);
                }
                else if (property.compareToIgnoreCase(EVENT_OPERATION) == 0){
                    oList.add(value.toUpperCase());
                    searchCriteria.setOperations(oList);
                }
                else if (property.compareToIgnoreCase(EVENT_STATUS) == 0){
                    sList.add(value.toUpperCase());
                    searchCriteria.setStatus(sList);
                }
                else if (property.compareToIgnoreCase(EVENT_JOBSESSIONID) == 0){
                    // Replaces any key built from the query parameters. The value is parsed
                    // without the isNumber check, so a non-numeric value throws
                    // NumberFormatException. The task part comes from the jobsessionTaskId query
                    // parameter, or is 0 when that is missing.
                    JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = null;
                    if (jobsessionTaskId != null && isNumber(jobsessionTaskId)){
                        jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(value), Long.valueOf(jobsessionTaskId));
                    } else {
                        jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(value), Long.valueOf(0));
                    }
                    searchCriteria.setJobsessionTask(jobsessionTask);
                }
                else if (property.compareToIgnoreCase(EVENT_TASKID) == 0){
                    // Applies only when both the filter value and the jobsessionId query parameter
                    // are numeric. The session part is the query parameter, not a jobsessionId
                    // filter entry, and the new key replaces any earlier one.
                    if (value != null && isNumber(value) && jobsessionId != null && isNumber(jobsessionId)){
                        JobsessionTaskDTO.JobsessionTaskKey jobsessionTask = null;
                        if (jobsessionId != null && isNumber(jobsessionId)){
                            jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(jobsessionId), Long.valueOf(value));
                        } else {
                            jobsessionTask = new JobsessionTaskDTO.JobsessionTaskKey(Long.valueOf(jobsessionId), Long.valueOf(0));
                        }
                        searchCriteria.setJobsessionTask(jobsessionTask);
                    }
                }
                else if (property.compareToIgnoreCase(EVENT_JOBID) == 0){
                    // Numeric job ids are added to the same list as the jobId query parameter;
                    // other values are skipped.
                    if (value != null && !value.isEmpty() && isNumber(value)){
                        jList.add(Long.valueOf(value));
                        searchCriteria.setJobs(jList);
                    }
                }
                else if (property.compareToIgnoreCase(EVENT_TIME) == 0){
                    // Converted with the same rules as from and to: digits are epoch milliseconds,
                    // otherwise the pattern is chosen by length.
                    if (isNumber(value)){
                        convertedDate = new Date(Long.valueOf(value));
                    } else {
                        SimpleDateFormat formatter = null;
                        if (value.length() > 10){ //time is included
                            formatter = new SimpleDateFormat(FORMAT_TIME);
                        } else {
                            formatter = new SimpleDateFormat(FORMAT_DATE);
                        }
                        try{
                            convertedDate = formatter.parse(value);
                        } catch (Exception e){ //throw a custom exception, when the date format is not as defined at above
                            XSBDAOException x = new XSBDAOException(e.toString(), e);
                            throw x;
                        }
                    }
                    // Greater-than and greater-or-equal both set only the lower bound, and
                    // less-than and less-or-equal both set only the upper bound; strict and
                    // inclusive are not told apart here. Equal sets both bounds to the same
                    // instant. Any other operator parses the date but sets no bound. These bounds
                    // overwrite the from and to parameters.
                    if (FilterOperator.LARGER_OR_EQUAL.equalsName(op) || FilterOperator.LARGER_THAN.equalsName(op)){
                        searchCriteria.setEventLaterThan(convertedDate);
                    } else if (FilterOperator.EQUAL.equalsName(op)){
                        searchCriteria.setEventLaterThan(convertedDate);
                        searchCriteria.setEventEarlierThan(convertedDate);
                    } else if (FilterOperator.LESS_OR_EQUAL.equalsName(op) || FilterOperator.LESS_THAN.equalsName(op)){
                        searchCriteria.setEventEarlierThan(convertedDate);
                    }
                }
            }
        }

        if (sort != null){
            //deserialize the parameters
            Sorter[] sorters = null;
            // Each entry of the sort string becomes one sort criterion after the sortby one, and
            // its direction uses the same DES rule.
            sorters = Sorter.deSerialize(sort);
            for (Sorter sorter : sorters){
                String property = sorter.getProperty();
                String direction = sorter.getDirection();

                SortCriteria.SortOrderType orderType = SortCriteria.SortOrderType.ASCENDING;
                String sortOrderValue = direction.toUpperCase();
                if (sortOrderValue.contains(SORT_DESCENDING)){
                    orderType = SortCriteria.SortOrderType.DESCENDING;
                }

                SortCriteria sortC = new SortCriteria(property, orderType);
                scList.add(sortC);
            }
            searchCriteria.setSortCriteria(scList);

        }

        // A positive integer switches on detailed logging at level 0. Zero or a negative value
        // leaves the level unset, and a non-numeric value throws NumberFormatException.
        if (debug != null && Integer.valueOf(debug) > 0){
            searchCriteria.setLogLevel(0); //0 for detail
        }

        // call the service
        EventsResource eventResource = eventsResourceAssembler.toResource(eventService, searchCriteria, pagination);

        // The assembler has already run the search, so this only wraps the result with status 200.
        return new ResponseEntity<EventsResource>(eventResource, HttpStatus.OK);

    }


    /**
     * @description Adds the specified Event to XSB
     */
    @RequestMapping(method = RequestMethod.POST, value = "/")
    public HttpEntity<EventDetailResource> addEvent(@RequestBody Event event){

        EventService eventService = eventSvcFactory.getService();
        eventService.setSessionIdentifier(securityHelper.getSessionId());

        // The checks below run on the converted DTO, so they see the values the assembler
        // produced, not the raw body.
        EventDTO eventDTO = eventDetailResourceAssembler.toDTO(event);
        eventDTO.setId(null); //for add, make sure the Id is null
        eventDTO.setUUID(null); //for add, make sure the UUID is null
        // Name, type and category are required; the exception handler in this package turns this
        // exception into a 400 response before any write takes place.
        if ( eventDTO.getName() == null || eventDTO.getType() == null || eventDTO.getCategory() == null){
            throw new EventMissingNameOrTypeOrCategoryException();
        }
        // The service returns the new id, and the event is read back so that the response shows
        // what getById returns rather than echoing the request body.
        Long eId = eventService.addEvent(eventDTO);
        EventSearchDTO eventDTOAdded = eventService.getById(eId);

        HttpHeaders headers = new HttpHeaders();
        // The Location header is this controller's link with the stored event id appended, so it
        // points at the getEvent path for the new record.
        URI uri = WebMvcLinkBuilder.linkTo(EventController.class).slash(eventDTOAdded.getEventId()).toUri();
        headers.setLocation(uri);

        // Responds with 201 Created, the Location header and the stored event.
        return new ResponseEntity<EventDetailResource>(eventDetailResourceAssembler.toResource(eventDTOAdded),
                headers, HttpStatus.CREATED);

    }

    /**
     * @description Aggregates events as described by the request
     */
    @RequestMapping(method = RequestMethod.POST, value = "/aggregate")
    public HttpEntity<EventsAggregateResource> aggregate(@RequestBody Map<String, Object> request,
                                                         @RequestParam(required = false) Map<String, Object> params,
                                                         Locale locale){

        EventService eventService = eventSvcFactory.getService();
        eventService.setSessionIdentifier(securityHelper.getSessionId());

        logger.info("POST event aggregation");

        // The query parameters and the request body are both passed through, with the locale, to
        // the assembler, which reads the aggregation request.
        EventsAggregateResource resource = eventsAggregateResourceAssembler.toResource(eventService, params, request, locale);

        // A null resource from the assembler becomes a 400 response with no body.
        if (resource == null){
            return new ResponseEntity<EventsAggregateResource>(HttpStatus.BAD_REQUEST);
        }

        return new ResponseEntity<EventsAggregateResource>(resource, HttpStatus.OK);

    }

    /**
     * @description Get the specified Event
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{eventId}")
    public HttpEntity<EventDetailResource> getEvent(@PathVariable String eventId){

        EventService eventService = eventSvcFactory.getService();
        eventService.setSessionIdentifier(securityHelper.getSessionId());

        try {
            // A non-numeric path id throws NumberFormatException here; it is not caught by this
            // block.
            EventSearchDTO eventDTO = eventService.getById(Long.valueOf(eventId));
            return new ResponseEntity<EventDetailResource>(eventDetailResourceAssembler.toResource(eventDTO), HttpStatus.OK);
        } catch (XSBRecordDoesNotExistException e){
            // Converts the persistence exception into the API exception and sets the path id as
            // its message parameter; the package's handler maps it to 404.
            EventRecordDoesNotExistException ex = new EventRecordDoesNotExistException(null, e);
            ex.setParams(new String[]{eventId.toString()});
            throw ex;
        }

    }

    /**
     * @description List all future events for the specified Event
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{eventId}/action/{actionType}")
    @ResponseBody
    public HttpEntity<EventTriggerTimes> getFutureEvent(@PathVariable String eventId,
                                                       @PathVariable String actionType,
                                                       @RequestBody EventWatch eventManager){

        // Only the exact, case-sensitive action "list" is supported; any other action throws
        // IllegalArgumentException before a service is fetched.
        if (actionType.equals(ACTION_LIST)){
            EventService eventService = eventSvcFactory.getService();
            eventService.setSessionIdentifier(securityHelper.getSessionId());

            // The body's start and end times are read as epoch milliseconds and bound the window
            // for which the event's trigger times are listed.
            return new ResponseEntity<EventTriggerTimes>(eventFutureTriggerTimesAssembler.toResource(eventService, Long.valueOf(eventId),
                            new Date(eventManager.getStartTime()), new Date(eventManager.getEndTime())), HttpStatus.OK);
        } else {

            throw new IllegalArgumentException();
        }

    }

    /**
     * @description Update the specified Event
     */
    @RequestMapping(method = RequestMethod.PUT,value = "/{eventId}")
    public HttpEntity<EventDetailResource> updateEvent(@RequestBody Event event,
                                                       @PathVariable String eventId){

        EventService eventService = eventSvcFactory.getService();
        eventService.setSessionIdentifier(securityHelper.getSessionId());

        // The id comes from the path and not from the body.
        EventDTO eventDTO = eventDetailResourceAssembler.toDTO(event);
        //update priority only if it is set and not zero. A zero priority means no change
        if (event.getPriority() != null && event.getPriority() != 0) {
            eventDTO.updatePriority(event.getPriority());
        }
        // The DTO the service returns replaces the local one, and the response is built from it.
        eventDTO = eventService.updateEvent(Long.valueOf(eventId), eventDTO);
        return new ResponseEntity<EventDetailResource>(eventDetailResourceAssembler.toResource(eventDTO), HttpStatus.OK);

    }

    /**
     * @description Removes the specified Event from XSB
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{eventId}")
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public void deleteEvent(@PathVariable String eventId){

        EventService eventService = eventSvcFactory.getService();
        eventService.setSessionIdentifier(securityHelper.getSessionId());

        // A non-numeric id throws NumberFormatException before the service is called; on success
        // the response is 200 with no body, set by the annotations.
        eventService.deleteById(Long.valueOf(eventId));
    }

    /**
     * @description Answers all OPTIONS requests with the allowed methods
     */
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest(){
        HttpHeaders headers = new HttpHeaders();
        // Fixed for every path under this controller; built without a service or session.
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
        return  new ResponseEntity(headers, HttpStatus.OK);
    }

}
