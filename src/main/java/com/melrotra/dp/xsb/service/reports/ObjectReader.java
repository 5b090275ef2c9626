/*
 * Adds to Reader a call that returns a list of objects, taken from a starting index and a count.
 */
package com.melrotra.dp.xsb.service.reports;

import java.io.IOException;
import java.util.List;

public interface ObjectReader extends Reader {

	List<Object> readObjects(int index, int count) throws IOException;

}
