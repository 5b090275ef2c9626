/*
 * Keeps one document cursor per page already passed, so the last cursor marks where the current
 * page starts. No method changes the held list: nextPage and previousPage build copies with a
 * cursor added or removed. The list is packed into bytes, one count byte and then a flag byte and
 * payload per cursor, and carried as URL-safe Base64 that the string constructor parses back.
 */
package com.melrotra.dp.xsb.api.endeavour.search.domain;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.lucene.DocumentCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Save a list of position of a list of results, so we could jump between pages. 
 */
public class SearchPosition {
	/**
	 * Scores equal to this are omitted when encoding and restored on decode.
	 */
	private static final float DEFAULT_SCORE = 1;
	/**
	 * Shards equal to this are omitted and restored in the same way.
	 */
	private static final int DEFAULT_SHARD = -1;
	
	private List<DocumentCursor> cursors;
	
	/**
	 * A null string starts on page one with no cursors; parse failures become an XSBException.
	 */
	public SearchPosition(String urlString) {
		if(urlString != null) {
			byte[] bytes = decodeString(urlString);
			try {
				cursors = fromBytes(bytes);
			} catch (Exception e) {
				throw new XSBException("Failed to parse position string", e);
			}
		} else {
			cursors = new LinkedList<DocumentCursor>();
		}
	}
	
	public SearchPosition(DocumentCursor cursor) {
		cursors = new LinkedList<DocumentCursor>();
		cursors.add(cursor);
	}
	
	private SearchPosition(List<DocumentCursor> cursors) {
		this.cursors = cursors;
	}
	
	public String encodeString() {
		try {
			byte[] bytes = toBytes(cursors);
			return encodeString(bytes);
		} catch (Exception e) {
			throw new XSBException("Failed to encode positions");
		}
	}
	
	/**
	 * Steps back one page by dropping the newest cursor; on page one this returns null.
	 */
	public SearchPosition previousPage() {
		if(!cursors.isEmpty()) {
			LinkedList<DocumentCursor> dup = new LinkedList<DocumentCursor>(cursors);
			dup.removeLast();
			return new SearchPosition(dup);
		}else {
			return null;
		}
	}
	
	public SearchPosition nextPage(DocumentCursor next) {
		LinkedList<DocumentCursor> dup = new LinkedList<DocumentCursor>(cursors);
		dup.add(next);
		return new SearchPosition(dup);
	}
	
	public DocumentCursor getCursor() {
		if(cursors.isEmpty()) {
			return null;
		}else {
			return cursors.get(cursors.size() - 1);
		}
	}
	
	/**
	 * Page one holds no cursors, so two cursors mean page three.
	 */
	public int getPageNumber() {
		return cursors.size() + 1;
	}
	
	/* Conversion */
	
	private byte[] toBytes(List<DocumentCursor> input) throws Exception {
		// The count goes out as one byte, its low eight bits; 16 scratch bytes fit the largest
		// cursor, 1 + 4 + 4 + 4 = 13.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(input.size());
		byte[] buf = new byte[16];
		for(DocumentCursor cursor : input) {
			bos.write(buf, 0, toBytes(cursor, buf));
		}
		bos.close();
		return bos.toByteArray();
	}
	
	/**
	 * Packs one cursor into buf and returns its length. Flag bits 0-1 give the doc width code,
	 * bits 2-3 are both set when a score follows, and bits 4-5 give the shard width code, or 0 for
	 * the default shard. Example: doc 300, score 0.5, shard 2 gives flag 0x1e and 8 bytes.
	 */
	private int toBytes(DocumentCursor cursor, byte[] buf) {
		int count = 1;
		ByteBuffer buffer = ByteBuffer.wrap(buf);
		int flag = 0;
		// Reserves the flag byte, which is written last once every width is known.
		buffer.put((byte) 0);
		int value = cursor.getDoc();
		if((byte) value == value) {
			buffer.put((byte) value);
			flag = 0x1;
			count++;
		}else if((short) value == value) {
			buffer.putShort((short) value);
			flag = 0x2;
			count += 2;
		}else {
			buffer.putInt(value);
			flag = 0x3;
			count += 4;
		}
		if(cursor.getScore() != DEFAULT_SCORE) {
			buffer.putFloat(cursor.getScore());
			flag |= 0xc;
			count += 4;
		}
		value = cursor.getShard();
		if(value != DEFAULT_SHARD) {
			if((byte) value == value) {
				buffer.put((byte) value);
				flag |= 0x10;
				count++;
			}else if((short) value == value) {
				buffer.putShort((short) value);
				flag |= 0x20;
				count += 2;
			}else {
				buffer.putInt(value);
				flag |= 0x30;
				count += 4;
			}
		}
		buf[0] = (byte) flag;
		return count;
	}
	
	/**
	 * Reads the fields in the order toBytes wrote them, from a buffer that starts just after the
	 * flag byte.
	 */
	private DocumentCursor decodeCursor(byte[] buf, int flag) {
		ByteBuffer buffer = ByteBuffer.wrap(buf);
		DocumentCursor cursor = new DocumentCursor();
		int kind = flag & 0x3;
		if(kind == 0x1) {
			cursor.setDoc(buffer.get());
		}else if(kind == 0x2) {
			cursor.setDoc(buffer.getShort());
		}else {
			cursor.setDoc(buffer.getInt());
		}
		kind = flag >> 2 & 0x3;
		if(kind != 0) {
			cursor.setScore(buffer.getFloat());
		}else {
			cursor.setScore(DEFAULT_SCORE);
		}
		kind = flag >> 4 & 0x3;
		if(kind == 0x1) {
			cursor.setShard(buffer.get());
		}else if(kind == 0x2) {
			cursor.setShard(buffer.getShort());
		}else if(kind == 0x3) {
			cursor.setShard(buffer.getInt());
		}else {
			cursor.setShard(DEFAULT_SHARD);
		}
		return cursor;
	}
	
	/**
	 * Each payload length is the sum of the sizes of the three width codes; with no input bytes,
	 * read returns -1 and the list is empty.
	 */
	private List<DocumentCursor> fromBytes(byte[] input) throws Exception {
		ArrayList<DocumentCursor> res = new ArrayList<DocumentCursor>();
		ByteArrayInputStream bis = new ByteArrayInputStream(input);
		int count = bis.read();
		byte[] buf = new byte[16];
		for(int i = 0; i < count; i++) {
			int flag = bis.read();
			int length = decodeLength(flag) + decodeLength(flag >> 2) + decodeLength(flag >> 4);
			bis.read(buf, 0, length);
			DocumentCursor cursor = decodeCursor(buf, flag);
			res.add(cursor);
		}
		bis.close();
		return res;
	}
	
	/**
	 * Width codes 0 to 3 mean 0, 1, 2 and 4 bytes.
	 */
	private int decodeLength(int flag) {
		switch(flag & 0x3) {
		case 0x0:
			return 0;
		case 0x1:
			return 1;
		case 0x2:
			return 2;
		case 0x3:
			return 4;
		}
		return 0;
	}

	private String encodeString(byte[] input) {
		return Base64.encodeBase64URLSafeString(input);
	}
	
	private byte[] decodeString(String input) {
		return Base64.decodeBase64(input);
	}
}
