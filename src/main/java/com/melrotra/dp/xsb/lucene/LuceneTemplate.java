package com.melrotra.dp.xsb.lucene;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONNull;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoubleField;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.FloatField;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Search index of catalog documents, in two Lucene indexes under lucene.path: "lucfileidx" for
 * the file catalog and "lucidx" for all other catalog providers. Each document holds its catalog
 * provider, document type and link, and the fields its FieldSelectors pick out of the catalog
 * object. Documents are keyed by link, so indexing an object again replaces it.
 */
@Component
public class LuceneTemplate {
	private static final String OBJECT_INDEX = "lucidx";
	private static final String FILE_INDEX = "lucfileidx";
	private static final String FILE_PROVIDER = "filecatalog";
	private static final String PROVIDER = "catalogProvider";
	private static final String DOCTYPE = "documentType";
	private static final String LINK = "_link";
	private static final String CATALOG_PATH = "api/endeavour/catalog/";
	private static final Pattern CATALOG_PATTERN = Pattern.compile("(internal://|api/endeavour/catalog/)([^/?]*)/([^/?]*)(.*)");

	@Value("${lucene.path}")
	private String path;
	@Value("http://127.0.0.1:${server.port}/")
	private String serverUrl;
	@Autowired
	private RestTemplate restTemplate;
	@Autowired
	private AuthService authService;

