/*
 * Exposes REST endpoints that list, describe, download, create and delete files and directories on
 * a Netapp volume or on one of its snapshots. Every public handler first checks the caller's
 * permission on the volume through NetappRbac. Depending on the operation, it then builds query
 * options, looks up the node, volume and snapshot names for an audit entry, and delegates to the
 * private helpers, the resource assemblers or NetappQuery. A null snapshot id selects the volume
 * itself and a non-null one selects that snapshot. Several handlers share a URL and are told apart
 * only by the action query parameter.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.resource.NodeNetappFileDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeNetappFileDetailResourceAssembler;
import com.melrotra.dp.xsb.api.netapp.resource.NodeNetappFileIgnoreMixIn;
import com.melrotra.dp.xsb.api.netapp.resource.NodeNetappFileViewMixIn;
import com.melrotra.dp.xsb.api.netapp.resource.NodeNetappFilesDetailResource;
import com.melrotra.dp.xsb.api.netapp.resource.NodeNetappFilesDetailResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.type.NetappFile;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class NetappFileController {

	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NetappRbac rbac;

	@Autowired
	private NodeNetappFilesDetailResourceAssembler nodeNetappFilesDetailResourceAssembler;

	@Autowired
	private NodeNetappFileDetailResourceAssembler nodeNetappFileDetailResourceAssembler;

	@Autowired
	private NetappRegistar netappRegistar;

	@Autowired
	private HttpAuditLogger httpAuditLogger;

	@Autowired
	private SecurityHelper securityHelper;

	private OperationMessages om = new OperationMessages();

	/**
	 * Used only by the two download handlers, which log an IOException here before rethrowing it.
	 */
	private static final Logger logger = LoggerFactory.getLogger(NetappFileController.class);

	/**
	 * Shared by both stat handlers. The assembler builds the single-file detail resource for the
	 * path, and it is returned with 200. Volume routes pass a null snapshot id.
	 */
	private ResponseEntity<NodeNetappFileDetailResource> statNetappFile(String netappId, String volumeId,
			String snapshotId, String filePath) {

		NodeNetappFileDetailResource resource = nodeNetappFileDetailResourceAssembler.toResourceNode(netappId, volumeId,
				snapshotId, filePath);
		return new ResponseEntity<NodeNetappFileDetailResource>(resource, HttpStatus.OK);

	}

	/**
	 * Shared by the two plain listing handlers. The assembler receives the path, tag and query
	 * options and builds the directory listing resource, which is returned unchanged with 200.
	 */
	private ResponseEntity<NodeNetappFilesDetailResource> getNetappFile(String netappId, String volumeId,
			String snapshotId, String filePath, String fileTag, BaseQueryOptions queryOptions) {

		NodeNetappFilesDetailResource resource = nodeNetappFilesDetailResourceAssembler.toResourceNode(netappId,
				volumeId, snapshotId, filePath, fileTag, queryOptions);
		return new ResponseEntity<NodeNetappFilesDetailResource>(resource, HttpStatus.OK);

	}

	/**
	 * Builds the same listing resource as getNetappFile but returns it as a JSON tree shaped by
	 * Jackson mix-ins. The two view handlers use this so the view endpoints can differ in output
	 * from the plain listing without changing the resource classes.
	 */
	private ResponseEntity<JsonNode> getNetappFileView(String netappId, String volumeId, String snapshotId,
			String filePath, String fileTag, BaseQueryOptions queryOptions) {

		NodeNetappFilesDetailResource resource = nodeNetappFilesDetailResourceAssembler.toResourceNode(netappId,
				volumeId, snapshotId, filePath, fileTag, queryOptions);

		// A new mapper is created on each call, so the mix-ins registered below affect only this
		// mapper and not any other serialization of these types.
		ObjectMapper jsonObjectMapper = new ObjectMapper();
		// The annotations of NodeNetappFileViewMixIn are applied to the listing resource as if
		// declared on it.
		jsonObjectMapper.addMixInAnnotations(NodeNetappFilesDetailResource.class, NodeNetappFileViewMixIn.class);
		// This mix-in applies to every NetappFile object the mapper meets while walking the
		// resource, not just the top-level one.
		jsonObjectMapper.addMixInAnnotations(NetappFile.class, NodeNetappFileIgnoreMixIn.class);

		// The resource is converted to a tree here, so the mix-in shaping is already fixed when
		// the response is written out as a JsonNode.
		JsonNode jsonNode = jsonObjectMapper.valueToTree(resource);

		return new ResponseEntity<JsonNode>(jsonNode, HttpStatus.OK);

	}

	/************************************
	 * REST operations for Netapp File *
	 ************************************/

	// GET /{netappId}/volume/{volumeId}/file?action=dir
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeId}/file", params = "action=dir", produces = {
			"application/json;charset=UTF-8" })
	public ResponseEntity<NodeNetappFilesDetailResource> getNodeNetappFileInVolume(HttpServletResponse response,
			HttpServletRequest req, @PathVariable String netappId, @PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "count", required = false) Integer fileCount,
			@RequestParam(value = "tag", required = false) String fileTag,
			@RequestParam(value = "path", required = false) String filePath,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);

		// The constructor gets every query parameter, because Spring binds an unnamed Map
		// @RequestParam to all of them, including action, path and tag. The converted filter, sort
		// and embed objects are set afterwards, so the options carry the typed values for those
		// three.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		// Unlike the other handlers, this listing writes no audit entry before delegating.
		queryOptions.setEmbed(embed);

		// List files in volume
		return getNetappFile(netappId, volumeId, null, filePath, fileTag, queryOptions);

	}

	// GET /{netappId}/volume/{volumeId}/netappfileview?action=dir
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeId}/netappfileview", params = "action=dir", produces = {
			"application/json;charset=UTF-8" })
	public ResponseEntity<JsonNode> getNodeNetappFileViewInVolume(HttpServletResponse response, HttpServletRequest req,
			@PathVariable String netappId, @PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "count", required = false) Integer fileCount,
			@RequestParam(value = "tag", required = false) String fileTag,
			@RequestParam(value = "path", required = false) String filePath,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		// The node and volume are read only to put their names into the audit message. These
		// lookups and the audit entry come before the listing, so the entry is written even if
		// building the listing then fails.
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Netapp file view for volume " + volume.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());

		// List files in volume
		return getNetappFileView(netappId, volumeId, null, filePath, fileTag, queryOptions);

	}

	// GET /{netappId}/volume/{volumeId}/snapshot/{snapshotId}/file?action=dir
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeId}/snapshot/{snapshotId}/file", params = "action=dir", produces = {
			"application/json;charset=UTF-8" })
	public ResponseEntity<NodeNetappFilesDetailResource> getNodeNetappFileInSnapshot(@PathVariable String netappId,
			@PathVariable String volumeId, @PathVariable String snapshotId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "count", required = false) Integer fileCount,
			@RequestParam(value = "tag", required = false) String fileTag,
			@RequestParam(value = "path", required = false) String filePath,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
		// The snapshot is fetched only for its name in the audit text; the listing itself is
		// driven by the raw snapshotId passed below.
		NetappSnapshot sp = netappQuery.getSnapshot(netappId, volumeId, snapshotId);

		// The audit entry is written before the listing is built, matching the other snapshot
		// handlers.
		httpAuditLogger.logAuditMessage("GET", "Retrieved snapshot file " + sp.getName() + " for volume "
				+ volume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());

		// List files in snapshot
		return getNetappFile(netappId, volumeId, snapshotId, filePath, fileTag, queryOptions);

	}

	// GET /{netappId}/volume/{volumeId}/snapshot/{snapshotId}/netappfileview?action=dir
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeId}/snapshot/{snapshotId}/netappfileview", params = "action=dir", produces = {
			"application/json;charset=UTF-8" })
	public ResponseEntity<JsonNode> getNodeNetappFileViewInSnapshot(@PathVariable String netappId,
			@PathVariable String volumeId, @PathVariable String snapshotId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "count", required = false) Integer fileCount,
			@RequestParam(value = "tag", required = false) String fileTag,
			@RequestParam(value = "path", required = false) String filePath,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
		NetappSnapshot sp = netappQuery.getSnapshot(netappId, volumeId, snapshotId);

		// Same audit pattern as the listing above; only the response form differs, through
		// getNetappFileView.
		httpAuditLogger.logAuditMessage("GET", "Retrieved file view for snapshot " + sp.getName() + " for volume "
				+ volume.getName() + " for Netapp node " + netapp.getName(), securityHelper.getSessionId());

		// List files in snapshot
		return getNetappFileView(netappId, volumeId, snapshotId, filePath, fileTag, queryOptions);

	}

	// GET /{netappId}/volume/{volumeId}/file?action=download
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeId}/file", params = "action=download")
	public void downloadNetappFileInVolume(HttpServletResponse response, @PathVariable String netappId,
			@PathVariable String volumeId, @RequestParam(value = "path", required = false) String filePath) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);

		// The try covers the stat, the header and the body write, so an IOException from the
		// servlet stream at any of these steps lands in the catch.
		try {
			// The stat is fetched first only to get the file name for the download header.
			// Snapshot id null means the live volume.
			NetappFile fileStat = netappQuery.getNetappFileStat(netappId, volumeId, null, filePath);

			String headerKey = "Content-Disposition";
			// For a file named report.csv this yields attachment; filename="report.csv". The name
			// is inserted as returned, between double quotes.
			String headerValue = String.format("attachment; filename=\"%s\"", fileStat.getName());
			// The header has to be set before the body is written. Once the response is committed,
			// headers can no longer change.
			response.setHeader(headerKey, headerValue);

			// The whole content returned by getNetappFileContent is written to the response stream
			// in a single call.
			response.getOutputStream().write(netappQuery.getNetappFileContent(netappId, volumeId, null, filePath));
			// flushBuffer commits the response and sends the bytes, so anything after this point
			// cannot alter the status or headers.
			response.flushBuffer();

			// The audit lookups sit inside the try after the write, so the entry is made only when
			// the file was sent without an IOException.
			Netapp netapp = netappRegistar.read(netappId, null);
			NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
			httpAuditLogger.logAuditMessage("GET", "Downloaded Netapp file for volume " + volume.getName()
					+ " for Netapp node " + netapp.getName(), securityHelper.getSessionId());
		} catch (IOException e) {
			// The error is logged with its stack trace, then rethrown as XSBException, keeping the
			// original message and cause.
			logger.error("IOException", e);
			throw new XSBException(e.getMessage(), e);
		}

	}

	// GET /{netappId}/volume/{volumeId}/snapshot/{snapshotId}/file?action=download
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeId}/snapshot/{snapshotId}/file", params = "action=download")
	public void downloadNetappFileInSnapshot(HttpServletResponse response, @PathVariable String netappId,
			@PathVariable String volumeId, @PathVariable String snapshotId,
			@RequestParam(value = "path", required = false) String filePath,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);

		try {
			// Same sequence as the volume download, but the stat and content come from the given
			// snapshot.
			NetappFile fileStat = netappQuery.getNetappFileStat(netappId, volumeId, snapshotId, filePath);

			String headerKey = "Content-Disposition";
			String headerValue = String.format("attachment; filename=\"%s\"", fileStat.getName());
			response.setHeader(headerKey, headerValue);

			response.getOutputStream()
					.write(netappQuery.getNetappFileContent(netappId, volumeId, snapshotId, filePath));
			response.flushBuffer();

		} catch (IOException e) {
			// Logged and wrapped the same way as in the volume download.
			logger.error("IOException", e);
			throw new XSBException(e.getMessage(), e);
		}

		// These lookups follow the try block, yet they still run only after a successful send,
		// because the catch always rethrows.
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
		NetappSnapshot sp = netappQuery.getSnapshot(netappId, volumeId, snapshotId);

		httpAuditLogger.logAuditMessage("GET",
				"Downloaded Netapp file for snapshot " + sp.getName() + " for volume " + volume.getName()
						+ " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());

	}

	// GET /{netappId}/volume/{volumeId}/file?action=stat
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeId}/file", params = "action=stat", produces = {
			"application/json;charset=UTF-8" })
	public ResponseEntity<NodeNetappFileDetailResource> statNetappFileInVolume(@PathVariable String netappId,
			@PathVariable String volumeId, @RequestParam(value = "path", required = false) String filePath) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);

		// The audit entry is written before the stat is taken, so it is recorded even when the
		// stat then fails.
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Netapp stat file for volume " + volume.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());

		// Get file stat info
		return statNetappFile(netappId, volumeId, null, filePath);

	}

	// GET /{netappId}/volume/{volumeId}/snapshot/{snapshotId}/file?action=stat
	@RequestMapping(method = RequestMethod.GET, value = "/{netappId}/volume/{volumeId}/snapshot/{snapshotId}/file", params = "action=stat", produces = {
			"application/json;charset=UTF-8" })
	public ResponseEntity<NodeNetappFileDetailResource> statNodeNetappFileInSnapshot(@PathVariable String netappId,
			@PathVariable String volumeId, @PathVariable String snapshotId,
			@RequestParam(value = "path", required = false) String filePath) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_VIEW);

		// The node, volume and snapshot lookups serve only the audit text; the stat below uses the
		// raw ids.
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
		NetappSnapshot sp = netappQuery.getSnapshot(netappId, volumeId, snapshotId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved Netapp stat file for snapshot " + sp.getName()
				+ " for volume " + volume.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());

		// Get snapshot file stat info
		return statNetappFile(netappId, volumeId, snapshotId, filePath);

	}

	// POST /{netappId}/volume/{volumeId}/file?action=createdir
	@RequestMapping(method = RequestMethod.POST, value = "/{netappId}/volume/{volumeId}/file", params = "action=createdir", produces = {
			"application/json;charset=UTF-8" })
	public HttpEntity<NodeNetappFileDetailResource> createNetappDirectory(@PathVariable String netappId,
			@PathVariable String volumeId, @RequestParam(value = "path", required = true) String filePath) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_EDIT);

		// The directory is created first, and the value createNetappDirectory returns is passed to
		// the assembler in the file-path position. The response therefore describes that result,
		// not the requested path string. This handler requires edit permission rather than view.
		NodeNetappFileDetailResource resource = nodeNetappFileDetailResourceAssembler.toResourceNode(netappId, volumeId,
				null, netappQuery.createNetappDirectory(netappId, volumeId, null, filePath));

		// The audit lookups follow creation, so the entry is written only after
		// createNetappDirectory returned.
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
		httpAuditLogger.logAuditMessage("POST",
				"Created Netapp directory for volume " + volume.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());
		// A successful creation answers 201 Created with the new directory's resource as body.
		return new ResponseEntity<NodeNetappFileDetailResource>(resource, HttpStatus.CREATED);

	}

	// DELETE /{netappId}/volume/{volumeId}/file
	@RequestMapping(method = RequestMethod.DELETE, value = "/{netappId}/volume/{volumeId}/file", produces = {
			"application/json;charset=UTF-8" })
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteNetappDirectory(@PathVariable String netappId, @PathVariable String volumeId,
			@RequestParam(value = "path", required = true) String filePath) {

		// Check permission
		rbac.assertPermissionByVolumeId(netappId, volumeId, NetappRbac.PERM_DEFAULT_EDIT);

		// The audit lookups and entry come before the delete call, so the entry is written even if
		// the delete then fails. The void return with @ResponseStatus gives 204 with no body.
		Netapp netapp = netappRegistar.read(netappId, null);
		NetappVolume volume = netappQuery.getVolumeById(netappId, volumeId);
		httpAuditLogger.logAuditMessage("DELETE",
				"Deleted Netapp directory for volume " + volume.getName() + " for Netapp node " + netapp.getName(),
				securityHelper.getSessionId());
		// The snapshot id is always null here, so deletion acts only on the volume's own file
		// tree.
		netappQuery.deleteNetappDirectory(netappId, volumeId, null, filePath);

	}

}
