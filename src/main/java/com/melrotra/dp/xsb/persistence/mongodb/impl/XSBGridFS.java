/*
 * Wraps a MongoDB GridFS bucket named after the given collection, to store, read, test and delete
 * files by filename or by ObjectId hex string. Every create overload funnels into the InputStream
 * variant. It first calls the listener's canWrite, then uploads the data with the params map
 * copied into the file's metadata, and returns the file id as a string. Reads return either the
 * whole file as a byte array or an open download stream that the caller has to close. Lookups by
 * id parse the string with ObjectId, so a malformed id fails before any query runs.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSDownloadStream;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bson.BsonObjectId;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;

public class XSBGridFS {

	/**
	 * Format of findOne's not-found message: the bucket name, then the id.
	 */
	private static final String NOTFOUNDERRORBYID = "GridFS file not found:%s:objectId = %s";

	private String collectionName;
	private GridFSBucket bucket;
	private FileStorageListener listener;

	public XSBGridFS(String collectionName, MongoTemplate mongoTemplate, FileStorageListener listener) {
		super();
		this.collectionName = collectionName;
		// GridFS keeps this bucket's data in the files and chunks collections prefixed by this
		// name.
		this.bucket = GridFSBuckets.create(mongoTemplate.getDb(), collectionName);
		this.listener = listener;
	}

	/**
	 * Create the Grid FS file
	 */
	public String create(String filename, byte[] contents) {
		return create(filename, contents, null, null);
	}

	/**
	 * Create grid FS file
	 */
	public String create(String filename, byte[] contents, Map<String, Object> params) {
		return create(filename, contents, null, params);
	}

	/**
	 * Create grid FS file with unique id
	 * objectId can be null. In such case it will be ignored.
	 */
	public String create(String filename, byte[] contents, String objectId, Map<String, Object> params) {
		// Wraps the array without copying it, then reuses the stream path.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(contents);
		return create(filename, inputStream, objectId, params);
	}

	/**
	 * Create grid FS as input stream
	 */
	public String create(String filename, InputStream contents) {
		return create(filename, contents, null, null);
	}

	/**
	 * Create grid FS file
	 */
	public String create(String filename, InputStream contents, Map<String, Object> params) {
		return create(filename, contents, null, params);
	}

	public String create(String filename, InputStream contents, String objectId, Map<String, Object> params) {
		// Runs before any upload, so if it throws, nothing is stored.
		listener.canWrite();

		// Meta data
		GridFSUploadOptions options = createMetadata(params);

		if (objectId == null) {
			// With no id given, the driver generates an ObjectId; its toString gives the
			// 24-character hex form that the id-based methods here accept.
			return this.bucket.uploadFromStream(filename, contents, options).toString();

		} else {
			// A caller-supplied id must be a valid ObjectId hex string, otherwise the constructor
			// throws IllegalArgumentException before any upload; the same string is returned
			// unchanged.
			ObjectId ID = new ObjectId(objectId);
			BsonObjectId BOID = new BsonObjectId(ID);
			this.bucket.uploadFromStream(BOID, filename, contents, options);
			return objectId;
		}

	}

	private static GridFSUploadOptions createMetadata(Map<String, Object> params) {
		GridFSUploadOptions options = new GridFSUploadOptions();
		Document metadata = new Document();
		// A null map still yields an empty metadata document, so files created here always carry
		// metadata.
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				metadata.put(param.getKey(), param.getValue());
			}
		}
		options.metadata(metadata);
		return options;

	}

	/**
	 * Read the grid file
	 */
	public byte[] readBytes(String filename) throws IOException {
		byte[] contents = new byte[0];

		// Opening by name picks the newest file stored under that name.
		try (GridFSDownloadStream stream = this.bucket.openDownloadStream(filename)) {
			// Math.toIntExact throws ArithmeticException for files larger than Integer.MAX_VALUE
			// bytes instead of silently truncating the length.
			int length = Math.toIntExact(stream.getGridFSFile().getLength());
			contents = new byte[length];
			// A single read may return only one chunk, so read until the whole file is in
			int offset = 0;
			while (offset < length) {
				// Example: for a 600,000-byte file the first read may return only part of it, and
				// offset grows until it reaches 600,000; an early end of stream breaks out and
				// leaves the remaining bytes as zero.
				int read = stream.read(contents, offset, length - offset);
				if (read < 0) {
					break;
				}
				offset += read;
			}
		}
		return contents;
	}

	/**
	 * Read the grid file by ID
	 */
	public byte[] readBytesById(String id) throws IOException {
		byte[] contents = new byte[0];
		// Same as readBytes, but selects the file by parsed id instead of by name.
		try (GridFSDownloadStream stream = this.bucket.openDownloadStream(new ObjectId(id))) {	
			int length = Math.toIntExact(stream.getGridFSFile().getLength());
			contents = new byte[length];
			// A single read may return only one chunk, so read until the whole file is in
			int offset = 0;
			while (offset < length) {
				int read = stream.read(contents, offset, length - offset);
				if (read < 0) {
					break;
				}
				offset += read;
			}
		}

		return contents;
	}
	
	/**
	 * Check if grid FS exists
	 */
	public boolean exists(String filename) {
		Bson filters = findByFilename(filename);
		GridFSFindIterable it = this.bucket.find(filters);
		// Only the first match is fetched, so several files sharing a name still count as one hit.
		GridFSFile file = it.first();
		return file != null;
	}

	/**
	 * Check if grid FS exists by ID
	 */
	public boolean existsById(String id) {
		Bson filters = findById(id);
		GridFSFindIterable it = this.bucket.find(filters);
		GridFSFile file = it.first();
		return file != null;
	}
	private static Bson findById(String id) {

		return Filters.eq("_id",  new ObjectId(id ));

	}

	/**
	 * Get the reader
	 */
	public InputStream getInputStream(String filename) {
		// The existence check and the open are two separate queries against the bucket.
		if (exists(filename)) {
			return this.bucket.openDownloadStream(filename);
		} else {
			throw new XSBNotFoundException("Cannot find input stream for GridFS file with filename " + filename + ".");
		}
	}

	/**
	 * Get the reader with ID
	 */
	public InputStream getInputStreamById(String id) {
		if (existsById(id)) {
			return this.bucket.openDownloadStream(new ObjectId(id));
		} else {
			throw new XSBNotFoundException("Cannot find input stream for GridFS file with ID " + id + ".");
		}		
	}

	/**
	 * Get the parameters of GridFS
	 */
	public Map<String, Object> getParams(String id) {

		GridFSFile file = findOne(id);
		// Metadata comes back as a Document, which implements Map; files written by this class
		// always have one, possibly empty.
		return file.getMetadata();
	}

	public void delete(String filename) {
		Bson filters = findByFilename(filename);
		GridFSFindIterable it = this.bucket.find(filters);
		// Only the first file found with this name is deleted; other files sharing the name
		// remain.
		GridFSFile file = it.first();
		if (file != null) {
			this.bucket.delete(file.getId());
		}
	}

	/**
	 * Delete the grid FS file
	 */
	public void deleteById(String id) {
		this.bucket.delete(new ObjectId(id));
	}

	private GridFSFile findOne(String objectId) {
		GridFSFindIterable it = null;
		GridFSFile file = null;

		it = this.bucket.find(findById(objectId));

		file = it.first();
		// A missing file becomes an XSBNotFoundException whose message names the bucket and the
		// id.
		if (file == null)
			throw new XSBNotFoundException(String.format(NOTFOUNDERRORBYID, this.collectionName, objectId.toString()));

		return file;
	}
	private static Bson findByFilename(String filename) {
		return Filters.eq("filename", filename);
	}

	/**
	 * @return the collectionName
	 */
	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * @return the grid fs
	 */
	public GridFSBucket getGridFS() {
		// Callers who use the bucket directly bypass the listener check that create performs.
		return bucket;
	}

}