	/**
	 * Reads the objects of a catalog URI ("internal://provider/doctype?..." or
	 * "api/endeavour/catalog/provider/doctype?...") from this server's catalog API and indexes its
	 * children.
	 */
	@SuppressWarnings("unchecked")
	public IndexResult index(String catalogUri, List<FieldSelector> fields) {
		Matcher matcher = CATALOG_PATTERN.matcher(catalogUri);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Not a catalog URI: " + catalogUri);
		}
		String query = matcher.group(4);
		String url = serverUrl + CATALOG_PATH + matcher.group(2) + "/" + matcher.group(3)
				+ (query.isEmpty() ? "?" : query + "&") + "embed=(children)";
		// The catalog is read under a native admin login, deleted again afterwards.
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		Map<String, Object> response;
		try {
			response = restTemplate.exchange(URI.create(url), HttpMethod.GET,
					HttpUtil.getHttpRequestWithHeaders(sessionId.getID()), Map.class).getBody();
		} finally {
			authService.deleteSession(sessionId);
		}
		List<Object> children = response == null ? null : (List<Object>) response.get("children");
		return index(matcher.group(2), matcher.group(3), fields,
				children == null ? new ArrayList<Object>() : children);
	}

	/**
	 * Indexes catalog objects (maps, such as JSON objects) of one provider and document type.
	 */
	public synchronized IndexResult index(String providerName, String catalogType, List<FieldSelector> selections,
			List<Object> catalogObjects) {
		try (IndexWriter writer = openWriter(indexOf(providerName))) {
			for (Object object : catalogObjects) {
				Map<?, ?> map = (Map<?, ?>) object;
				Document doc = new Document();
				String link = linkOf(map, providerName, catalogType);
				doc.add(new StringField(PROVIDER, providerName, Store.YES));
				doc.add(new StringField(DOCTYPE, catalogType, Store.YES));
				doc.add(new StringField(LINK, link, Store.YES));
				for (FieldSelector selector : selections) {
					addField(doc, selector, valueOf(map, selector));
				}
				writer.updateDocument(new Term(LINK, link), doc);
			}
			writer.commit();
			return new IndexResult(catalogObjects.size());
		} catch (IOException e) {
			throw new IllegalStateException("Failed to index " + providerName + "/" + catalogType, e);
		}
	}

	public SearchResults search(SearchCriteria criteria) {
		return search(criteria, indexOf(criteria.getProvider()), 0);
	}

	/**
	 * Searches the file catalog index. Without a start position the page is taken by number,
	 * counted from 0.
	 */
	public SearchResults searchFileIndex(SearchCriteria criteria, int pageNumber) {
		return search(criteria, FILE_INDEX, pageNumber);
	}

	/**
	 * Deletes the matching documents from both indexes.
	 */
	public void delete(SearchCriteria criteria) {
		delete(criteria, OBJECT_INDEX);
		delete(criteria, FILE_INDEX);
	}

	/**
	 * Deletes the matching documents from the index of the catalog providers other than the file
	 * catalog.
	 */
	public void deleteHOIndex(SearchCriteria criteria) {
		delete(criteria, OBJECT_INDEX);
	}

	/**
	 * The file catalog index is missing while the other index exists, so the file documents it
	 * holds are still to be moved.
	 */
	public boolean isUpgradereqd() {
		return new File(path, OBJECT_INDEX).exists() && !new File(path, FILE_INDEX).exists();
	}

	private String indexOf(String provider) {
		return FILE_PROVIDER.equalsIgnoreCase(provider) ? FILE_INDEX : OBJECT_INDEX;
	}

	private IndexWriter openWriter(String index) throws IOException {
		// Only untokenized and numeric fields are written, so no analyzer is needed.
		return new IndexWriter(FSDirectory.open(new File(path, index)), new IndexWriterConfig(Version.LUCENE_4_10_4, null));
	}

	private synchronized void delete(SearchCriteria criteria, String index) {
		try {
			if (!DirectoryReader.indexExists(FSDirectory.open(new File(path, index)))) {
				return;
			}
			try (IndexWriter writer = openWriter(index)) {
				writer.deleteDocuments(toQuery(criteria.getQuery()));
				writer.commit();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Failed to delete from index " + index, e);
		}
	}

	private SearchResults search(SearchCriteria criteria, String index, int pageNumber) {
		long start = System.currentTimeMillis();
		List<MatchedDocument> matches = new ArrayList<MatchedDocument>();
		try {
			Directory dir = FSDirectory.open(new File(path, index));
			if (!DirectoryReader.indexExists(dir)) {
				return new SearchResults(matches, 0, 0, System.currentTimeMillis() - start, null);
			}
			try (DirectoryReader reader = DirectoryReader.open(dir)) {
				IndexSearcher searcher = new IndexSearcher(reader);
				Query query = toQuery(criteria.getQuery());
				int count = Math.max(1, criteria.getDocCount());
				DocumentCursor startPos = criteria.getStartPos();
				TopDocs top;
				int first = 0;
				if (startPos != null) {
					top = searcher.searchAfter(new ScoreDoc(startPos.getDoc(), startPos.getScore(), startPos.getShard()),
							query, count);
				} else {
					first = Math.max(0, pageNumber) * count;
					top = searcher.search(query, first + count);
				}
				Set<String> seen = new HashSet<String>();
				DocumentCursor last = null;
				for (int i = first; i < top.scoreDocs.length; i++) {
					ScoreDoc sd = top.scoreDocs[i];
					last = new DocumentCursor();
					last.setDoc(sd.doc);
					last.setScore(sd.score);
					last.setShard(sd.shardIndex);
					Document doc = searcher.doc(sd.doc);
					Map<String, Object> data = new HashMap<String, Object>();
					for (IndexableField field : doc.getFields()) {
						if (!LINK.equals(field.name()) && !data.containsKey(field.name())) {
							data.put(field.name(), field.numericValue() != null ? field.numericValue() : field.stringValue());
						}
					}
					if (!criteria.isUnique() || seen.add(data.get("name") + "\u0000" + data.get("location"))) {
						matches.add(new MatchedDocument(sd.score, doc.get(LINK), data));
					}
				}
				return new SearchResults(matches, top.totalHits, reader.numDocs(), System.currentTimeMillis() - start, last);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Failed to search index " + index, e);
		}
	}

	private Query toQuery(XSBQuery xsbQuery) {
		if (xsbQuery instanceof XSBLogicQuery) {
			XSBLogicQuery logic = (XSBLogicQuery) xsbQuery;
			if (logic.getTerms() == null || logic.getTerms().isEmpty()) {
				return new MatchAllDocsQuery();
			}
			BooleanQuery query = new BooleanQuery();
			Occur occur = logic.getOp() == XSBLogicQuery.LogicOperator.OR ? Occur.SHOULD : Occur.MUST;
			for (XSBQuery term : logic.getTerms()) {
				query.add(toQuery(term), occur);
			}
			return query;
		}
		if (xsbQuery instanceof XSBFieldQuery) {
			XSBFieldQuery fq = (XSBFieldQuery) xsbQuery;
			FieldType type = fq.getType() == null ? FieldType.STRING : fq.getType();
			if (fq.getOp() == XSBFieldQuery.FieldOperator.RANGE) {
				XSBRange<?> range = (XSBRange<?>) fq.getValue();
				return rangeQuery(fq.getField(), type, range.getLowerBound(), range.getUpperBound(),
						range.isLowerInclusive(), range.isUpperInclusive());
			}
			String value = String.valueOf(fq.getValue());
			if (type == FieldType.TEXT) {
				BooleanQuery query = new BooleanQuery();
				for (String word : value.trim().split("\\s+")) {
					query.add(termQuery(fq.getField(), word.toLowerCase()), Occur.MUST);
				}
				return query;
			}
			if (type == FieldType.STRING) {
				return termQuery(fq.getField(), value);
			}
			return rangeQuery(fq.getField(), type, fq.getValue(), fq.getValue(), true, true);
		}
		return new MatchAllDocsQuery();
	}

	private Query termQuery(String field, String value) {
		Term term = new Term(field, value);
		return value.indexOf('*') >= 0 || value.indexOf('?') >= 0 ? new WildcardQuery(term) : new TermQuery(term);
	}

	private Query rangeQuery(String field, FieldType type, Object lower, Object upper, boolean li, boolean ui) {
		switch (type) {
		case INT:
			return NumericRangeQuery.newIntRange(field, lower == null ? null : number(lower).intValue(),
					upper == null ? null : number(upper).intValue(), li, ui);
		case LONG:
			return NumericRangeQuery.newLongRange(field, lower == null ? null : number(lower).longValue(),
					upper == null ? null : number(upper).longValue(), li, ui);
		case FLOAT:
			return NumericRangeQuery.newFloatRange(field, lower == null ? null : number(lower).floatValue(),
					upper == null ? null : number(upper).floatValue(), li, ui);
		case DOUBLE:
			return NumericRangeQuery.newDoubleRange(field, lower == null ? null : number(lower).doubleValue(),
					upper == null ? null : number(upper).doubleValue(), li, ui);
		default:
			return TermRangeQuery.newStringRange(field, lower == null ? null : String.valueOf(lower),
					upper == null ? null : String.valueOf(upper), li, ui);
		}
	}

	private static Number number(Object value) {
		return value instanceof Number ? (Number) value : new BigDecimal(String.valueOf(value).trim());
	}

	private void addField(Document doc, FieldSelector selector, Object value) {
		if (value == null || value instanceof JSONNull) {
			return;
		}
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				addField(doc, selector, element);
			}
			return;
		}
		String name = selector.getName();
		Store store = selector.isStore() ? Store.YES : Store.NO;
		switch (selector.getType()) {
		case INT:
			doc.add(new IntField(name, number(value).intValue(), store));
			break;
		case LONG:
			doc.add(new LongField(name, number(value).longValue(), store));
			break;
		case FLOAT:
			doc.add(new FloatField(name, number(value).floatValue(), store));
			break;
		case DOUBLE:
			doc.add(new DoubleField(name, number(value).doubleValue(), store));
			break;
		case STRING:
			doc.add(new StringField(name, String.valueOf(value), store));
			break;
		default:
			String text = String.valueOf(value);
			if (selector.isStore()) {
				doc.add(new StoredField(name, text));
			}
			String separator = selector.getSeparator() == null || selector.getSeparator().isEmpty() ? "\\s+"
					: Pattern.quote(selector.getSeparator());
			for (String word : text.split(separator)) {
				if (!word.isEmpty()) {
					doc.add(new StringField(name, word.toLowerCase(), Store.NO));
				}
			}
		}
	}

	/**
	 * The selector's field (a key, or a dotted path into nested objects), else its name.
	 */
	private static Object valueOf(Map<?, ?> map, FieldSelector selector) {
		Object value = null;
		if (selector.getField() instanceof String) {
			value = lookup(map, (String) selector.getField());
		}
		return value != null ? value : lookup(map, selector.getName());
	}

	private static Object lookup(Map<?, ?> map, String key) {
		if (key == null) {
			return null;
		}
		if (map.containsKey(key)) {
			return map.get(key);
		}
		Object value = map;
		for (String part : key.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(part);
		}
		return value;
	}

	/**
	 * The object's self link when it has one, else "provider/type/id".
	 */
	private static String linkOf(Map<?, ?> map, String provider, String docType) {
		Object href = lookup(map, "links.self.href");
		if (href instanceof String) {
			return (String) href;
		}
		Object id = map.get("id") != null ? map.get("id") : map.get("_id");
		return provider + "/" + docType + "/" + id;
	}
}
