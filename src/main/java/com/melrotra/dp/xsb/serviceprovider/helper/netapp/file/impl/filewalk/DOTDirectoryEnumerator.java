/*
 * Lists one directory with a three-step session protocol. file-list-directory-iter-start returns a
 * tag, repeated file-list-directory-iter-next calls fetch pages under that tag, and
 * file-list-directory-iter-end releases it. The inherited sessionToken holds the tag and lastCount
 * holds the last page size, and the inherited hasNext() stops once a page reports zero records.
 * Each parsed record becomes a NetappFile.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappXMLResultSet;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DOTDirectoryEnumerator extends DirectoryEnumerator {
	private static final Logger logger = LoggerFactory
			.getLogger(DOTDirectoryEnumerator.class);
	
	public DOTDirectoryEnumerator(NetappSession session, String dirPath,
			int maxCount) {
		super(session, dirPath, maxCount);
	}
	
	
	/**
	 * Opens the server-side iteration and stores its tag; a null result leaves sessionToken
	 * unchanged.
	 */
	private void startIteration() throws Exception {
		NetappXMLResultSet resultSet = null;

		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("path", dirPath);

		resultSet = mySession.queryForXMLResultwithThrow("file-list-directory-iter-start", mapObject);
		if (resultSet != null) {
			sessionToken = resultSet.getValueAsString("tag");
			logger.debug (MessageFormat.format("File iteration session({0}) initalized", sessionToken));
		}
	}

	/**
	 * Releases the current tag on the server and clears sessionToken only after that call returns;
	 * if the call throws, the tag stays set.
	 */
	private void endIteration() throws Exception {
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("tag", sessionToken);

		mySession.queryForXMLResultwithThrow("file-list-directory-iter-end", mapObject);
		
		logger.debug (MessageFormat.format("File iteration session({0}) terminated", sessionToken));
		sessionToken = null;
	}

	@Override
	public List<NetappFile> next() throws Exception {
		// Populate iter list
		List<NetappFile> xList = new ArrayList<NetappFile>(maxCount);		
		
		if (!this.hasNext()) {
			return xList;
		}
		// A null token with lastCount -1 means no page has been requested yet, so the iteration is
		// opened first; every later call reuses the stored tag.
		if (sessionToken == null && lastCount == -1) {
			startIteration();
		}

		NetappXMLResultSet resultSet = null;

		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("maximum", String.valueOf(maxCount));
		mapObject.put("tag", sessionToken);

		resultSet = mySession.queryForXMLResultwithThrow("file-list-directory-iter-next", mapObject);
		if (resultSet != null) {
			// A missing records value leaves lastCount at its prior value.
			if (resultSet.getValueAsInt("records") != null)
				lastCount = resultSet.getValueAsInt("records");
			logger.trace(MessageFormat.format("File iteration session({0}) next count({1})", sessionToken,
					String.valueOf(lastCount)));
		}

		// Trace with pages of 4096, 4096 and 0 records: the first two calls return filled lists,
		// and the third ends the iteration and returns an empty list. hasNext() is false
		// afterwards because lastCount is 0.
		if (lastCount > 0) {
			List<NetappXMLResultSet> fList = resultSet
					.getChildren("files");
			Iterator<NetappXMLResultSet> fIter = fList.iterator();
			while (fIter.hasNext()) {
				NetappXMLResultSet f = fIter.next();
				NetappFile x = new NetappFile();
				// Parse out the things that we want
				x.setName(f.getValueAsString("name"));
				x.setfType(f.getValueAsString("file-type"));
				x.setSize(f.getValueAsLong("file-size"));
				x.setcTime(f.getValueAsLong("creation-timestamp"));
				x.setaTime(f.getValueAsLong("accessed-timestamp"));
				x.setmTime(f.getValueAsLong("modified-timestamp"));
				x.setuID(f.getValueAsInt("owner-id"));
				x.setgID(f.getValueAsInt("group-id"));
				x.setLinks(f.getValueAsInt("hard-links-count"));
				x.setInode(f.getValueAsLong("inode-number"));
				x.setAttr(f.getValueAsInt("perm"));
				x.setfExt(x.getName()); // Just the file name, not just the extension

				xList.add(x);
			}
		} else {
			//No more records - kill the iterator
			endIteration();
		}

		return xList;
	}

}
