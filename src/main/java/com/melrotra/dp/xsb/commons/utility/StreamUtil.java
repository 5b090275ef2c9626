/*
 * Chains streams into one by repeated Stream.concat, in order: first, then each argument; with
 * none, returns firstStream itself.
 */
package com.melrotra.dp.xsb.commons.utility;

import java.util.stream.Stream;

public final class StreamUtil {

	private StreamUtil() {
	}

	@SafeVarargs
	public static <T> Stream<T> concat(Stream<T> firstStream, Stream<T>... streams) {

		Stream<T> mergedStream = firstStream;

		for (Stream<T> stream : streams) {

			mergedStream = Stream.concat(mergedStream, stream);
		}

		return mergedStream;
	}

}
