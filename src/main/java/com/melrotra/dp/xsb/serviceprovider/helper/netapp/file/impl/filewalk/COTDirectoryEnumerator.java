/*
 * Lists one directory page by page through the tag-based file-list-directory-iter call and turns
 * each returned attribute record into a NetappFile. State lives in the inherited sessionToken and
 * lastCount fields. Each next() sends the saved tag, then stores the returned next-tag and record
 * count, and hasNext() reads those two values to decide whether another page remains. No separate
 * start or end call is made.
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

public class COTDirectoryEnumerator extends DirectoryEnumerator {

	private static final Logger logger = LoggerFactory
			.getLogger(COTDirectoryEnumerator.class);

	public COTDirectoryEnumerator(NetappSession session, String dirPath,
			int maxCount) {
		super(session, dirPath, maxCount);
	}

	/**
	 * The expression reduces to sessionToken != null || lastCount == -1. It is true before the
	 * first call (null, -1) and true while a tag is pending. It is false once a page arrives
	 * without a tag, for example token null with lastCount 12.
	 */
	@Override
	public boolean hasNext() {
		// Done once an iteration has run and no next tag was returned
		return !(sessionToken == null && (sessionToken != null || lastCount != -1));
	}

	@Override
	public List<NetappFile> next() throws Exception {
		// Populate iter list
		List<NetappFile> xList = new ArrayList<NetappFile>(maxCount);

		if (!this.hasNext()) {
			return xList;
		}

		NetappXMLResultSet resultSet = null;

		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("max-records", String.valueOf(maxCount));
		mapObject.put("path", dirPath);
		// The first request omits the tag so the listing starts from the beginning, and later
		// requests resume from the stored tag.
		if (sessionToken != null) {
			mapObject.put("tag", sessionToken);
		}

		resultSet = mySession.queryForXMLResultwithThrow(
				"file-list-directory-iter", mapObject);
		if (resultSet != null) {
			// lastCount keeps its previous value when num-records is absent.
			if (resultSet.getValueAsInt("num-records") != null)
				lastCount = resultSet.getValueAsInt("num-records");

			sessionToken = resultSet.getValueAsString("next-tag");

			logger.trace(MessageFormat
					.format("File iteration session({0}) next count({1})",
							sessionToken, String.valueOf(lastCount)));
		}

		// A count of zero or below returns an empty list without reading attributes-list.
		if (lastCount > 0) {
			List<NetappXMLResultSet> fList = resultSet
					.getChildren("attributes-list");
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
				x.setfExt(x.getName()); // Just the file name, not just the
										// extension

				xList.add(x);
			}
		}

		return xList;
	}

}
