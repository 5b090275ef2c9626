/*
 * Adds to Reader a call that reads count objects starting at offset.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.export;

import java.io.IOException;
import java.util.List;

public interface ObjectReader extends Reader {

    List<Object> readObjects(int offset, int count) throws IOException;

}
