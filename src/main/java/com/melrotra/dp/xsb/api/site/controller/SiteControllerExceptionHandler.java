/*
 * Turns exceptions from the site endpoints into ControllerErrorMessage responses, choosing the
 * status by exception type. Invalid input, duplicates, generic site errors and sites still in use
 * give 400; missing records or sites give 404; throttle-update and storage-lookup failures give
 * 500. The message text comes from the inherited buildErrMsg and buildErrHttyEntity. For the
 * in-use case, the exception's parameters are first rewritten into one readable list of associated
 * objects, with storage details looked up through AssocLib.
 */
package com.melrotra.dp.xsb.api.site.controller;

import com.melrotra.dp.xsb.api.storage.resource.StorageResource;
import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.site.exception.SiteCannotBeDeletedInUseException;
import com.melrotra.dp.xsb.api.site.exception.SiteDoesNotExistException;
import com.melrotra.dp.xsb.api.site.exception.SiteException;
import com.melrotra.dp.xsb.api.site.exception.SiteInvalidInputException;
import com.melrotra.dp.xsb.api.site.exception.StoragesGetException;
import com.melrotra.dp.xsb.api.site.exception.UpdateThrottleException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * SiteControllerExceptionHandler extends ControllerExceptionHandler, its purpose is to handle SiteException and its
 * subclass exceptions.
 * 
 */
@ControllerAdvice
public class SiteControllerExceptionHandler extends ControllerExceptionHandler {

    @Autowired
	private AssocLib assocLib;


    
    @ExceptionHandler({ SiteCannotBeDeletedInUseException.class })
    public HttpEntity<ControllerErrorMessage> handleBadRSiteDelete(XSBException ex, Locale locale) {
    	// The original params are captured before attachAssociatedObjectDetails overwrites them.
    	// The message text is then built from the joined string, while parametersByName still
    	// carries the original objects under "associatedObjects".
    	Object[] associatedObjects = ex.getParams();
        attachAssociatedObjectDetails(ex);
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        Map<String,List<Object>> parametersByName = new HashMap<String,List<Object>>();
        parametersByName.put("associatedObjects", Arrays.asList(associatedObjects));
        errMsg.setParametersByName(parametersByName);
        return new ResponseEntity<ControllerErrorMessage>(errMsg,HttpStatus.BAD_REQUEST);
    }
    
	/**
	 * Each param must be a Vertex, or the cast throws ClassCastException. Storage vertices are
	 * converted to StorageResource so that their type display name and host address are shown;
	 * other vertices use their own type and name. The exception is changed in place.
	 */
	private void attachAssociatedObjectDetails(XSBException ex) {
		StringBuilder errorMessage = new StringBuilder();
		String ASSOCIATED_OBJECTS_MESSAGE = " type:{0} , name:{1} ,";
		String ASSOCIATED_OBJECTS_MESSAGE2 = " type:{0} , address:{1} ,";
		Arrays.asList(ex.getParams()).stream().map(param->((Vertex)param)).forEach(param -> {

			if(param.getType().equals("storage")){
				StorageResource storageResource=assocLib.convertIncomingVertexIntoResource(param, StorageResource.class);
				errorMessage.append(MessageFormat.format(ASSOCIATED_OBJECTS_MESSAGE2, new String[] {
						storageResource.getTypeDisplayName(),
						storageResource.getHostAddress() }));
			}else{
				errorMessage.append(MessageFormat.format(ASSOCIATED_OBJECTS_MESSAGE, new String[] { param.getType(),
						param.getName() }));
			}
			

		});
		// Each entry ends with a comma, so dropping the last character trims only the final one.
		// For two vertices: " type:A , name:x , type:B , name:y".
		errorMessage.deleteCharAt(errorMessage.length() - 1);
		// Replaces params with a one-element array, so buildErrMsg receives the whole list as a
		// single argument.
		ex.setParams(new String[] { errorMessage.toString() });
	}

    /**
     * Handle exceptions that causing HTTP 400 response.
     * 
     */
    @ExceptionHandler({ XSBDuplicateRecordException.class, XSBRecordAlreadyExistException.class,
    		SiteInvalidInputException.class, SiteException.class})
    public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale) {
    	
        // SiteException is listed here too. Spring picks the handler whose declared type is
        // nearest to the thrown exception, so types mapped by other methods in this class are not
        // caught here.
        ControllerErrorMessage errMsg = buildErrMsg(ex,locale,ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }

    /**
     * Handles exceptions causing HTTP 404 response.
     */
    @ExceptionHandler({ XSBRecordDoesNotExistException.class })
    public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {
        // An empty parameter array is passed, so no exception parameters reach the message. The
        // method also accepts any Exception type.
        ControllerErrorMessage errMsg = buildErrMsg(ex,locale,new Object[]{});
        return new ResponseEntity<ControllerErrorMessage>(errMsg,HttpStatus.NOT_FOUND);
    }

    /**
     * Handles exceptions causing HTTP 404 response.
     */
    @ExceptionHandler({ SiteDoesNotExistException.class })
    public HttpEntity<ControllerErrorMessage> handleSpecificNotFound(XSBException ex, Locale locale) {
    	// Same 404 status as handleNotFound, but the exception's own parameters are kept for the
    	// message.
    	return buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
    }
    
    /**
     * Handles exceptions causing HTTP 500 response.
     */
    @ExceptionHandler({ UpdateThrottleException.class, StoragesGetException.class })
    public HttpEntity<ControllerErrorMessage> handleThrottleUpdate(XSBException ex, Locale locale) {
    	// Both of these types are reported as 500, with their parameters passed on to the message.
    	return buildErrHttyEntity(HttpStatus.INTERNAL_SERVER_ERROR, ex, locale, ex.getParams());
    }

}
