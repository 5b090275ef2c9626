package com.melrotra.dp.xsb.lucene;

/**
 * The position of a matched document in the index (document number, score and index shard); a
 * search continues after it.
 */
public class DocumentCursor {

	private int doc;
	private float score;
	private int shard;

	public int getDoc() {
		return doc;
	}

	public void setDoc(int doc) {
		this.doc = doc;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getShard() {
		return shard;
	}

	public void setShard(int shard) {
		this.shard = shard;
	}
}
