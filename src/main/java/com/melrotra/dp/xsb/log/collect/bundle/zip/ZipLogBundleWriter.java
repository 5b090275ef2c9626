package com.melrotra.dp.xsb.log.collect.bundle.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a bundle of collected logs as one zip archive to a stream. finish ends the archive but
 * leaves the stream itself open for its owner to close.
 */
public class ZipLogBundleWriter {

	private static final int BUFSIZE = 64 * 1024;

	private final ZipOutputStream zip;

	public ZipLogBundleWriter(OutputStream out) {
		this.zip = new ZipOutputStream(out);
	}

	/** The archive itself, for a writer that makes its own entries. */
	public ZipOutputStream getZipOutputStream() {
		return zip;
	}

	public synchronized void addEntry(String name, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}

	/** An entry written by the caller: closing the returned stream ends the entry. */
	public synchronized OutputStream openEntry(String name) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		return new FilterOutputStream(zip) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				zip.closeEntry();
			}
		};
	}

	/** A file, or a folder with every file below it, under the given name. */
	public synchronized void addFile(String name, File file) throws IOException {
		if (file.isDirectory()) {
			String[] children = file.list();
			if (children != null) {
				for (String child : children) {
					addFile(name + "/" + child, new File(file, child));
				}
			}
		} else if (file.isFile()) {
			zip.putNextEntry(new ZipEntry(name));
			byte[] buffer = new byte[BUFSIZE];
			try (InputStream in = new FileInputStream(file)) {
				int n;
				while ((n = in.read(buffer)) != -1) {
					zip.write(buffer, 0, n);
				}
			}
			zip.closeEntry();
		}
	}

	public synchronized void finish() throws IOException {
		zip.finish();
		zip.flush();
	}
}
