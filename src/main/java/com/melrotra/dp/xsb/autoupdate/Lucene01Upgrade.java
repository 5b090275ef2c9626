/*
 * Copies every "File" document from the objectcatalog Lucene provider into the filecatalog
 * provider, then deletes the originals, when the template reports that an upgrade is required. The
 * copy runs as a Task on a single-thread executor, but executeStep waits for its result, so the
 * step finishes only once the migration has ended. migrateDocumentsFlavor1 searches twice, builds
 * field selectors and JSON documents from the hits, writes them with index, and then calls
 * deleteHOIndex with the same criteria.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.lucene.FieldSelector;
import com.melrotra.dp.xsb.lucene.FieldType;
import com.melrotra.dp.xsb.lucene.LuceneTemplate;
import com.melrotra.dp.xsb.lucene.MatchedDocument;
import com.melrotra.dp.xsb.lucene.SearchCriteria;
import com.melrotra.dp.xsb.lucene.SearchResults;
import com.melrotra.dp.xsb.lucene.XSBFieldQuery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Lucene01Upgrade extends AbstractAutoUpdateStep {

	private static final Logger logger = LoggerFactory.getLogger(Lucene01Upgrade.class);

	@Autowired
	private LuceneTemplate luceneTemplate;

	/**
	 * The upgrade condition is checked again before migrating, so the work is skipped if it no
	 * longer applies.
	 */
	class Task implements Callable {

		@Override
		public Object call() {
			Long sleepTime = (long) (Math.random() * 20);

			logger.info("Running Task!");
			if (luceneTemplate.isUpgradereqd()) {
				migrateDocumentsFlavor1();
			}

			logger.info("Task Completed!");
			return "success";
		}

	}

	@Override
	protected void executeStep() {

		// With no upgrade needed, no executor is created.
		if (luceneTemplate.isUpgradereqd()) {

			ExecutorService executor = Executors.newSingleThreadExecutor();
			try {
				Future future = executor.submit(new Task());

				// future.get blocks until the task ends; any exception thrown by the migration
				// arrives as an ExecutionException and is only logged.
				logger.info("Shutdown executor: " + future.get());

				// This will make the executor accept no new threads
				// and finish all existing threads in the queue
				executor.shutdown();
				// Wait until all threads are finish
				executor.awaitTermination(500, TimeUnit.SECONDS);

			} catch (InterruptedException | ExecutionException e) {
				logger.info("tasks interrupted");
			} finally {
				if (!executor.isTerminated()) {
					logger.info("cancel non-finished tasks");
				}
				// shutdownNow runs on every path, so the executor thread is released even after an
				// error.
				executor.shutdownNow();
				logger.info("shutdown finished");
			}

		}

	}

	private void migrateDocumentsFlavor2() {
		try {
			FSDirectory mergedIndex = FSDirectory.open(new File("/data/lucene/lucfileidx"));
			IndexWriter writer = new IndexWriter(mergedIndex,
					new IndexWriterConfig(Version.LUCENE_CURRENT, new WhitespaceAnalyzer())
							.setOpenMode(IndexWriterConfig.OpenMode.CREATE));
			Directory indexesFrom = FSDirectory.open(new File("/data/lucene/lucidx"));
			logger.info("Merging...");
			writer.addIndexes(new Directory[] { indexesFrom });
			logger.info("Optimizing...");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void migrateDocumentsFlavor1() {

		String objectCatalogProvider = "objectcatalog";
		String documentType = "File";
		String fileCatalogProvider = "filecatalog";

		SearchCriteria criteria = new SearchCriteria();

		// The first search asks for one document only to learn the total hit count.
		criteria.setDocCount(1);

		XSBFieldQuery fq = new XSBFieldQuery();
		fq.setOp(XSBFieldQuery.FieldOperator.EQUAL);
		fq.setField("documentType");
		fq.setValue(documentType);
		fq.setType(FieldType.TEXT);

		criteria.setQuery(fq);
		criteria.setProvider(objectCatalogProvider);

		int limit = 0;
		boolean deleteflag = false;

		SearchResults results = luceneTemplate.search(criteria);

		if (results.getHits() > 0) {

			// The second search asks for exactly that many, so 250 hits gives a doc count of 250
			// and returns them all in one result set.
			limit = Long.valueOf(results.getHits()).intValue();
			criteria.setDocCount(limit);

			results = luceneTemplate.search(criteria);

			logger.info("Autoupdate: Lucene got records count as: " + results.getResultSet()
					+ results.getResultSet().size());

			List<FieldSelector> fs = new ArrayList<FieldSelector>();
			List<Object> catalogDocuments = new ArrayList<Object>();
			List<String> fieldNames = new ArrayList<String>();

			for (MatchedDocument md : results.getResultSet()) {

				String link = md.getLink();
				// The id is the part of the link after its last slash, minus that part's final
				// character.
				String _id = link.substring(link.lastIndexOf("/") + 1, link.length() - 1);

				Map<String, Object> hmp = md.getData();

				Iterator hmIterator = hmp.entrySet().iterator();
				JSONObject obj = new JSONObject();

				// iterate through the map entries
				while (hmIterator.hasNext()) {
					Map.Entry mapElement = (Map.Entry) hmIterator.next();

					FieldSelector f = new FieldSelector();
					f.setName((String) mapElement.getKey());
					f.setField(mapElement.getValue());
					f.setStore(true);

					// parentPk is also stored under pk, so each document carries both keys.
					if (((String) mapElement.getKey()).equals("parentPk"))
                    {
                        obj.put("pk", mapElement.getValue());
                    }
					// Integer, Float, Long, Double and String values map to their own field types;
					// every other value type is indexed as TEXT.
					if (mapElement.getValue() instanceof Integer) {
						f.setType(FieldType.INT.toString());
					} else if (mapElement.getValue() instanceof Float) {
						f.setType(FieldType.FLOAT.toString());
					} else if (mapElement.getValue() instanceof Long) {
						f.setType(FieldType.LONG.toString());
					} else if (mapElement.getValue() instanceof Double) {
						f.setType(FieldType.DOUBLE.toString());
					} else if (mapElement.getValue() instanceof String) {
						f.setType(FieldType.STRING.toString());
					} else {
						f.setType(FieldType.TEXT.toString());
					}

					f.setSeparator(" ");

					// One selector per distinct field name; the first document holding a name sets
					// its type, so a field that is Integer in one document and Long in another is
					// typed INT.
					if (!fieldNames.contains((String) mapElement.getKey())) {
                        fs.add(f);
                        fieldNames.add((String) mapElement.getKey());
                    }

					obj.put((String) mapElement.getKey(), mapElement.getValue());

				}
				// The extracted _id is added after the data fields, so it replaces any _id key
				// that came from the map.
				obj.put("_id", _id);

				catalogDocuments.add(obj);
			}

			logger.info("writing to index. No of catalogDocuments: " + catalogDocuments.size() + " and Field Selectors: "
					+ fs.size());

			// All gathered documents go to the filecatalog provider in a single index call.
			luceneTemplate.index(fileCatalogProvider, documentType, fs, catalogDocuments);

			logger.info("after writing to index");

			deleteflag = true;

			if (deleteflag) {
				// Deletion uses the same criteria and comes only after index returns, so an
				// exception while indexing leaves the source documents in place.
				luceneTemplate.deleteHOIndex(criteria);
			}

			logger.info("Lucene upgrade completed...");
		}
	}

}
