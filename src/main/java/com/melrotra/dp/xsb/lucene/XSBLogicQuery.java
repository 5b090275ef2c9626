package com.melrotra.dp.xsb.lucene;

import java.util.List;

/**
 * Combines its terms: AND matches documents matching all of them, OR those matching any. With no
 * terms it matches every document.
 */
public class XSBLogicQuery implements XSBQuery {

	public enum LogicOperator {
		AND, OR
	}

	private LogicOperator op = LogicOperator.AND;
	private List<XSBQuery> terms;

	public LogicOperator getOp() {
		return op;
	}

	public void setOp(LogicOperator op) {
		this.op = op;
	}

	public List<XSBQuery> getTerms() {
		return terms;
	}

	public void setTerms(List<XSBQuery> terms) {
		this.terms = terms;
	}
}
