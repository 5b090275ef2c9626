package com.melrotra.dp.xsb.api.vsphere.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.ApiVsphereVmActionUnknownException;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereApiNotImplementedForCatalogException;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereAsyncTaskNotFoundException;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereCatalogVersionNotFoundException;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereObjectNotFoundException;
import com.melrotra.dp.xsb.api.vsphere.controller.exception.VsphereObjectNotSupportedException;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredentialAlreadyExistException;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredentialDoesNotExistException;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredentialInvalidParameterException;
import com.melrotra.dp.xsb.api.vsphere.domain.VmTestException;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereDoesNotExistException;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereDuplicateHostException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereDatacenterNotFoundException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereDefaultSiteDoesNotExistException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereDoesNotCatalogException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindHostNameFromIdException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindHostSystemFromIdException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindHostSystemFromNameException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindVappFromIdException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindVmFromIdException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereObjectNotFound;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereOpenSessionException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereSiteDoesNotExistException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereSnapshotCreationException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereTaskInfoNoLongerExistException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVersionNotFoundException;

import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/** Exception Handler for VSphere controller.
 */
@ControllerAdvice
public class VsphereControllerExceptionHandler extends ControllerExceptionHandler {

    /** bundle string used to find correct resource bundle.*/
    private static final String BUNDLE_STRING = "VMWARE";
    /** system string used to find correct resource bundle.*/
    private static final String SYSTEM_STRING = "API";
    /** Initializes necessary strings.
     */
    @PostConstruct
    public void init() {
        // The bundle and system strings must be set before any handler builds a message.
        // @PostConstruct runs after injection and before requests are served.
        super.setBundleString(BUNDLE_STRING);
        super.setSystemString(SYSTEM_STRING);
    }

    /** Exception handler for all VmProvider object not found exceptions, resulting with NOT FOUND condition.
     * @param ex exception
     * @param locale locale
     * @return ResponseEntity structure
     */
    @ExceptionHandler({VsphereFindHostNameFromIdException.class, VsphereFindHostSystemFromIdException.class, 
        VsphereFindHostSystemFromNameException.class, VsphereFindVmFromIdException.class, VsphereFindVappFromIdException.class, 
        VsphereTaskInfoNoLongerExistException.class, VsphereAsyncTaskNotFoundException.class, VsphereDatacenterNotFoundException.class,
        VsphereCatalogVersionNotFoundException.class, VsphereApiNotImplementedForCatalogException.class,
        VsphereSiteDoesNotExistException.class, VsphereDefaultSiteDoesNotExistException.class,
        VmCredentialDoesNotExistException.class, VsphereDoesNotCatalogException.class, VsphereVersionNotFoundException.class, 
        VsphereObjectNotFound.class, com.melrotra.dp.xsb.vsphereprovider.exception.VsphereDoesNotExistException.class})
    public HttpEntity<ControllerErrorMessage> handleVsphereNotFound(final Exception ex, final Locale locale) {
        // These handlers pass only ex.getMessage() as the message parameter, not getParams(). The
        // parameter is declared as Exception so that every listed type is accepted. Within this
        // advice, each exception class may appear in only one @ExceptionHandler, or Spring reports
        // an ambiguous mapping.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }

    /** Exception handler for objects not being supported - the API is correct, but the particular object is NOT supported.
     * @param ex Thrown exception.
     * @param locale Locale for formatting messages.
     * @return HTTP Response Entity 
     */
    @ExceptionHandler(VsphereObjectNotSupportedException.class)
    public HttpEntity<ControllerErrorMessage> vsphereObjectNotSupported(final XSBException ex, final Locale locale) {
        // The handler parameter is XSBException, so the mapped exception must be assignable to it.
        // The object's params fill the message.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        // A 400 is used because the API exists but this particular object type is not supported.
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }
    /** Exception for various VMWARE provider object not found exceptions.
     * @param ex Thrown exception.
     * @param locale Locale for formatting messages.
     * @return HTTP Response Entity with NOT FOUND message  
     */
    @ExceptionHandler(VsphereObjectNotFoundException.class)
    public HttpEntity<ControllerErrorMessage> vsphereObjectNotFound(final XSBException ex, final Locale locale) {
        // VsphereObjectNotFoundException from the controller package is distinct from
        // VsphereObjectNotFound, which is handled above. Both give 404, but this one formats its
        // message from getParams() instead of the exception message.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }

    /** Exception for VMWare action unknown.
     * @param ex Thrown exception.
     * @param locale Locale for formatting messages.
     * @return HTTP Response Entity with BAD REQUEST message  
     */
    @ExceptionHandler(ApiVsphereVmActionUnknownException.class)
    public HttpEntity<ControllerErrorMessage> handleActionUnknown(final XSBException ex, final Locale locale) {
        // An unknown VM action is a client error, so it maps to 400.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }

    /** Exception for Snapshot creation.
     * @param ex Thrown exception.
     * @param locale Locale for formatting messages.
     * @return HTTP Response Entity with BAD REQUEST message  
     */
    @ExceptionHandler(VsphereSnapshotCreationException.class)
    public HttpEntity<ControllerErrorMessage> handleSnapshotCreation(final Exception ex, final Locale locale) {
        // Snapshot creation failures become 400, with the exception message as the only message
        // parameter.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }

    /** Exception for items not found.
     * @param ex Thrown exception.
     * @param locale Locale for formatting messages.
     * @return HTTP Response Entity with NOT FOUND message  
     */
    @ExceptionHandler(XSBRecordDoesNotExistException.class)
    public HttpEntity<ControllerErrorMessage> handleNotFound(final Exception ex, final Locale locale) {
        // A missing persistence record becomes 404, with its message as the only parameter.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }

    /** Exception for specific items not found.
     * @param ex Thrown exception.
     * @param locale Locale for formatting messages.
     * @return HTTP Response Entity with NOT FOUND message  
     */
    @ExceptionHandler(VsphereDoesNotExistException.class)
    public HttpEntity<ControllerErrorMessage> handleSpecificNotFound(final XSBException ex, final Locale locale) {
        // The superclass helper builds both the message and the 404 response in one call.
        return buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
    }
    
    /** Exception for various bad requests.
     * @param ex Thrown exception.
     * @param locale Locale for formatting messages.
     * @return HTTP Response Entity with BAD REQUEST message  
     */
    @ExceptionHandler({XSBCommunicationException.class, XSBDuplicateRecordException.class, VsphereDuplicateHostException.class, 
        VsphereOpenSessionException.class, VmCredentialInvalidParameterException.class, VmCredentialAlreadyExistException.class, VmTestException.class})
    public HttpEntity<ControllerErrorMessage> handleBadRequest(final XSBException ex, final Locale locale) {
        // Communication failures, duplicates and invalid credential input all map to 400 here.
        // Every listed type must be an XSBException, because that is the declared parameter type.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }
    
}
