/*
 * Rewrites old-style datastore ids and links inside a JSON policy spec and returns the new JSON,
 * or null when nothing matched. processPolicySpec parses the text with Jackson into nested maps
 * and lists, then walks two paths. The first is each subpolicy's destination, whose three mapping
 * maps are rebuilt or edited. The second, only when view is "vspherestorageview", is each source
 * whose resourceType is "datastore". Matches are found and rewritten through DatastoreHelper, and
 * every step that changes something sets the shared specChanged flag, which processPolicySpec
 * resets at the start and reads at the end.
 */
package com.melrotra.dp.xsb.autoupdate.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicySpecHelper {
	private static final Logger logger = LoggerFactory.getLogger(PolicySpecHelper.class);
	/**
	 * Field names and marker values matched against the parsed spec.
	 */
	private String SUBPOLICY = "subpolicy";
	private String VIEW = "view";
	private String VSPHERESTORAGEVIEW = "vspherestorageview";
	private String HREF = "href";
	private String SOURCE = "source";
	private String DESTINATION = "destination";
	private String METADATA = "metadata";
	private String MAPDATASTORE = "mapdatastore";
	private String MAPRRPDATASTORE = "mapRRPdatastore";
	private String MAPTESTVVOLDATASTORE = "mapTestVVolDatastore";
	private String RESOURCETYPE = "resourceType";
	private String DATASTORE = "datastore";
	private String ID = "id";
	private String VERSION = "version";

	private String specStr;
	/**
	 * Set by any rewrite anywhere in the walk; it decides whether processPolicySpec serializes the
	 * spec or returns null.
	 */
	private boolean specChanged;

	public PolicySpecHelper(String specStr) {

		this.specStr = specStr;

	}
	
	/**
	 * Jackson reads JSON objects into LinkedHashMap and arrays into ArrayList, so edited and
	 * rebuilt maps keep their key order when written back. Parse and cast failures are logged at
	 * info level and rethrown unchanged.
	 */
	public String processPolicySpec() throws Exception {
		
		try {
			
			specChanged = false;
			ObjectMapper m = new ObjectMapper();
			
			Map<String, Object> spec = m.readValue(specStr, Map.class);
			Object subpolicies = spec.get(SUBPOLICY);
			if (subpolicies instanceof List) {
				processSubpoicie((List) subpolicies);
			}
			Object view = spec.get(VIEW);
			// Sources are visited only for this one view value; any other view leaves them
			// untouched.
			if (VSPHERESTORAGEVIEW.equals(view)) {
				Object sources = spec.get(SOURCE);
				if (sources instanceof List) {
					processSources((List) sources);
				}
			}

			logger.debug("specChanged: " + specChanged);
			// Null tells the caller no update is needed, even though the parse succeeded.
			if (!specChanged) {
				return null;
			}
			
			String s = m.writeValueAsString(spec);
			logger.debug("new Spec: " + s);
			return s;
			
		} catch (Exception e) {
			logger.info("Exception thrown: " + e.getMessage());
			throw e;
		}

	}
	
	private void processSubpoicie(List subpolicies) {
		for (Object subpolicy : subpolicies) {
			logger.debug("subpolicy element classtype: " + subpolicy.getClass().getName());

			if (subpolicy instanceof Map) {
				processSubPolicy((Map<String, Object>) subpolicy);
			}
		}
	}

	/**
	 * Only the destination entry of each subpolicy is examined; the other entries are only logged.
	 */
	private void processSubPolicy(Map<String, Object> subpolicy) {
		for (Entry<String, Object> entry : subpolicy.entrySet()) {
			logger.debug("subpolicy key: " + entry.getKey() + ", value: " + entry.getValue());
			if (DESTINATION.equals(entry.getKey())) {
				Object destination = entry.getValue();
				if (destination instanceof Map) {
					processDestination((Map<String, Object>) destination);
				}
			}
		}
	}

	/**
	 * Each of the three mapping maps is handled on its own. A non-null result means at least one
	 * rewrite happened, and it replaces the original under the same key. No iteration over
	 * destination is running, so the put cannot disturb one.
	 */
	private void processDestination(Map<String, Object> destination) {
		// process mapdatastore
		Object mapdatastore = destination.get(MAPDATASTORE);
		if (mapdatastore instanceof Map) {
			logger.debug("destination mapdatastore classtype: " + mapdatastore.getClass().getName());
			Map<String, Object> newMapdatastore = processMapdatastore((Map<String, Object>) mapdatastore);
			if (newMapdatastore != null) {
				destination.put(MAPDATASTORE, newMapdatastore);
				specChanged = true;
			}
		}

		Object mapRRPdatastore = destination.get(MAPRRPDATASTORE);
		if (mapRRPdatastore instanceof Map) {
			logger.debug("destination mapRRPdatastore classtype: " + mapRRPdatastore.getClass().getName());
			Map<String, Object> newMapRRPdatastore = processMapRRPdatastore((Map<String, Object>) mapRRPdatastore);
			if (newMapRRPdatastore != null) {
				destination.put(MAPRRPDATASTORE, newMapRRPdatastore);
				specChanged = true;
			}
		}

		Object mapTestVVolDatastore = destination.get(MAPTESTVVOLDATASTORE);
		if (mapTestVVolDatastore instanceof Map) {
			logger.debug("destination mapTestVVolDatastore classtype: " + mapTestVVolDatastore.getClass().getName());
			Map<String, Object> newMapTestVVolDatastore = processMapTestVVolDatastore((Map<String, Object>) mapTestVVolDatastore);
			if (newMapTestVVolDatastore != null) {
				destination.put(MAPTESTVVOLDATASTORE, newMapTestVVolDatastore);
				specChanged = true;
			}
		}

	}

	/**
	 * Builds a copy in the original order. The metadata entry goes through
	 * processMapdatastoreMetadata, and every other key is treated as a datastore link that is
	 * renamed when its id is old, keeping its value. Returning null instead of the copy lets
	 * processDestination leave the original map in place.
	 */
	private Map<String, Object> processMapdatastore(Map<String, Object> mapdatastore) {

		boolean mapdatastoreChanged = false;
		Map<String, Object> newMapdatastore = new LinkedHashMap<>();

		for (Entry<String, Object> entry : mapdatastore.entrySet()) {

			logger.debug("mapdatastore key: " + entry.getKey() + ", value: " + entry.getValue());

			if (METADATA.equals(entry.getKey())) {
				Object mdmetadata = entry.getValue();
				if (mdmetadata instanceof Map) {
					Map<String, Object> newMdmetadata = processMapdatastoreMetadata((Map<String, Object>) mdmetadata);
					if (newMdmetadata != null) {
						mapdatastoreChanged = true;
						logger.debug("Replaced mapdatastore metadada");
						newMapdatastore.put(METADATA, newMdmetadata);
					} else {
						newMapdatastore.put(METADATA, mdmetadata);
					}
				} else {
					newMapdatastore.put(METADATA, mdmetadata);
				}
			} else {

				// A key that is not a datastore link parses as INVALID and is copied unchanged.
				DatastoreHelper ds = new DatastoreHelper(entry.getKey());
				if (ds.isDatastoreLink() && ds.isOldDatastoreId()) {
					mapdatastoreChanged = true;
					logger.debug("Replaced mapdatastore key: " + entry.getKey() + "=>" + ds.getNewDatastoreLink());
					newMapdatastore.put(ds.getNewDatastoreLink(), entry.getValue());
				} else {
					newMapdatastore.put(entry.getKey(), entry.getValue());
				}
			}
		}
		if (mapdatastoreChanged) {
			return newMapdatastore;
		}
		return null;
	}

	/**
	 * Renames link keys the same way and also rewrites the source and destination hrefs inside
	 * each value. The value is edited in place, so the same object goes into the copy under the
	 * key, which may be new.
	 */
	private Map<String, Object> processMapdatastoreMetadata(Map<String, Object> mdmetadata) {

		boolean mdmetadataChanged = false;
		Map<String, Object> newMdmetadata = new LinkedHashMap<>();

		for (Entry<String, Object> entry : mdmetadata.entrySet()) {

			String key = entry.getKey();
			DatastoreHelper ds = new DatastoreHelper(entry.getKey());
			if (ds.isDatastoreLink() && ds.isOldDatastoreId()) {
				mdmetadataChanged = true;
				logger.debug("Replaced mapdatastore metadata key: " + entry.getKey() + "=>" + ds.getNewDatastoreLink());
				key = ds.getNewDatastoreLink();
			}
			// check source and destination
			Object o = entry.getValue();
			if (o instanceof Map && processMapdatastoreMetadataValue((Map<String, Object>) o)) {
				mdmetadataChanged = true;
			}
			newMdmetadata.put(key, entry.getValue());
		}
		if (mdmetadataChanged) {
			return newMdmetadata;
		}
		return null;
	}

	/**
	 * Only the nested source or destination maps are edited, never mdmetadatavalue itself, so
	 * calling put on m while iterating its keySet is allowed. The cast means a non-string href
	 * throws ClassCastException, and a missing href parses as INVALID and is left alone.
	 */
	private boolean processMapdatastoreMetadataValue(Map<String, Object> mdmetadatavalue) {

		boolean changed = false;
		for (String key : mdmetadatavalue.keySet()) {
			if (SOURCE.equals(key) || DESTINATION.equals(key)) {
				Object o = mdmetadatavalue.get(key);
				if (o instanceof Map) {
					Map<String, Object> m = (Map<String, Object>) o;
					// check if it's ds link

					String href = (String) m.get(HREF);
					DatastoreHelper ds = new DatastoreHelper(href);
					if (ds.isDatastoreLink() && ds.isOldDatastoreId()) {
						logger.debug("Replaced mapdatastore metadata source ds link: " + href + "=>" + ds.getNewDatastoreLink());
						m.put(HREF, ds.getNewDatastoreLink());
						changed = true;
					}
				}
			}
		}

		return changed;
	}

	/**
	 * Here both the keys and the values of non-metadata entries are datastore links, each checked
	 * on its own. An entry can have its key, its value, both or neither rewritten.
	 */
	private Map<String, Object> processMapRRPdatastore(Map<String, Object> mapRRPdatastore) {

		boolean mapRRPdatastoreChanged = false;
		Map<String, Object> newMapdatastore = new LinkedHashMap<>();

		for (Entry<String, Object> entry : mapRRPdatastore.entrySet()) {

			logger.debug("mapRRPdatastore key: " + entry.getKey() + ", value: " + entry.getValue());

			if (METADATA.equals(entry.getKey())) {
				Object mdmetadata = entry.getValue();
				if (mdmetadata instanceof Map) {
					Map<String, Object> newMdmetadata = processMapdatastoreMetadata((Map<String, Object>) mdmetadata);
					if (newMdmetadata != null) {
						mapRRPdatastoreChanged = true;
						logger.debug("Replaced mapRRPdatastore metadada");
						newMapdatastore.put(METADATA, newMdmetadata);
					} else {
						newMapdatastore.put(METADATA, mdmetadata);
					}
				} else {
					newMapdatastore.put(METADATA, mdmetadata);
				}
			} else {

				// check key
				String key = null;
				String value = null;
				DatastoreHelper ds = new DatastoreHelper(entry.getKey());
				if (ds.isDatastoreLink() && ds.isOldDatastoreId()) {
					mapRRPdatastoreChanged = true;
					logger.debug("Replaced mapRRPdatastore key: " + entry.getKey() + "=>" + ds.getNewDatastoreLink());
					key = ds.getNewDatastoreLink();
				} else {
					key = entry.getKey();
				}

				// check value
				value = (String) entry.getValue();
				DatastoreHelper ds2 = new DatastoreHelper(value);
				if (ds2.isDatastoreLink() && ds2.isOldDatastoreId()) {
					mapRRPdatastoreChanged = true;
					logger.debug("Replaced mapRRPdatastore value: " + value + "=>" + ds2.getNewDatastoreLink());
					value = ds2.getNewDatastoreLink();
				}

				newMapdatastore.put(key, value);
			}
		}

		if (mapRRPdatastoreChanged) {
			return newMapdatastore;
		}
		return null;
	}

	/**
	 * Keys are kept and only string values are rewritten. The metadata entry is edited in place by
	 * processMapdatastoreMetadata2 and put back as the same object.
	 */
	private Map<String, Object> processMapTestVVolDatastore(Map<String, Object> mapTestVVolDatastore) {

		boolean mapdatastoreChanged = false;
		Map<String, Object> newMapTestVVolDatastore = new LinkedHashMap<>();

		for(Entry<String, Object> entry : mapTestVVolDatastore.entrySet()) {
		

			logger.debug("mapdatastore key: " + entry.getKey() + ", value: " + entry.getValue());

			if (METADATA.equals(entry.getKey())) {
				Object mdmetadata = entry.getValue();
				if (mdmetadata instanceof Map) {
					if (processMapdatastoreMetadata2((Map<String, Object>) mdmetadata)) {
						mapdatastoreChanged = true;
					}

				}
				newMapTestVVolDatastore.put(entry.getKey(), mdmetadata);
			} else {
				String value = (String) entry.getValue();

				DatastoreHelper ds = new DatastoreHelper(value);
				if (ds.isDatastoreLink() && ds.isOldDatastoreId()) {
					mapdatastoreChanged = true;
					logger.debug("Replaced mapTestVVolDatastore key: " + entry.getKey() + "=>" + ds.getNewDatastoreLink());
					newMapTestVVolDatastore.put(entry.getKey(), ds.getNewDatastoreLink());

				} else {
					newMapTestVVolDatastore.put(entry.getKey(), entry.getValue());
				}
			}
		}
		if (mapdatastoreChanged) {
			return newMapTestVVolDatastore;
		}
		return null;
	}

	// Updates the href links of the metadata values in place
	private boolean processMapdatastoreMetadata2(Map<String, Object> mdmetadata) {
		// Keys are never renamed here, and only an href directly inside each value is checked, not
		// one inside source or destination.
		boolean mdmetadataChanged = false;
		
		for(Entry<String, Object> entry : mdmetadata.entrySet())
		{
			String key = entry.getKey();
			Object o = entry.getValue();
			if(o instanceof Map) {
				if(processMapdatastoreMetadataValue2((Map<String, Object>)o)) {
					mdmetadataChanged = true;
				}
			}	
		
		}
		return mdmetadataChanged;
	}

	/**
	 * Replacing the value of the existing href key is not a structural change to the map, so
	 * iterating keySet during the put raises no ConcurrentModificationException.
	 */
	private boolean processMapdatastoreMetadataValue2(Map<String, Object> mdmetadatavalue) {

		boolean changed = false;
		for (String key : mdmetadatavalue.keySet()) {
			if (HREF.equals(key)) {
				// check if it's ds link
				String href = (String) mdmetadatavalue.get(HREF);
				DatastoreHelper ds = new DatastoreHelper(href);
				if (ds.isDatastoreLink() && ds.isOldDatastoreId()) {
					logger.debug("Replaced mapTestVVolDatastore metadata href: " + href + "=>" + ds.getNewDatastoreLink());
					mdmetadatavalue.put(HREF, ds.getNewDatastoreLink());
					changed = true;
				}
			}

		}
		return changed;
	}

	/**
	 * Non-map elements are skipped; each map goes to the overloaded processSources below.
	 */
	private void processSources(List sources) {
		for (Object source : sources) {
			logger.debug("source element classtype: " + source.getClass().getName());

			if (source instanceof Map) {
				processSources((Map<String, Object>) source);
			}
		}
	}

	private void processSources(Map<String, Object> source) {
		// check the source directly by type datastore
		Object type = source.get(RESOURCETYPE);
		// The four steps touch separate fields (href, id, metadata.id and the version object), so
		// their order does not change the result.
		if (DATASTORE.equals(type)) {
			// process href
			processSourceHref(source);

			// process id
			processSourceId(source);

			// process metadata id
			processSourceMetadata(source);

			// process version
			processSourceVersion(source);
		}
	}

	/**
	 * The version href is parsed as a link, while metadata.id is checked as a bare version id, so
	 * "datastore.ds.*X*.123" becomes "datastore." plus the hexEncode of "ds.*X*" plus ".123".
	 */
	private void processSourceVersion(Map<String, Object> source) {
		Object v = source.get(VERSION);
		if (v instanceof Map) {
			Map<String, Object> version = (Map<String, Object>) v;
			String verhref = (String) version.get(HREF);
			logger.debug("verhref: " + verhref);
			DatastoreHelper ds = new DatastoreHelper(verhref);
			if (ds.isDatastoreLink() && ds.isOldDatastoreId()) {
				logger.debug("Replaced source datastore version href: " + verhref + "=>" + ds.getNewDatastoreLink());
				version.put(HREF, ds.getNewDatastoreLink());
				specChanged = true;
			}

			Object m = version.get(METADATA);
			logger.debug("version metadata: " + m);
			if (m instanceof Map) {
				Map<String, Object> metadata = (Map<String, Object>) m;
				String mdid = (String) metadata.get(ID);
				if (DatastoreHelper.isOldDatastoreVersionId(mdid)) {
					logger.debug("Replaced source datastore version id: " + mdid + "=>" + DatastoreHelper.getNewDatastoreVersionId(mdid));

					metadata.put(ID, DatastoreHelper.getNewDatastoreVersionId(mdid));
					specChanged = true;
				}
			}

		}
	}

	private void processSourceMetadata(Map<String, Object> source) {
		Object m = source.get(METADATA);
		if (m instanceof Map) {
			Map<String, Object> metadata = (Map<String, Object>) m;
			String mdid = (String) metadata.get(ID);
			// Bare ids are checked with the static dot-then-asterisk test alone, without any URL
			// parse.
			if (DatastoreHelper.isOldDatastoreId(mdid)) {
				logger.debug("Replaced source datastore metadata id: " + mdid + "=>" + DatastoreHelper.getNewDatastoreId(mdid));

				metadata.put(ID, DatastoreHelper.getNewDatastoreId(mdid));
				specChanged = true;
			}
		}
	}

	private void processSourceId(Map<String, Object> source) {
		String id = (String) source.get(ID);
		// The source's own id gets the same bare-id test and hexEncode rewrite as metadata.id.
		if (DatastoreHelper.isOldDatastoreId(id)) {
			logger.debug("Replaced source datastore id: " + id + "=>" + DatastoreHelper.getNewDatastoreId(id));
			source.put(ID, DatastoreHelper.getNewDatastoreId(id));
			specChanged = true;
		}
	}

	private void processSourceHref(Map<String, Object> source) {
		String href = (String) source.get(HREF);
		// A missing href parses as INVALID and leaves the source unchanged.
		DatastoreHelper ds = new DatastoreHelper(href);
		if (ds.isDatastoreLink() && ds.isOldDatastoreId()) {
			logger.debug("Replaced source datastore href: " + href + "=>" + ds.getNewDatastoreLink());
			source.put(HREF, ds.getNewDatastoreLink());

			specChanged = true;
		}
	}


}
