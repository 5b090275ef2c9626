package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBSorter;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Report instances are listed and deleted by report name plus filters rather than by id. Content
 * can be read whole with getContents or streamed with getInputStream; only the stream has to be
 * closed by the caller.
 */
public interface ReportInstanceDAO extends GenericDAO<Long, ReportInstanceDTO> {

	/**
	 * Return a list of instance record DTOs for the specified report
	 *
	 * @param reportName
	 * @param filters
	 * @param sorters
	 * @param startKey
	 * @param endKey
	 * @return
	 */
	public List<ReportInstanceDTO> list (String reportName, XSBFilterWithOp[] filters, XSBSorter[] sorters, String startKey, String endKey);

	/**
	 * Persist a new report record to the database and store the generated file
	 *
	 * @param report
	 * @param file
	 * @return
	 */
	public Long create (ReportInstanceDTO report, File file);

	/**
	 * Delete all instances that match the specified filter (resource name)
	 *
	 * @param reportName
	 * @param filters
	 */
	public void delete (String reportName, XSBFilterWithOp[] filters);

	/**
	 * Return the file contents for the specified report instance, reading from an underlying file location if necessary.
	 *
	 * @param instance
	 * @return
	 */
	public byte[] getContents (ReportInstanceDTO instance);

	/**
	 * Return an input stream for the specified report instance, which may directly read from a file on disk.<br>
	 * The caller must close this stream or a resource leak may occur.
	 *
	 * @param instance
	 * @return
	 */
	public InputStream getInputStream (ReportInstanceDTO instance);

}
